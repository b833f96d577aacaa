/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

import com.cosylab.util.CommonException;

/**
 * A value could not be exchanged with the remote side.
 */
public class DataExchangeException extends CommonException {

	public DataExchangeException(Object instance, String message) {
		super(instance, message);
	}

	public DataExchangeException(Object instance, String message, Throwable t) {
		super(instance, message, t);
	}

	protected void initialize() {
		super.initialize();
	}
}

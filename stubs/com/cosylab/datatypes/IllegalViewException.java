/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

import com.cosylab.util.CommonException;

/**
 * A data access view that the property does not offer was asked for.
 */
public class IllegalViewException extends CommonException {

	public IllegalViewException(Object instance, String message) {
		super(instance, message);
	}
}

/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

import java.util.EventObject;

/**
 * Tells a response listener what a request brought back.
 */
public abstract class ResponseEvent extends EventObject {

	private final Object request;

	public ResponseEvent(Object source, Object request) {
		super(source);
		this.request = request;
	}

	public Object getRequest() {
		return request;
	}

	public abstract Object getResponse();

	public abstract boolean isLast();
}

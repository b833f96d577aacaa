/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.util;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checked exception that carries its context: the instance that threw it, named values, host,
 * time, thread, user and the place it was caught in.
 */
public class CommonException extends Exception {

	protected Object instance;
	protected Map values;
	protected String host;
	protected long timestamp;
	protected Thread thread;
	protected String username;

	private String caughtIn;

	public CommonException(Object instance, String message) {
		this(instance, message, null);
	}

	public CommonException(Object instance, String message, Throwable cause) {
		super(message, cause);
		this.instance = instance;
		initialize();
	}

	/**
	 * Fills in the context; subclasses add to it.
	 */
	protected void initialize() {
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "N/A";
		}
		timestamp = System.currentTimeMillis();
		thread = Thread.currentThread();
	}

	public void putValue(String name, Object value) {
		if (values == null)
			values = new LinkedHashMap();
		values.put(name, value);
	}

	public void caughtIn(Object instance, String method) {
		caughtIn = (instance == null ? "" : instance.getClass().getName() + "::") + method;
	}

	public Object getInstance() {
		return instance;
	}

	public Thread getThread() {
		return thread;
	}

	public String getHost() {
		return host;
	}

	public String getCaughtIn() {
		return caughtIn;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUsername() {
		return username;
	}
}

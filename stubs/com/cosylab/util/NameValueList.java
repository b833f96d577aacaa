/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.util;

import java.util.HashMap;

/**
 * Map of named values.
 */
public class NameValueList extends HashMap {

	public NameValueList(int capacity) {
		super(capacity);
	}
}

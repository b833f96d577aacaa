/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.util;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Thread safe list whose array form has the element class given to the constructor.
 */
public class ObjectList {

	private final Class type;
	private final ArrayList list = new ArrayList();

	public ObjectList(Class type) {
		this.type = type;
	}

	public synchronized boolean add(Object o) {
		return list.add(o);
	}

	public synchronized boolean remove(Object o) {
		return list.remove(o);
	}

	public synchronized void clear() {
		list.clear();
	}

	public synchronized Object[] toArray() {
		return list.toArray((Object[]) Array.newInstance(type, list.size()));
	}
}

/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.util;

import java.util.LinkedList;

/**
 * Pool of reusable objects of one class, which has a public constructor without arguments.
 */
public class ObjectPool {

	private final Class type;
	private final LinkedList free = new LinkedList();

	public ObjectPool(Class type) {
		this.type = type;
	}

	/**
	 * Takes a returned object, or a new one when none is left, with its pool set to this one.
	 */
	public synchronized PoolableObject checkOut() {
		PoolableObject o;
		if (free.isEmpty()) {
			try {
				o = (PoolableObject) type.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create " + type.getName() + ": " + e);
			}
		} else
			o = (PoolableObject) free.removeFirst();
		o.setObjectPool(this);
		return o;
	}

	/**
	 * Clears the object and keeps it for reuse.
	 */
	public synchronized void returnToPool(PoolableObject o) {
		o.clear();
		free.add(o);
	}
}

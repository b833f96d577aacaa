/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.util;

/**
 * Object that an ObjectPool can clear and hand out again.
 */
public interface PoolableObject {

	void clear();

	void setObjectPool(ObjectPool pool);
}

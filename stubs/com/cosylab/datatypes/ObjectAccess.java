/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

public interface ObjectAccess extends DataAccess {

	Object getValue() throws DataExchangeException;

	void setValue(Object value) throws DataExchangeException;
}

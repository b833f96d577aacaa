/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

public interface LongAccess extends DataAccess {

	long getValue() throws DataExchangeException;

	void setValue(long value) throws DataExchangeException;
}

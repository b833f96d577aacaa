/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

public interface PatternAccess extends DataAccess {

	java.util.BitSet getValue() throws DataExchangeException;

	void setValue(java.util.BitSet value) throws DataExchangeException;
}

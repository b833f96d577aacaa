/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

public interface NumberAccess extends DataAccess {

	Number getValue() throws DataExchangeException;

	void setValue(Number value) throws DataExchangeException;
}

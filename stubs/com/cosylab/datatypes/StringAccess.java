/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

public interface StringAccess extends DataAccess {

	String getValue() throws DataExchangeException;

	void setValue(String value) throws DataExchangeException;
}

/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes.ntuples;

import com.cosylab.datatypes.DataAccess;
import com.cosylab.datatypes.DataExchangeException;

public interface LongSeqAccess extends DataAccess {

	long[] getValue() throws DataExchangeException;

	void setValue(long[] value) throws DataExchangeException;
}

/*
 * Property whose value is a sequence of longs, via LongSeqAccess.
 */
package velrano.datatypes;

import com.cosylab.datatypes.ntuples.LongSeqAccess;

public interface LongSeqProperty extends TypelessProperty, LongSeqAccess {
}

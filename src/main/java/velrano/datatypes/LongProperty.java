/*
 * Property with a long value, joining TypelessProperty and LongAccess.
 */
package velrano.datatypes;

import com.cosylab.datatypes.LongAccess;

public interface LongProperty extends TypelessProperty, LongAccess {
}

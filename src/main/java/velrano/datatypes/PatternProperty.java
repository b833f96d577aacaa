/*
 * Property with a pattern value, joining TypelessProperty and PatternAccess.
 */
package velrano.datatypes;

import com.cosylab.datatypes.PatternAccess;

public interface PatternProperty extends TypelessProperty, PatternAccess {
}

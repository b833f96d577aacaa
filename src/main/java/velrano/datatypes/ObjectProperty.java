/*
 * Property with an object value, joining TypelessProperty and ObjectAccess.
 */
package velrano.datatypes;

import com.cosylab.datatypes.ObjectAccess;

public interface ObjectProperty extends TypelessProperty, ObjectAccess {
}

/*
 * Property with a string value, joining TypelessProperty and StringAccess.
 */
package velrano.datatypes;

import com.cosylab.datatypes.StringAccess;

public interface StringProperty extends TypelessProperty, StringAccess {
}

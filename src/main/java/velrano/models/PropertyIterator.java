/*
 * Iterator over properties that returns each one already typed as a TypelessProperty.
 */
package velrano.models;

import velrano.datatypes.TypelessProperty;

import java.util.Iterator;

public interface PropertyIterator extends Iterator {

	TypelessProperty nextProperty();
}

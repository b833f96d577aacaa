package velrano.models;

/**
 * A collection of properties.
 */
public interface PropertyCollection {

	PropertyIterator propertyIterator();
}

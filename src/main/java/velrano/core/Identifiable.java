package velrano.core;

/**
 * Object that can tell who it is.
 */
public interface Identifiable {

	Identifier getIdentifier();
}

/*
 * Holds a component's implementation class, type class and description; toString prints them as
 * e.g. "a.Impl (a.Type): text".
 */
package velrano.core;

/**
 * Describes an installable component.
 */
public class ComponentDescriptor {

	private final Class implementation;
	private final Class type;
	private final String description;

	public ComponentDescriptor(Class implementation, Class type, int instances, String description,
			boolean system, boolean singleton, Object data) {
		this.implementation = implementation;
		this.type = type;
		this.description = description;
	}

	public String toString() {
		return implementation.getName() + " (" + type.getName() + "): " + description;
	}
}

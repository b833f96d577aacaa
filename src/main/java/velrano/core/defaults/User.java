/*
 * Holds a user's name exactly as given, which may be null.
 */
package velrano.core.defaults;

/**
 * A signed-in user.
 */
public class User {

	private final String name;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

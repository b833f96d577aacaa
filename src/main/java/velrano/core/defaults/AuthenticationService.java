package velrano.core.defaults;

/**
 * Sign-in stand-in: holds the user it is given; nobody is checked.
 */
public class AuthenticationService {

	private final User user;

	public AuthenticationService(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}

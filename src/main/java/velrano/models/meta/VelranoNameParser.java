package velrano.models.meta;

/**
 * Parses hierarchical names.
 */
public class VelranoNameParser {

	private VelranoNameParser() {
	}

	/**
	 * Splits "a/b" into {"a", "b"}.
	 */
	public static String[] splitNameString(String name) {
		return name.split("/");
	}
}

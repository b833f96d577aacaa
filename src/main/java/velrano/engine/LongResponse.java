package velrano.engine;

/**
 * Response whose value is a long.
 */
public class LongResponse extends Response {

	public long getValue() {
		return ((Number) objValue).longValue();
	}
}

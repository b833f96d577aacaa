package velrano.engine;

/**
 * Response whose value is a double.
 */
public class DoubleResponse extends Response {

	public double getValue() {
		return ((Number) objValue).doubleValue();
	}
}

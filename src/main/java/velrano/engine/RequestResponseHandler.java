package velrano.engine;

/**
 * The store on which requests exist.
 */
public interface RequestResponseHandler {

	/**
	 * True while an index still holds the request.
	 */
	boolean isArchiving(Request request);
}

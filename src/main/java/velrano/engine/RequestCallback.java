package velrano.engine;

/**
 * Told, on the dispatcher thread, what happens to a request.
 */
public interface RequestCallback {

	void requestStarts(Request request);

	void requestNewResponse(Response response);

	void requestPartialResponse(Response response);

	void requestTimeout(Request request);

	void requestEnds(Request request);
}

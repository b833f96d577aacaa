/*
 * RequestException for a response that completes with an error; it passes the source, message,
 * request and optional cause straight to RequestException.
 */
package velrano.engine;

import velrano.core.Identifiable;

/**
 * A response that completes with an error.
 */
public class CompletionException extends RequestException {

	public CompletionException(Identifiable instance, String message, Request request) {
		super(instance, message, request);
	}

	public CompletionException(Identifiable instance, String message, Request request, Throwable cause) {
		super(instance, message, request, cause);
	}
}

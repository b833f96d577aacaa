/*
 * Exception for a failed request that keeps the request it concerns, so callers can read its
 * status and responses.
 */
package velrano.engine;

import com.cosylab.util.CommonException;

/**
 * A request failed.
 */
public class RequestException extends CommonException {

	private final Request request;

	public RequestException(Object instance, String message, Request request) {
		// Delegates with a null cause.
		this(instance, message, request, null);
	}

	public RequestException(Object instance, String message, Request request, Throwable cause) {
		super(instance, message, cause);
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}

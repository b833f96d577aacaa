package velrano.engine;

/**
 * Checks requests before and after they are submitted.
 */
public interface RequestInterceptor {

	void checkRequestBeforeSubmittal(Request request);

	void checkRequestAfterSubmittal(Request request);

	void checkRequestForErrors(Request request, boolean throwException) throws RequestException;
}

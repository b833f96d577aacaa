/*
 * Unchecked exception that keeps the object where a check failed, an insertion-ordered map of
 * named values, and the class and method that caught it. toString appends the values and the
 * catcher to the usual text.
 */
package velrano.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unchecked exception for a broken precondition or state.
 */
public class AssertionFailed extends RuntimeException {

	private final Object instance;
	private final Map values = new LinkedHashMap();
	private String caughtIn;

	public AssertionFailed(Object instance, String message) {
		this(instance, message, null);
	}

	public AssertionFailed(Object instance, String message, Throwable cause) {
		super(message, cause);
		this.instance = instance;
	}

	public void caughtIn(Object instance, String method) {
		// Stored as "class::method", e.g. "velrano.core.Root::initialize"; a later call overwrites
		// it.
		caughtIn = instance.getClass().getName() + "::" + method;
	}

	public void putValue(String name, Object value) {
		values.put(name, value);
	}

	public String toString() {
		return super.toString() + " values=" + values + " caughtIn=" + caughtIn;
	}
}

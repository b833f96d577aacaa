/*
 * CommonException for a component in the wrong state; carries the source object, message and
 * optional cause.
 */
package velrano.core;

import com.cosylab.util.CommonException;

public class IllegalComponentStateException extends CommonException {

	public IllegalComponentStateException(Object instance, String message) {
		super(instance, message);
	}

	public IllegalComponentStateException(Object instance, String message, Throwable cause) {
		super(instance, message, cause);
	}
}

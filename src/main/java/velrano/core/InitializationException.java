/*
 * CommonException for a failed initialization; carries the source object, message and optional
 * cause.
 */
package velrano.core;

import com.cosylab.util.CommonException;

public class InitializationException extends CommonException {

	public InitializationException(Object instance, String message) {
		super(instance, message);
	}

	public InitializationException(Object instance, String message, Throwable cause) {
		super(instance, message, cause);
	}
}

/*
 * CommonException for a component that fails to initialize; carries the source object, message and
 * optional cause.
 */
package velrano.core;

import com.cosylab.util.CommonException;

public class ComponentInitializationException extends CommonException {

	public ComponentInitializationException(Object instance, String message) {
		super(instance, message);
	}

	public ComponentInitializationException(Object instance, String message, Throwable cause) {
		super(instance, message, cause);
	}
}

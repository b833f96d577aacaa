/*
 * CommonException thrown by ComponentManager.installComponent, wrapping the cause when a plug
 * fails to initialize.
 */
package velrano.core;

import com.cosylab.util.CommonException;

public class UnableToInstallComponentException extends CommonException {

	public UnableToInstallComponentException(Object instance, String message) {
		super(instance, message);
	}

	public UnableToInstallComponentException(Object instance, String message, Throwable cause) {
		super(instance, message, cause);
	}
}

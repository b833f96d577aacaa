/*
 * A PlugException that internalConnect and internalDisconnect throw. Plug.connect completes the
 * pending request with it.
 */
package velrano.pluggable;

public class RemoteException extends PlugException {

	public RemoteException(Object instance, String message) {
		super(instance, message);
	}

	public RemoteException(Object instance, String message, Throwable cause) {
		super(instance, message, cause);
	}
}

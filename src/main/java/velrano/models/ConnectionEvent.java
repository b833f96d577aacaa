package velrano.models;

import java.util.EventObject;

/**
 * A connectable's new connection status.
 */
public class ConnectionEvent extends EventObject {

	private final short status;
	private final Exception exception;

	public ConnectionEvent(Connectable source, short status, Exception exception) {
		super(source);
		this.status = status;
		this.exception = exception;
	}

	public short getStatus() {
		return status;
	}

	public Exception getException() {
		return exception;
	}
}

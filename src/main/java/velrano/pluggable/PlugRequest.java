package velrano.pluggable;

import velrano.models.Connectable;

/**
 * A connect or disconnect request of one connectable; the first completion counts.
 */
public class PlugRequest {

	public static final int CONNECT = 1;
	public static final int DISCONNECT = 2;

	private final Connectable connectable;
	private final int code;
	private boolean completed = false;
	private Exception exception = null;

	public PlugRequest(Connectable connectable, int code) {
		this.connectable = connectable;
		this.code = code;
	}

	public Connectable getConnectable() {
		return connectable;
	}

	public int getCode() {
		return code;
	}

	public void complete() {
		complete(null);
	}

	/**
	 * Completes the request; a failed connect reports CONNECTABLE_CONNECTION_FAILED.
	 */
	public void complete(Exception e) {
		synchronized (this) {
			if (completed)
				return;
			completed = true;
			exception = e;
			notifyAll();
		}
		if (e != null && code == CONNECT && connectable != null)
			connectable.reportConnectionStatus(Connectable.CONNECTABLE_CONNECTION_FAILED, e);
	}

	/**
	 * Waits for the completion and returns its exception, or null.
	 */
	public synchronized Exception waitForCompletion() {
		try {
			while (!completed)
				wait();
		} catch (InterruptedException e) {
			return e;
		}
		return exception;
	}
}

/*
 * Base of what the dispatcher delivers, carrying two flags: processed, set once the dispatcher
 * handles the entry, and dispatchable, which decides whether callbacks hear of it;
 * clearEnqueueable puts both back to their initial values.
 */
package velrano.engine;

/**
 * Something the response dispatcher delivers: a request when it starts, or a response.
 */
public abstract class Enqueueable {

	private boolean processed = false;
	/**
	 * When false, doDefaultDispatch skips the callback but still marks the entry processed.
	 */
	private boolean dispatchable = true;

	protected void clearEnqueueable() {
		processed = false;
		dispatchable = true;
	}

	/**
	 * Marks the entry processed whatever finalized is.
	 */
	protected void processedByDispatcher(boolean finalized) {
		processed = true;
	}

	public boolean isProcessed() {
		return processed;
	}

	public boolean isDispatchable() {
		return dispatchable;
	}

	public void setDispatchable(boolean dispatchable) {
		this.dispatchable = dispatchable;
	}

	public String toString() {
		return "Enqueueable = { processed=" + processed + " dispatchable=" + dispatchable + " }";
	}
}

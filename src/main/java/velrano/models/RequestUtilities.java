package velrano.models;

import velrano.engine.Database;
import velrano.engine.EngineConstants;
import velrano.engine.Request;
import velrano.engine.RequestException;
import velrano.engine.Response;

/**
 * Submits requests and reads their outcome.
 */
public class RequestUtilities {

	private RequestUtilities() {
	}

	/**
	 * Submits the request; a blocking one is waited for until it ends.
	 */
	public static void doSubmit(Database db, Request r) throws RequestException {
		db.submit(r);
		if (!r.isBlocking())
			return;
		synchronized (r) {
			try {
				while (!isEnded(r))
					r.wait();
			} catch (InterruptedException e) {
				throw new RequestException(db, "Interrupted while waiting for the request to end.", r, e);
			}
		}
	}

	/**
	 * True for a request that ended without error or timeout, and whose last response has no error
	 * and completion type 0.
	 */
	public static boolean extractSuccess(Object o) {
		if (!(o instanceof Request))
			return false;
		Request r = (Request) o;
		Response last = r.getLastResponse();
		return isEnded(r) && r.getError() == null && r.getTimeout() <= 0 && last != null && last.getError() == null
			&& last.getType() == 0;
	}

	private static boolean isEnded(Request r) {
		short s = r.getRequestStatus();
		return s == EngineConstants.REQ_ENDED || s == EngineConstants.REQ_ARCHIVED || s == EngineConstants.REQ_AWAITING_GC;
	}
}

/*
 * Reads and writes property values by building one SINGLE_REQUEST per call on the invoker's
 * database and sending it through RequestUtilities.doSubmit. Each typed getter and setter
 * delegates to submit with a response type (LONG, STRING, LONG_SEQ, or OBJECT for bit sets and
 * plain objects), the query "get" or "set", and an async flag. Synchronous getters cast the value
 * of the last response. Asynchronous variants return the request at once, and notifyListeners
 * later hands its value or error to the invoker's response listeners. A RequestException is
 * rethrown as VelranoDataExchangeException.
 */
package velrano.datatypes;

import velrano.engine.Database;
import velrano.engine.LongResponse;
import velrano.engine.Request;
import velrano.engine.RequestCallback;
import velrano.engine.RequestException;
import velrano.engine.RequestInterceptor;
import velrano.engine.RequestType;
import velrano.engine.Response;
import velrano.engine.ResponseType;
import velrano.engine.SimpleRequest;
import velrano.models.RequestUtilities;
import velrano.pluggable.Proxy;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.ResponseEvent;
import com.cosylab.datatypes.ResponseListener;
import com.cosylab.util.NameValueList;

import java.util.BitSet;

/**
 * Reads and writes the values of properties through the request engine.
 */
public final class DynamicValueUtilities {

	private DynamicValueUtilities() {
	}

	/**
	 * The last response must be a LongResponse; the LONG type makes Database.createResponse take
	 * it from its long pool.
	 */
	public static long getLongDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {
		Response rp = submit(ri, proxy, timeout, interceptor, invoker, ResponseType.LONG, "get", null, false).getLastResponse();
		return ((LongResponse) rp).getValue();
	}

	public static void setLongDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, long value) throws VelranoDataExchangeException {
		// The boxed value travels as the request's only parameter.
		submit(ri, proxy, timeout, interceptor, invoker, ResponseType.LONG, "set", new Long(value), false);
	}

	/**
	 * This is the same request as the blocking setter, but it is non-blocking and skips the
	 * interceptor's error check; listeners learn the outcome when it ends.
	 */
	public static Request setLongDynamicValueAsynchronous(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, long value) throws VelranoDataExchangeException {
		return submit(ri, proxy, timeout, interceptor, invoker, ResponseType.LONG, "set", new Long(value), true);
	}

	public static String getStringDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {
		// The cast assumes the response value is a String or null.
		Response rp = submit(ri, proxy, timeout, interceptor, invoker, ResponseType.STRING, "get", null, false).getLastResponse();
		return (String) rp.getValueAsObject();
	}

	public static void setStringDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, String value) throws VelranoDataExchangeException {
		submit(ri, proxy, timeout, interceptor, invoker, ResponseType.STRING, "set", value, false);
	}

	public static Request setStringDynamicValueAsynchronous(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, String value) throws VelranoDataExchangeException {
		return submit(ri, proxy, timeout, interceptor, invoker, ResponseType.STRING, "set", value, true);
	}

	public static long[] getLongSeqDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {
		Response rp = submit(ri, proxy, timeout, interceptor, invoker, ResponseType.LONG_SEQ, "get", null, false).getLastResponse();
		return (long[]) rp.getValueAsObject();
	}

	public static void setLongSeqDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, long[] value) throws VelranoDataExchangeException {
		submit(ri, proxy, timeout, interceptor, invoker, ResponseType.LONG_SEQ, "set", value, false);
	}

	public static Request setLongSeqDynamicValueAsynchronous(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, long[] value) throws VelranoDataExchangeException {
		return submit(ri, proxy, timeout, interceptor, invoker, ResponseType.LONG_SEQ, "set", value, true);
	}

	public static BitSet getBitSetDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {
		// A BitSet travels as OBJECT, so Database.createResponse uses its general response pool.
		Response rp = submit(ri, proxy, timeout, interceptor, invoker, ResponseType.OBJECT, "get", null, false).getLastResponse();
		return (BitSet) rp.getValueAsObject();
	}

	public static void setBitSetDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, BitSet value) throws VelranoDataExchangeException {
		submit(ri, proxy, timeout, interceptor, invoker, ResponseType.OBJECT, "set", value, false);
	}

	public static Request setBitSetDynamicValueAsynchronous(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, BitSet value) throws VelranoDataExchangeException {
		return submit(ri, proxy, timeout, interceptor, invoker, ResponseType.OBJECT, "set", value, true);
	}

	public static Object getDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {
		Response rp = submit(ri, proxy, timeout, interceptor, invoker, ResponseType.OBJECT, "get", null, false).getLastResponse();
		return rp.getValueAsObject();
	}

	public static void setDynamicValue(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, Object value) throws VelranoDataExchangeException {
		submit(ri, proxy, timeout, interceptor, invoker, ResponseType.OBJECT, "set", value, false);
	}

	public static Request setDynamicValueAsynchronous(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, Object value) throws VelranoDataExchangeException {
		return submit(ri, proxy, timeout, interceptor, invoker, ResponseType.OBJECT, "set", value, true);
	}

	/**
	 * Reads the value without waiting; the response listeners of the invoker get it when the request
	 * ends.
	 */
	public static Request getDynamicValueAsynchronous(RemoteInfo ri, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, ResponseType type)
		throws VelranoDataExchangeException {
		// Unlike the typed getters, the caller chooses the expected response type.
		return submit(ri, proxy, timeout, interceptor, invoker, type, "get", null, true);
	}

	/**
	 * Submits a SINGLE_REQUEST with the query to the remote info; a synchronous one is waited for
	 * and checked for errors, an asynchronous one tells the invoker's response listeners when it
	 * ends.
	 */
	private static Request submit(RemoteInfo ri, Proxy proxy, long timeout, final RequestInterceptor interceptor,
			final TypelessProperty invoker, ResponseType type, String query, Object value, boolean async)
		throws VelranoDataExchangeException {
		try {
			Database db = invoker.getDatabase();
			// Synchronous calls ask for a blocking request and asynchronous calls for a
			// non-blocking one.
			SimpleRequest sr = db.createSimpleRequest(!async);
			sr.setProxy(proxy);
			sr.setExpectedResponseType(type);
			NameValueList nvl = new NameValueList(3);
			// The invoker is filed under the index keys that Database built its latest-request and
			// latest-value indices with; only reads get the latest-value key.
			nvl.put(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY, invoker);
			if ("get".equals(query))
				nvl.put(UpdateableUtilities.LATEST_VALUE_INDEX_KEY, invoker);
			// Database.createResponse falls back to this "type" entry only when no expected type
			// is set.
			nvl.put("type", type);
			sr.setProperties(nvl);
			sr.setRequestType(RequestType.SINGLE_REQUEST);
			// The target is the remote info's query, e.g. "get" for reads.
			sr.setTarget(ri.createQuery(query));
			// Database.timeoutTick ends a started request that has gone longer than this delta
			// without a response; zero or less disables that.
			sr.setTimeoutDelta(timeout);
			if ("set".equals(query))
				sr.setParameters(new Object[] { value });
			// Only requestEnds does work; Database.end calls it after setting REQ_ENDED.
			if (async)
				sr.setRequestCallback(new RequestCallback() {
					public void requestStarts(Request r) {
					}

					public void requestNewResponse(Response r) {
					}

					public void requestPartialResponse(Response r) {
					}

					public void requestTimeout(Request r) {
					}

					public void requestEnds(Request r) {
						notifyListeners(interceptor, invoker, r);
					}
				});

			// A null interceptor skips all three checks.
			if (interceptor != null)
				interceptor.checkRequestBeforeSubmittal(sr);

			RequestUtilities.doSubmit(db, sr);

			if (interceptor != null)
				interceptor.checkRequestAfterSubmittal(sr);
			// Asynchronous requests are checked for errors in notifyListeners instead, once they
			// end.
			if (!async && interceptor != null)
				interceptor.checkRequestForErrors(sr, true);
			return sr;
		} catch (RequestException re) {
			// The message names the query and remote info, e.g. "'set' request for '<ri>'", with
			// the engine exception kept as the cause.
			throw new VelranoDataExchangeException(invoker, "Exception while executing Velrano Engine '" + query + "' request for '" + ri + "'.", re);
		}
	}

	/**
	 * Tells the invoker's response listeners the value of the ended request, or its error.
	 */
	private static void notifyListeners(RequestInterceptor interceptor, TypelessProperty invoker, Request r) {
		boolean isError = false;
		Object value;
		try {
			if (interceptor != null)
				interceptor.checkRequestForErrors(r, true);
			// The value is null when no response arrived, e.g. after a timeout.
			value = r.getLastResponse() == null ? null : r.getLastResponse().getValueAsObject();
		} catch (RequestException e) {
			isError = true;
			// On error the exception itself becomes the event's response, and listeners get
			// responseError.
			value = e;
		}
		// A destroyed invoker gets no event.
		if (invoker.isDestroyed())
			return;

		final Object response = value;
		// The event's source is the invoker's database, and isLast is always true because the
		// request has ended.
		ResponseEvent event = new ResponseEvent(invoker.getDatabase(), r) {
			public Object getResponse() {
				return response;
			}

			public boolean isLast() {
				return true;
			}
		};
		ResponseListener[] listeners = invoker.getResponseListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				if (isError)
					listeners[i].responseError(event);
				else
					listeners[i].responseReceived(event);
			} catch (Exception e) {
				// Each listener's exception is printed and swallowed so that the remaining
				// listeners are still told.
				e.printStackTrace();
			}
		}
	}
}

package velrano.engine;

import velrano.datatypes.UpdateableUtilities;
import velrano.models.Connectable;
import velrano.pluggable.DatabaseProxy;
import velrano.pluggable.Plug;
import velrano.pluggable.PlugException;
import velrano.pluggable.Proxy;
import velrano.pluggable.RemoteInfo;

import com.cosylab.util.ObjectPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The request engine: creates and submits requests, hands them to the plug's database proxy,
 * dispatches the responses, times requests out and indexes the latest ones.
 */
public class Database implements Connectable, RequestResponseHandler, EngineConstants {

	private final RemoteInfo remoteInfo;
	private DatabaseProxy proxy = null;
	private short connectionStatus;
	private boolean destroyed = false;

	private final ArrayList activeRequests = new ArrayList();
	/** submittal time of each active request */
	private final HashMap startTimes = new HashMap();
	private final HashMap indices = new HashMap();

	private final ObjectPool simpleRequests = new ObjectPool(SimpleRequest.class);
	private final ObjectPool groupRequests = new ObjectPool(GroupRequest.class);
	private final ObjectPool responses = new ObjectPool(Response.class);
	private final ObjectPool doubleResponses = new ObjectPool(DoubleResponse.class);
	private final ObjectPool longResponses = new ObjectPool(LongResponse.class);

	private final ResponseDispatchStrategy strategy = new SinglethreadedResponseDispatchStrategy(this);
	private final TimeoutTicker ticker;

	/**
	 * Starts the dispatcher and the timeout ticker.
	 */
	public Database(RemoteInfo remoteInfo) {
		this.remoteInfo = remoteInfo;
		connectionStatus = CONNECTABLE_READY;
		indices.put(UpdateableUtilities.LATEST_REQUEST_INDEX, new Index(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY));
		indices.put(UpdateableUtilities.LATEST_VALUE_INDEX, new Index(UpdateableUtilities.LATEST_VALUE_INDEX_KEY));
		strategy.start();
		ticker = new TimeoutTicker(this);
		ticker.start();
	}

	public SimpleRequest createSimpleRequest(boolean blocking) {
		SimpleRequest r = (SimpleRequest) simpleRequests.checkOut();
		prepare(r, blocking);
		return r;
	}

	public GroupRequest createGroupRequest(boolean blocking, RequestCallback callback) {
		GroupRequest r = (GroupRequest) groupRequests.checkOut();
		prepare(r, blocking);
		if (callback != null)
			r.setRequestCallback(callback);
		return r;
	}

	private void prepare(Request r, boolean blocking) {
		r.setRequestStatus(REQ_CONSTRUCTED);
		r.setBlocking(blocking);
		r.handler = this;
	}

	/**
	 * Records the request in the indices, starts it and hands it to the database proxy.
	 */
	public void submit(Request r) throws RequestException {
		DatabaseProxy p = proxy;
		if (connectionStatus != CONNECTABLE_CONNECTED || p == null)
			throw new RequestException(this, "Database '" + remoteInfo + "' is not connected.", r);

		r.setRequestStatus(REQ_SUBMITTED);
		for (Iterator it = indices.values().iterator(); it.hasNext();) {
			Request old = ((Index) it.next()).record(r);
			if (old != null)
				discard(old);
		}
		synchronized (activeRequests) {
			activeRequests.add(r);
			startTimes.put(r, new Long(System.currentTimeMillis()));
		}
		r.setRequestStatus(REQ_STARTED);
		strategy.enqueue(r);
		p.execute(this, r);
	}

	/**
	 * An ended request that no index holds any more awaits collection; a released one goes back to
	 * its pool.
	 */
	private void discard(Request old) {
		if (old.getRequestStatus() != REQ_ENDED || isArchiving(old))
			return;
		old.setRequestStatus(REQ_AWAITING_GC);
		if (old.released)
			old.release();
	}

	public boolean isArchiving(Request r) {
		for (Iterator it = indices.values().iterator(); it.hasNext();)
			if (((Index) it.next()).holds(r))
				return true;
		return false;
	}

	/**
	 * A response of the type that the request expects, or that its "type" property names; OBJECT
	 * when it names none.
	 */
	public Response createResponse(Request r) {
		ResponseType type = r.getExpectedResponseType();
		if (type == null && r.getProperties() != null && r.getProperties().get("type") instanceof ResponseType)
			type = (ResponseType) r.getProperties().get("type");
		if (type == null)
			type = ResponseType.OBJECT;
		ObjectPool pool = type == ResponseType.DOUBLE ? doubleResponses : type == ResponseType.LONG ? longResponses : responses;
		Response response = (Response) pool.checkOut();
		response.setResponseType(type);
		response.setTime(System.currentTimeMillis());
		return response;
	}

	/**
	 * Adds the response to its request at once and queues it for dispatching.
	 */
	public void deliver(Request r, Response response) {
		synchronized (r) {
			r.addResponse(response);
		}
		strategy.enqueue(response);
	}

	/**
	 * Ends an active request: REQ_ENDED, requestEnds, waiters notified.
	 */
	void end(Request r) {
		synchronized (activeRequests) {
			if (!activeRequests.remove(r))
				return;
			startTimes.remove(r);
		}
		r.setRequestStatus(REQ_ENDED);
		if (r.getRequestCallback() != null)
			r.getRequestCallback().requestEnds(r);
		synchronized (r) {
			r.notifyAll();
		}
	}

	/**
	 * Ends a started request that has had no response for longer than its timeout delta.
	 */
	void timeoutTick(Request r, long tickTime) {
		Long start;
		synchronized (activeRequests) {
			start = (Long) startTimes.get(r);
		}
		if (start == null || r.getTimeoutDelta() <= 0 || r.getRequestStatus() != REQ_STARTED)
			return;
		long last = r.lastResponseLocalTimestamp != 0 ? r.lastResponseLocalTimestamp : start.longValue();
		if (tickTime - last <= r.getTimeoutDelta())
			return;
		r.timeout = tickTime;
		r.requestInterval = tickTime - last;
		if (r.getRequestCallback() != null)
			r.getRequestCallback().requestTimeout(r);
		end(r);
	}

	public Index getIndex(String name) {
		return (Index) indices.get(name);
	}

	public ArrayList getActiveRequests() {
		return activeRequests;
	}

	public void connect() throws PlugException {
		Plug.getPlug().connect(this, true);
	}

	public void asyncConnect() throws PlugException {
		Plug.getPlug().connect(this, false);
	}

	public void disconnect() {
		Plug.disconnectInstalled(this);
	}

	public short getConnectionStatus() {
		return connectionStatus;
	}

	public RemoteInfo getRemoteInfo() {
		return remoteInfo;
	}

	public void initialize(Proxy proxy) {
		this.proxy = (DatabaseProxy) proxy;
		connectionStatus = proxy == null ? CONNECTABLE_READY : CONNECTABLE_CONNECTED;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void reportConnectionStatus(short status, Exception exception) {
		connectionStatus = status;
	}

	/**
	 * Stops the dispatcher and the timeout ticker.
	 */
	public void destroy() {
		destroyed = true;
		strategy.stop();
		ticker.destroy();
	}

	public String toString() {
		return "Database '" + remoteInfo + "'";
	}
}

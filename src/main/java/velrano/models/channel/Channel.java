/*
 * Abstract base of a device property: a node under a Family whose Database carries its value
 * requests, connected to the remote side through the installed plug. Its status goes INITIAL,
 * READY once it has a parent and a remote info, CONNECTED when the plug hands it a proxy, and
 * CONNECTION_LOST then READY when the proxy is withdrawn; each change is stored and sent to the
 * connection or link listeners. Subclasses supply getAsynchronous, which refresh uses, and the
 * latest value is read back from the family's database. As a request interceptor it turns request
 * errors, timeouts and failing responses into RequestException.
 */
package velrano.models.channel;

import velrano.core.Identifier;
import velrano.core.InitializationException;
import velrano.datatypes.TypelessProperty;
import velrano.datatypes.UpdateableUtilities;
import velrano.datatypes.VelranoDataExchangeException;
import velrano.engine.Database;
import velrano.engine.Request;
import velrano.engine.RequestException;
import velrano.engine.RequestInterceptor;
import velrano.engine.ResponseType;
import velrano.framework.NodeContextLifecycleSupport;
import velrano.models.Connectable;
import velrano.models.ConnectableIdentifierImpl;
import velrano.models.ConnectableUtilities;
import velrano.models.ConnectionListener;
import velrano.models.DefaultDistributedRelationshipDirectory;
import velrano.models.Family;
import velrano.models.LinkListener;
import velrano.pluggable.Plug;
import velrano.pluggable.PlugException;
import velrano.pluggable.Proxy;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.ResponseListener;
import com.cosylab.util.ObjectList;

/**
 * A typed property of a device, connected through the plug; its value and characteristics travel
 * as requests through the engine of its family.
 */
public abstract class Channel extends NodeContextLifecycleSupport
	implements TypelessProperty, Connectable, RequestInterceptor {

	/**
	 * Returned by getDefaultTimeout; subclasses can override the method, not the constant.
	 */
	private static final long DEFAULT_TIMEOUT = 3000;

	/**
	 * Proxy of the connection, null while disconnected.
	 */
	protected Proxy remote = null;

	/**
	 * Fixed per subclass: the kind of value this channel's requests expect back.
	 */
	private final ResponseType responseType;
	private RemoteInfo remoteInfo = null;
	/**
	 * Written only by reportConnectionStatus, so it holds the last status reported.
	 */
	private short connectionStatus = CONNECTABLE_INITIAL;
	/**
	 * Set by suspend and cleared by resume; neither sends a link event.
	 */
	private boolean suspended = false;

	/**
	 * Each list is built with its listener class, and its toArray result is cast to an array of
	 * that class at each use.
	 */
	private final ObjectList connectionL = new ObjectList(ConnectionListener.class);
	private final ObjectList linkL = new ObjectList(LinkListener.class);
	private final ObjectList responseL = new ObjectList(ResponseListener.class);

	/**
	 * Overrides the base identifier with one named by the remote info; the inherited toString
	 * still uses the base identifier built from "Channel".
	 */
	private final Identifier id = new ConnectableIdentifierImpl(this, (short) 3);

	public Channel(ResponseType responseType) {
		// With no parent and no remote info the channel stays INITIAL and no event is sent.
		this(null, responseType);
	}

	/**
	 * The channel is READY once it has a parent and a remote info.
	 */
	public Channel(Family parent, RemoteInfo info, ResponseType responseType) throws InitializationException {
		// Field initializers have run by now, but no listener can be registered yet, so the READY
		// report mainly records the status.
		this(parent, responseType);
		remoteInfo = info;
		// Without either a parent or a remote info the status stays INITIAL.
		if (parent != null && info != null)
			reportConnectionStatus(CONNECTABLE_READY, null);
	}

	private Channel(Family parent, ResponseType responseType) {
		// Every channel joins its family's children as a node named "Channel", type 3.
		super(parent, "Channel", "Ch", (short) 3);
		this.responseType = responseType;
	}

	public Identifier getIdentifier() {
		return id;
	}

	public ResponseType getResponseType() {
		return responseType;
	}

	public Proxy getProxy() {
		return remote;
	}

	public RemoteInfo getRemoteInfo() {
		return remoteInfo;
	}

	/**
	 * The remote info with its aliases resolved.
	 */
	public RemoteInfo getPhysicalRemoteInfo() {
		// Resolved at each call through the alias attribute; an unaliased entry or a failed lookup
		// gives back remoteInfo itself.
		return DefaultDistributedRelationshipDirectory.getRelationshipDirectory().resolveAliases(remoteInfo);
	}

	public long getDefaultTimeout() {
		return DEFAULT_TIMEOUT;
	}

	public String getUniqueName() {
		// String.valueOf yields "null" before a remote info is set.
		return String.valueOf(remoteInfo);
	}

	public Database getDatabase() {
		// Null when the parent is missing or not a Family, and the latest-value getters below then
		// pass that null on.
		return getParent() instanceof Family ? ((Family) getParent()).getDatabase() : null;
	}

	public abstract Request getAsynchronous() throws VelranoDataExchangeException;

	public Object getLatestReceivedValueAsObject() {
		return UpdateableUtilities.getLatestReceivedValueAsObject(getDatabase(), this);
	}

	public long getLatestValueUpdateTimestamp() {
		return UpdateableUtilities.getLatestValueUpdateTimestamp(getDatabase(), this);
	}

	public Object getLatestValueResponse() {
		return UpdateableUtilities.getLatestValueResponse(getDatabase(), this);
	}

	//
	// CONNECTABLE
	//

	public void connect() throws PlugException {
		// The second argument is true here and false in asyncConnect, which is all that tells the
		// two apart.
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

	/**
	 * A proxy connects the channel; null after a connection loses the link and makes it READY again.
	 */
	public void initialize(Proxy proxy) {
		// Read before any report so a lost link is told only after CONNECTED or DISCONNECTING:
		// from CONNECTED, initialize(null) sends linkLost then connectableReady; from READY it
		// sends only connectableReady.
		short old = connectionStatus;
		// Stored before the report, so listeners told of CONNECTED already find the proxy through
		// getProxy.
		remote = proxy;
		if (proxy != null)
			reportConnectionStatus(CONNECTABLE_CONNECTED, null);
		else {
			if (old == CONNECTABLE_CONNECTED || old == CONNECTABLE_DISCONNECTING)
				reportConnectionStatus(CONNECTABLE_CONNECTION_LOST, null);
			reportConnectionStatus(CONNECTABLE_READY, null);
		}
	}

	public void reportConnectionStatus(short status, Exception exception) {
		// Stored before listeners run so they see the new status; passing true makes a throwing
		// listener not stop the others.
		connectionStatus = status;
		ConnectableUtilities.reportConnectionStatus(this, (ConnectionListener[]) connectionL.toArray(),
			(LinkListener[]) linkL.toArray(), status, exception, true);
	}

	public void addConnectionListener(ConnectionListener l) {
		connectionL.add(l);
	}

	public void removeConnectionListener(ConnectionListener l) {
		connectionL.remove(l);
	}

	//
	// LINKABLE
	//

	public boolean isLinked() {
		// Linked only while CONNECTED; suspension does not change this.
		return connectionStatus == CONNECTABLE_CONNECTED;
	}

	public boolean isSuspended() {
		return suspended;
	}

	/**
	 * Reads the value again, without waiting.
	 */
	public void refresh() {
		try {
			// The returned request is not kept, and a failure is only handed to caughtIn, not
			// thrown.
			getAsynchronous();
		} catch (VelranoDataExchangeException e) {
			e.caughtIn(this, "refresh");
		}
	}

	public void resume() {
		suspended = false;
	}

	public void suspend() {
		suspended = true;
	}

	public void addLinkListener(LinkListener l) {
		linkL.add(l);
	}

	public void removeLinkListener(LinkListener l) {
		linkL.remove(l);
	}

	//
	// RESPONSE LISTENERS
	//

	public ResponseListener[] getResponseListeners() {
		return (ResponseListener[]) responseL.toArray();
	}

	public void addResponseListener(ResponseListener l) {
		responseL.add(l);
	}

	public void removeResponseListener(ResponseListener l) {
		responseL.remove(l);
	}

	//
	// REQUEST INTERCEPTOR
	//

	public void checkRequestBeforeSubmittal(Request r) {
	}

	/**
	 * Neither submittal hook checks anything in this class; subclasses can override them.
	 */
	public void checkRequestAfterSubmittal(Request r) {
	}

	/**
	 * Throws on a request error, a timeout or an erroneous last response.
	 */
	public void checkRequestForErrors(Request r, boolean throwException) throws RequestException {
		// With throwException false the method returns at once and reports nothing.
		if (!throwException)
			return;
		// Checks run in order: request error, timeout, last response error; only the first that
		// applies is thrown.
		if (r.getError() != null)
			throw new RequestException(this, "Request for '" + remoteInfo + "' completes with an exception.", r, r.getError());
		// Any positive timeout value counts as timed out; the message quotes getRequestInterval.
		if (r.getTimeout() > 0)
			throw new RequestException(this, "Request for '" + remoteInfo + "' timed out after " + r.getRequestInterval() + " ms.", r);
		// A request with no last response passes this check.
		if (r.getLastResponse() != null && r.getLastResponse().getError() != null)
			throw new RequestException(this, "Response for '" + remoteInfo + "' completes with an exception.", r, r.getLastResponse().getError());
	}
}

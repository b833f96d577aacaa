package velrano.datatypes;

import velrano.engine.Database;
import velrano.engine.Request;
import velrano.engine.RequestCallback;
import velrano.engine.RequestException;
import velrano.engine.RequestType;
import velrano.engine.Response;
import velrano.engine.SimpleRequest;
import velrano.framework.NodeContextLifecycleSupport;
import velrano.models.RequestUtilities;
import velrano.models.channel.Channel;

import java.util.Objects;

/**
 * Child of a connected property that subscribes to its value and keeps the latest value and the
 * time that value last changed.
 */
public class MonitorImpl extends NodeContextLifecycleSupport implements RequestCallback {

	/**
	 * The latest value and the time it last changed.
	 */
	public static class Event {

		private final Object value;
		private final long changeTimestamp;

		Event(Object value, long changeTimestamp) {
			this.value = value;
			this.changeTimestamp = changeTimestamp;
		}

		public Object getLatestReceivedValueAsObject() {
			return value;
		}

		public long getLatestValueChangeTimestamp() {
			return changeTimestamp;
		}
	}

	/** null until the first value arrives */
	private volatile Event event = null;

	/**
	 * Becomes the property's child and subscribes to its value with a REPEATED_REQUEST.
	 */
	public MonitorImpl(Channel parent) throws VelranoDataExchangeException {
		super(parent, "Monitor", "Mon", (short) 5);
		Database db = parent.getDatabase();
		SimpleRequest sr = db.createSimpleRequest(false);
		sr.setProxy(parent.getProxy());
		sr.setExpectedResponseType(parent.getResponseType());
		sr.setRequestType(RequestType.REPEATED_REQUEST);
		sr.setTarget(parent.getPhysicalRemoteInfo().createQuery("monitor"));
		sr.setRequestCallback(this);
		try {
			RequestUtilities.doSubmit(db, sr);
		} catch (RequestException e) {
			throw new VelranoDataExchangeException(parent, "Failed to subscribe to '" + parent.getRemoteInfo() + "'.", e);
		}
	}

	public Event getEvent() {
		return event;
	}

	/**
	 * A value that differs from the latest one moves the change time.
	 */
	public void requestNewResponse(Response response) {
		if (response.getError() != null)
			return;
		Object value = response.getValueAsObject();
		if (event == null || !Objects.deepEquals(value, event.getLatestReceivedValueAsObject()))
			event = new Event(value, response.getTime());
	}

	public void requestStarts(Request request) {
	}

	public void requestPartialResponse(Response response) {
	}

	public void requestTimeout(Request request) {
	}

	public void requestEnds(Request request) {
	}
}

/*
 * Stand-in for the remote control system: a simulated plug, named "Simulator", whose devices are
 * values kept in memory. It lets the project's code run without real devices.
 */
package velrano.simulator;

import velrano.engine.Database;
import velrano.engine.GroupRequest;
import velrano.engine.Request;
import velrano.engine.Response;
import velrano.engine.ResponseType;
import velrano.engine.SilentCompletionException;
import velrano.engine.SimpleRequest;
import velrano.models.Connectable;
import velrano.pluggable.AbstractPlug;
import velrano.pluggable.DatabaseProxy;
import velrano.pluggable.Proxy;
import velrano.pluggable.RemoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps device values by path ("PS1/current", "PS1/current/maximum") and answers each target of a
 * request: "get" with the stored value converted to the requested type (an error completion for a
 * path never set), "set" by storing the parameter, "execute" with an acknowledgement, and
 * "monitor" now and again at each later set of that path.
 */
public class SimulatorPlug extends AbstractPlug {

	private final HashMap values = new HashMap();
	/** path -> list of {Database, Request} monitor subscriptions */
	private final HashMap monitors = new HashMap();

	public SimulatorPlug() {
		super("Simulator");
	}

	/**
	 * Sets a device value, as the control system would; monitors of the path are told.
	 */
	public void setValue(String path, Object value) {
		Object[][] subscribers;
		synchronized (values) {
			values.put(path, value);
			ArrayList subscriptions = (ArrayList) monitors.get(path);
			subscribers = subscriptions == null ? new Object[0][]
				: (Object[][]) subscriptions.toArray(new Object[subscriptions.size()][]);
		}
		for (int i = 0; i < subscribers.length; i++) {
			Request r = (Request) subscribers[i][1];
			if (r.getRequestStatus() == Request.REQ_STARTED)
				answer((Database) subscribers[i][0], r, null, path, "get");
		}
	}

	protected DatabaseProxy createDatabaseProxy() {
		return new DatabaseProxy() {
			public void execute(Database db, Request r) {
				RemoteInfo[] targets = r instanceof GroupRequest ? ((GroupRequest) r).getTargets()
					: new RemoteInfo[] { ((SimpleRequest) r).getTarget() };
				for (int i = 0; i < targets.length; i++)
					executeTarget(db, r, targets[i]);
			}
		};
	}

	private void executeTarget(Database db, Request r, RemoteInfo target) {
		String path = target.getSuffix(2).toString();
		String query = target.getQuery();
		if ("set".equals(query))
			setValue(path, r.getParameters()[0]);
		else if ("monitor".equals(query)) {
			synchronized (values) {
				if (!monitors.containsKey(path))
					monitors.put(path, new ArrayList());
				((ArrayList) monitors.get(path)).add(new Object[] { db, r });
				if (!values.containsKey(path))
					return;
			}
			query = "get";
		}
		answer(db, r, target, path, query);
	}

	/**
	 * Answers one target; "set" and "get" with the stored value.
	 */
	private void answer(Database db, Request r, RemoteInfo target, String path, String query) {
		Response response = db.createResponse(r);
		response.setTarget(target);
		Object value;
		boolean known;
		synchronized (values) {
			value = values.get(path);
			known = values.containsKey(path);
		}
		if ("execute".equals(query))
			response.setValueAsObject(path);
		else if (!known || !("get".equals(query) || "set".equals(query)))
			fail(response, r, "No value at '" + path + "' for query '" + query + "'.");
		else {
			try {
				response.setValueAsObject(convert(value, response.getResponseType()));
			} catch (RuntimeException e) {
				fail(response, r, "Value at '" + path + "' is not " + response.getResponseType() + ": " + e);
			}
		}
		db.deliver(r, response);
	}

	private static void fail(Response response, Request r, String message) {
		response.setType(1);
		response.setError(new SilentCompletionException(null, message, r));
	}

	private static Object convert(Object value, ResponseType type) {
		if (value == null)
			return null;
		switch (type) {
			case LONG:
				return new Long(((Number) value).longValue());
			case DOUBLE:
				return new Double(((Number) value).doubleValue());
			case STRING:
				return value.toString();
			case LONG_SEQ:
				return (long[]) value;
			default:
				return value;
		}
	}

	protected Proxy connect(Connectable c, RemoteInfo r) {
		return new Proxy() {
		};
	}

	/**
	 * Drops the monitor subscriptions made through this connection's requests.
	 */
	protected void disconnect(Connectable c, Proxy p, RemoteInfo r) {
		synchronized (values) {
			for (Iterator it = monitors.values().iterator(); it.hasNext();)
				for (Iterator s = ((ArrayList) it.next()).iterator(); s.hasNext();)
					if (((Request) ((Object[]) s.next())[1]).getProxy() == p)
						s.remove();
		}
	}

	protected String getDescription() {
		return "Simulated control system";
	}
}

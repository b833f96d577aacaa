package velrano.engine;

import java.util.HashMap;

/**
 * Keeps the latest request for each value of one request property.
 */
public class Index {

	private final String key;
	private final HashMap requests = new HashMap();

	Index(String key) {
		this.key = key;
	}

	public synchronized Object queryByKey(Object value) throws IndexingException {
		return requests.get(value);
	}

	/**
	 * Records the request under its value of the key; returns the request it pushes out, or null.
	 */
	synchronized Request record(Request r) {
		Object value = r.getProperties() == null ? null : r.getProperties().get(key);
		if (value == null)
			return null;
		Request old = (Request) requests.put(value, r);
		return old == r ? null : old;
	}

	synchronized boolean holds(Request r) {
		return requests.containsValue(r);
	}
}

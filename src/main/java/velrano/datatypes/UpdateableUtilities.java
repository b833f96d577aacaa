package velrano.datatypes;

import velrano.core.Node;
import velrano.engine.Database;
import velrano.engine.Index;
import velrano.engine.IndexingException;
import velrano.engine.Request;
import velrano.engine.Response;
import velrano.models.RequestUtilities;

/**
 * Utilities for <code>Updateable</code>.
 */
public class UpdateableUtilities {

	/**
	 * Latest value is detected using key given by this field from Database.
	 */
	public static final String LATEST_VALUE_INDEX = "velrano.models.channel.LATEST_VALUE_INDEX";

	/**
	 * Latest value is detected using query key 
	 * given by this field from Database.
	 */
	public static final String LATEST_VALUE_INDEX_KEY = "velrano.models.channel.LATEST_VALUE_KEY";

	/**
	 * Latest request is detected using key given by this field from Database.
	 */
	public static final String LATEST_REQUEST_INDEX = "velrano.models.channel.LATEST_REQUEST_INDEX";

	/**
	 * Latest request is detected using query key 
	 * given by this field from Database.
	 */
	public static final String LATEST_REQUEST_INDEX_KEY = "velrano.models.channel.LATEST_REQUEST_KEY";

	/**
	 * This is a utility class.
	 */
	private UpdateableUtilities() {}

	/**
	 * Gets latest request.
	 * Convinience method that returns <code>db.getIndex(LATEST_REQUEST_INDEX).queryByKey(key)</code>.
	 * Null value is returned if index does not exist or IndexingException occurrs.
	 * <p>
	 * In DBC notation:
	 * <br>	db != null
	 * <br>	key != null
	 * @param db	database to be queried
	 * @param key	search key
	 * @return queried object, null if query fails
	 */
	public static Object getLatestRequest(Database db, Object key) {

		// The null checks throw even when assertions are disabled.
		if (db == null)
			throw new NullPointerException("db");
		if (key == null)
			throw new NullPointerException("key");

		try {
			// A missing index, an IndexingException and a key with no entry all produce null, so
			// callers cannot tell these cases apart.
			Index ix = db.getIndex(LATEST_REQUEST_INDEX);
			if (ix == null)
				return null;
			else
				return ix.queryByKey(key);
		} catch (IndexingException ie) {
			// The exception is tagged with the key and the call site before being swallowed.
			ie.caughtIn(key, "UpdateableSupport::getLatestRequest");
			return null;
		}
	}

	/**
	 * Gets latest request and extracts response from it.
	 * Null value is returned if index does not exist or IndexingException occurrs.
	 * <p>
	 * In DBC notation:
	 * <br>	db != null
	 * <br>	key != null
	 * @param db	database to be queried
	 * @param key	search key
	 * @return queried object, null if query fails
	 */
	public static Object getLatestResponse(Database db, Object key) {

		if (db == null)
			throw new NullPointerException("db");
		if (key == null)
			throw new NullPointerException("key");

		// The indexed object is cast to Request, so any other type stored there throws
		// ClassCastException.
		Request latestRequest = (Request)getLatestRequest(db, key);
		if (latestRequest == null)
			return null;

		return latestRequest.getLastResponse();
	}

	/**
	 * Returns success property of the latest request.
	 * @see velrano.models.RequestUtilities#extractSuccess(Object)
	 * <p>
	 * In DBC notation:
	 * <br>	db != null
	 * <br>	key != null
	 * @param db	database to be queried
	 * @param key	search key
	 * @return success of the latest request
	 */
	public static boolean getLatestSuccess(Database db, Object key) {

		if (db == null)
			throw new NullPointerException("db");
		if (key == null)
			throw new NullPointerException("key");

		return RequestUtilities.extractSuccess(getLatestRequest(db, key));
	}

	/**
	 * Gets latest value as an <code>Object</code>.
	 * Returns value of the last response of the latest value request.
	 * Null value is returned if there is no response yet.
	 * <p>
	 * In DBC notation:
	 * <br>	db != null
	 * <br>	key != null
	 * @param db	database to be queried
	 * @param key	search key
	 * @return queried object, null if query fails
	 */
	public static Object getLatestReceivedValueAsObject(Database db, Object key) {

		if (db == null)
			throw new NullPointerException("db");
		if (key == null)
			throw new NullPointerException("key");

		// The lookup uses the latest value index, not the latest request index.
		Request latestValueRequest = (Request)getLatestValueRequest(db, key);
		if (latestValueRequest == null)
			return null;

		Response r = latestValueRequest.getLastResponse(); 
		if (r == null)
			return null;
		else
			return r.getValueAsObject();
	}

	/**
	 * Gets latest request.
	 * Convinience method that returns <code>db.getIndex(LATEST_VALUE_INDEX).queryByKey(key)</code>.
	 * Null value is returned if index does not exist or IndexingException occurrs.
	 * <p>
	 * In DBC notation:
	 * <br>	db != null
	 * <br>	key != null
	 * @param db	database to be queried
	 * @param key	search key
	 * @return queried object, null if query fails
	 */
	public static Object getLatestValueRequest(Database db, Object key) {

		if (db == null)
			throw new NullPointerException("db");
		if (key == null)
			throw new NullPointerException("key");

		try {
			Index ix = db.getIndex(LATEST_VALUE_INDEX);
			if (ix == null)
				return null;
			else
				return ix.queryByKey(key);
		} catch (IndexingException ie) {
			ie.caughtIn(key, "UpdateableSupport::getLatestValueRequest");
			return null;
		}
	}

	/**
	 * Gets latest value.
	 * Returns latest value Response object.
	 * Null value is returned if index does not exist, IndexingException occurrs or there is no response yet.
	 * <p>
	 * In DBC notation:
	 * <br>	db != null
	 * <br>	key != null
	 * @param db	database to be queried
	 * @param key	search key
	 * @return queried object, null if query fails
	 */
	public static Object getLatestValueResponse(Database db, Object key) {

		if (db == null)
			throw new NullPointerException("db");
		if (key == null)
			throw new NullPointerException("key");

		Request latestValueRequest = (Request)getLatestValueRequest(db, key);
		if (latestValueRequest == null)
			return null;

		return latestValueRequest.getLastResponse(); 
	}

	/**
	 * Returns success property of the latest value request.
	 * @see velrano.models.RequestUtilities#extractSuccess(Object)
	 * <p>
	 * In DBC notation:
	 * <br>	db != null
	 * <br>	key != null
	 * @param db	database to be queried
	 * @param key	search key
	 * @return success of the latest value request
	 */
	public static boolean getLatestValueSuccess(Database db, Object key) {

		if (db == null)
			throw new NullPointerException("db");
		if (key == null)
			throw new NullPointerException("key");

		return RequestUtilities.extractSuccess(getLatestValueRequest(db, key));
	}

	/**
	 * Get time of last update of latest value.
	 * In DBC notation:
	 * <br>	db != null
	 * <br>	key != null
	 * @param db	database to be queried
	 * @param key	search key
	 * @return time of the last response, 0 if there is none
	 */
	public static long getLatestValueUpdateTimestamp(Database db, Object key)
	{

		if (db == null)
			throw new NullPointerException("db");
		if (key == null)
			throw new NullPointerException("key");

		Request latestValueRequest = (Request)getLatestValueRequest(db, key);
		// Zero means there is no request or no response yet.
		if ((latestValueRequest == null) || (latestValueRequest.getLastResponse() == null)) 
			return 0;
		else
			return latestValueRequest.getLastResponse().getTime();
	}

	/**
	 * Get time of last change of latest value of module.
	 * In DBC notation:
	 * <br>	parent != null
	 * @param parent	property whose monitors and latest value are examined
	 * @return time last value of this module changed, or 0 if it never changed
	 */
	public static long getLatestValueChangeTimestamp(TypelessProperty parent)
	{
		assert parent != null;
		
		// Only MonitorImpl children with an event are taken into account. The value that goes with
		// the newest change timestamp is remembered for the comparison below.
		Node[] children = parent.getChildren();
		long retVal = 0;
		Object value = null;
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof MonitorImpl) {
				MonitorImpl monitor = (MonitorImpl)children[i];
				// The comparison is strict, so on equal timestamps the first monitor in child
				// order wins.
				if (monitor.getEvent() != null && monitor.getEvent().getLatestValueChangeTimestamp() > retVal) {
					retVal = monitor.getEvent().getLatestValueChangeTimestamp();
					value = monitor.getEvent().getLatestReceivedValueAsObject();
				}
			}
		}

		// A newer update from the parent's own response counts as a change only if its value
		// differs from the monitor's value. Example: a monitor changed at 1000 to value 5 and the
		// parent updated at 1500. The result is 1000 if the response value is 5, and 1500 if it is
		// 6.
		if (parent.getLatestValueUpdateTimestamp() > retVal)
		{
			Response r = (Response)parent.getLatestValueResponse();
			if (r != null && r.getValueAsObject() != null)
				if (!r.getValueAsObject().equals(value))
					retVal = r.getTime();
		}

		// Zero means neither the monitors nor the parent's response ever reported a change.
		return retVal;
	}


	static Class updateableUtilitiesClass;
	/**
	 * Same idiom as above: a ClassNotFoundException becomes an undeclared NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		
		try {
			try {
				return Class.forName(className);
			}  catch( java.lang.ClassNotFoundException e) { 
			    throw new java.lang.NoClassDefFoundError().initCause(e); 
			}
		} catch (Throwable t) { 
			throw UpdateableUtilities.<RuntimeException>sneakyThrow(t); 
		} 
	}

	/**
	 * The Throwable is rethrown unchanged without being declared. The RuntimeException return type
	 * is only there so callers can write "throw".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
	
}

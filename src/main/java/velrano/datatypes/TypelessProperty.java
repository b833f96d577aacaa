package velrano.datatypes;

import velrano.core.Node;
import velrano.engine.Database;
import velrano.models.Linkable;

import com.cosylab.datatypes.ResponseListener;

/**
 * A property of a device, whatever the type of its value.
 */
public interface TypelessProperty extends Node, Linkable {

	boolean isDebug();

	Database getDatabase();

	boolean isDestroyed();

	ResponseListener[] getResponseListeners();

	void addResponseListener(ResponseListener listener);

	void removeResponseListener(ResponseListener listener);

	long getLatestValueUpdateTimestamp();

	Object getLatestValueResponse();
}

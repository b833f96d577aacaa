package velrano.models;

import velrano.pluggable.PlugException;
import velrano.pluggable.Proxy;
import velrano.pluggable.RemoteException;
import velrano.pluggable.RemoteInfo;

/**
 * Object that a plug connects to the remote side.
 */
public interface Connectable {

	short CONNECTABLE_INITIAL = 0;
	short CONNECTABLE_READY = 1;
	short CONNECTABLE_CONNECTED = 2;
	short CONNECTABLE_CONNECTING = 3;
	short CONNECTABLE_DISCONNECTING = 4;
	short CONNECTABLE_CONNECTION_LOST = 5;
	short CONNECTABLE_CONNECTION_FAILED = 6;
	short CONNECTABLE_DESTROYED = 7;

	void connect() throws PlugException;

	void asyncConnect() throws PlugException;

	void disconnect();

	short getConnectionStatus();

	RemoteInfo getRemoteInfo();

	/**
	 * Hands the connectable its proxy; null when it is disconnected.
	 */
	void initialize(Proxy proxy) throws RemoteException;

	boolean isDestroyed();

	void reportConnectionStatus(short status, Exception exception);
}

/*
 * One method per connection status; CONNECTED and CONNECTION_LOST are sent to link listeners
 * instead, so none exist here.
 */
package velrano.models;

import java.util.EventListener;

public interface ConnectionListener extends EventListener {

	void connectableInitialState(ConnectionEvent e);

	void connectableConnecting(ConnectionEvent e);

	void connectableReady(ConnectionEvent e);

	void connectableConnectionFailed(ConnectionEvent e);

	void connectableDisconnecting(ConnectionEvent e);

	void connectableDestroyed(ConnectionEvent e);
}

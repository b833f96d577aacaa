package velrano.models;

import java.util.EventObject;

/**
 * A connectable's connection status changed; the source tells the new one.
 */
public class ConnectionEvent extends EventObject {

	public ConnectionEvent(Connectable source) {
		super(source);
	}
}

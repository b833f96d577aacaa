package velrano.models;

/**
 * Names and reports connection statuses.
 */
public class ConnectableUtilities {

	private static final String[] NAMES = { "CONNECTABLE_INITIAL", "CONNECTABLE_READY", "CONNECTABLE_CONNECTED",
		"CONNECTABLE_CONNECTING", "CONNECTABLE_DISCONNECTING", "CONNECTABLE_CONNECTION_LOST",
		"CONNECTABLE_CONNECTION_FAILED", "CONNECTABLE_DESTROYED" };

	private ConnectableUtilities() {
	}

	public static String getConnectionStatusString(short status) {
		return status >= 0 && status < NAMES.length ? NAMES[status] : "CONNECTABLE_UNDEFINED";
	}

	/**
	 * Sends the status to the matching connection listener method; CONNECTED and CONNECTION_LOST go
	 * to the link listeners, as link established and lost, when the connectable is linkable.
	 * With catchExceptions, a failing listener does not keep the others from being told.
	 */
	public static void reportConnectionStatus(Connectable c, ConnectionListener[] connectionListeners,
			LinkListener[] linkListeners, short status, Exception exception, boolean catchExceptions) {
		if (status == Connectable.CONNECTABLE_CONNECTED || status == Connectable.CONNECTABLE_CONNECTION_LOST) {
			if (c instanceof Linkable)
				reportLinkStatus((Linkable) c, linkListeners, status, catchExceptions);
			return;
		}
		ConnectionEvent e = new ConnectionEvent(c);
		for (int i = 0; i < connectionListeners.length; i++) {
			try {
				ConnectionListener l = connectionListeners[i];
				switch (status) {
					case Connectable.CONNECTABLE_INITIAL:
						l.connectableInitialState(e);
						break;
					case Connectable.CONNECTABLE_CONNECTING:
						l.connectableConnecting(e);
						break;
					case Connectable.CONNECTABLE_READY:
						l.connectableReady(e);
						break;
					case Connectable.CONNECTABLE_CONNECTION_FAILED:
						l.connectableConnectionFailed(e);
						break;
					case Connectable.CONNECTABLE_DISCONNECTING:
						l.connectableDisconnecting(e);
						break;
					case Connectable.CONNECTABLE_DESTROYED:
						l.connectableDestroyed(e);
						break;
				}
			} catch (RuntimeException ex) {
				if (!catchExceptions)
					throw ex;
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends CONNECTED as link established and CONNECTION_LOST as link lost, with the linkable as
	 * the source.
	 */
	public static void reportLinkStatus(Linkable l, LinkListener[] linkListeners, short status,
			boolean catchExceptions) {
		LinkEvent e = new LinkEvent(l);
		for (int i = 0; i < linkListeners.length; i++) {
			try {
				if (status == Connectable.CONNECTABLE_CONNECTED)
					linkListeners[i].linkEstablished(e);
				else if (status == Connectable.CONNECTABLE_CONNECTION_LOST)
					linkListeners[i].linkLost(e);
			} catch (RuntimeException ex) {
				if (!catchExceptions)
					throw ex;
				ex.printStackTrace();
			}
		}
	}
}

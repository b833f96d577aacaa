package velrano.pluggable;

import velrano.core.ComponentDescriptor;
import velrano.core.ComponentInitializationException;
import velrano.core.ComponentManager;
import velrano.core.IllegalComponentStateException;
import velrano.core.Root;
import velrano.framework.NodeContextLifecycleSupport;
import velrano.models.Connectable;

/**
 * Connects connectables to the remote side. The framework calls both forms of connecting and
 * disconnecting, internal...(Connectable) and internalExecute(PlugRequest); each plug answers the
 * one it uses.
 */
public abstract class Plug extends NodeContextLifecycleSupport {

	public Plug(String name) {
		super(null, name, name, (short) 4);
	}

	/**
	 * Returns the plug installed in the root's component manager.
	 */
	public static Plug getPlug() throws PlugException {
		Plug plug = Root.isInitialized() ? (Plug) Root.getComponentManager().getComponent(Plug.class) : null;
		if (plug == null)
			throw new PlugException(null, "No plug is installed.");
		return plug;
	}

	public abstract void internalConnect(Connectable connectable) throws RemoteException;

	public abstract void internalDisconnect(Connectable connectable) throws RemoteException;

	/**
	 * Carries out a connect or disconnect request; this default only completes it.
	 */
	public void internalExecute(PlugRequest request) {
		request.complete();
	}

	public abstract ComponentDescriptor getComponentDescriptor();

	public abstract void initialize(ComponentManager manager, Object data, ComponentDescriptor descriptor)
		throws IllegalComponentStateException, ComponentInitializationException;

	/**
	 * Connects the connectable; with wait, returns once it is connected or throws why not.
	 */
	public void connect(Connectable c, boolean wait) throws PlugException {
		c.reportConnectionStatus(Connectable.CONNECTABLE_CONNECTING, null);
		PlugRequest request = new PlugRequest(c, PlugRequest.CONNECT);
		try {
			internalConnect(c);
			internalExecute(request);
		} catch (RemoteException e) {
			request.complete(e);
		}
		if (wait)
			check(request);
	}

	/**
	 * Disconnects the connectable and waits until it is.
	 */
	public void disconnect(Connectable c) throws PlugException {
		internalDisconnect(c);
		if (c.getConnectionStatus() == Connectable.CONNECTABLE_CONNECTED) {
			c.reportConnectionStatus(Connectable.CONNECTABLE_DISCONNECTING, null);
			PlugRequest request = new PlugRequest(c, PlugRequest.DISCONNECT);
			internalExecute(request);
			check(request);
		}
	}

	/**
	 * Disconnects the connectable through the installed plug; a failure is thrown unchecked, since
	 * Connectable.disconnect() declares none.
	 */
	public static void disconnectInstalled(Connectable c) {
		try {
			getPlug().disconnect(c);
		} catch (PlugException e) {
			throw new IllegalStateException("Failed to disconnect '" + c.getRemoteInfo() + "': " + e);
		}
	}

	private void check(PlugRequest request) throws PlugException {
		Exception e = request.waitForCompletion();
		if (e instanceof PlugException)
			throw (PlugException) e;
		if (e != null)
			throw new PlugException(this, "Request for '" + request.getConnectable().getRemoteInfo() + "' failed.", e);
	}
}

package velrano.models;

import velrano.pluggable.RemoteException;

/**
 * Object whose link to the remote side can be watched, suspended and resumed.
 */
public interface Linkable {

	boolean isLinked();

	boolean isSuspended();

	void refresh();

	void resume() throws RemoteException;

	void suspend() throws RemoteException;

	void addLinkListener(LinkListener listener);

	void removeLinkListener(LinkListener listener);
}

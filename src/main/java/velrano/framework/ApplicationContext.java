/*
 * Application node directly under the root; each one owns a Database engine that the installed
 * plug connects on construction, and destroying it destroys its children before the engine.
 */
package velrano.framework;

import velrano.core.Node;
import velrano.core.Root;
import velrano.engine.Database;
import velrano.pluggable.Plug;
import velrano.pluggable.PlugException;
import velrano.pluggable.RemoteInfo;

/**
 * An application's node under the root; owns the request engine, connected through the installed
 * plug.
 */
public class ApplicationContext extends NodeContextLifecycleSupport {

	private final Database database;

	public ApplicationContext(String name) throws PlugException {
		super(Root.getRoot(), name, name, (short) 1);
		Plug plug = Plug.getPlug();
		database = new Database(new RemoteInfo("velrano-" + plug.getIdentifier().getName() + "://DatabaseEngine"));
		plug.connect(database, true);
	}

	public Database getDatabase() {
		return database;
	}

	/**
	 * Drops the node from the children list only; the node's own parent reference is left as it
	 * was.
	 */
	public void remove(Node node) {
		children.remove(node);
	}

	public void destroy() {
		super.destroy();
		database.destroy();
	}
}

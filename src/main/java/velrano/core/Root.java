package velrano.core;

import velrano.core.defaults.MessageLog;
import velrano.core.defaults.MessageLogEntry;
import velrano.framework.NodeContextLifecycleSupport;

/**
 * The root of the node tree; holds the component manager.
 */
public class Root extends NodeContextLifecycleSupport {

	private static Root root = null;
	private static ComponentManager componentManager = null;

	private Root() {
		super(null, "Root", "Root", (short) 0);
	}

	/**
	 * Creates the root and its component manager, and sets the message log; once.
	 */
	public static synchronized void initialize() {
		if (root != null)
			return;
		root = new Root();
		componentManager = new ComponentManager(root);
		MessageLogEntry.setMessageLog(new MessageLog());
	}

	public static boolean isInitialized() {
		return root != null;
	}

	public static Root getRoot() {
		return root;
	}

	public static ComponentManager getComponentManager() {
		return componentManager;
	}
}

/*
 * Base node of a tree: it keeps its parent, a synchronized list of children that it joins when its
 * parent is set, an identifier whose qualified names join names along the parent chain with dots,
 * and a life cycle phase. Destroying walks the tree depth first, children before the node itself.
 */
package velrano.framework;

import velrano.core.Identifier;
import velrano.core.Node;

import com.cosylab.util.CommonException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of every node: parent, children, identifier and life cycle.
 */
public class NodeContextLifecycleSupport implements Node {

	/**
	 * Records the life cycle phase of its node.
	 */
	public static class LifecycleSupport {

		private String phase = "constructed";

		public void fireInitializing() throws CommonException {
			phase = "initializing";
		}

		public void fireInitialized() throws CommonException {
			phase = "initialized";
		}

		public String toString() {
			return phase;
		}
	}

	protected final LifecycleSupport lifecycleSupport = new LifecycleSupport();

	protected final List children = Collections.synchronizedList(new ArrayList());

	private Node parent = null;
	private final String name;
	private final String shortName;
	private final short type;
	private boolean destroyed = false;

	/**
	 * Qualified names are rebuilt at each call, so a child "b" under a root "a" gives "a.b", and
	 * moving the node changes them.
	 */
	private final Identifier identifier = new Identifier() {
		public String getName() {
			return name;
		}

		public String getShortName() {
			return shortName;
		}

		public String getQualifiedLongName() {
			return parent == null ? name : parent.getIdentifier().getQualifiedLongName() + "." + name;
		}

		public String getQualifiedShortName() {
			return parent == null ? shortName : parent.getIdentifier().getQualifiedShortName() + "." + shortName;
		}

		public short getType() {
			return type;
		}
	};

	/**
	 * Fields are set before setParent, so the node is complete when it appears in the parent's
	 * children.
	 */
	public NodeContextLifecycleSupport(Node parent, String name, String shortName, short type) {
		this.name = name;
		this.shortName = shortName;
		this.type = type;
		setParent(parent);
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public Node getParent() {
		return parent;
	}

	/**
	 * Moves this node under another parent.
	 */
	public void setParent(Node parent) {
		// Only parents of this class keep a children list; for any other Node the parent link is
		// changed without registration.
		if (this.parent instanceof NodeContextLifecycleSupport)
			((NodeContextLifecycleSupport) this.parent).children.remove(this);
		this.parent = parent;
		if (parent instanceof NodeContextLifecycleSupport)
			((NodeContextLifecycleSupport) parent).children.add(this);
	}

	public Node[] getChildren() {
		// Size and copy run under the list's own lock so no add or remove can fall between them.
		synchronized (children) {
			return (Node[]) children.toArray(new Node[children.size()]);
		}
	}

	/**
	 * True when the system property "velrano.debug" is "true".
	 */
	public boolean isDebug() {
		return Boolean.getBoolean("velrano.debug");
	}

	/**
	 * Destroys the children, then this node.
	 */
	public void destroy() {
		// Works on a snapshot, so children removed during destruction do not disturb the loop; the
		// node is not detached from its parent.
		Node[] ch = getChildren();
		for (int i = 0; i < ch.length; i++)
			if (ch[i] instanceof NodeContextLifecycleSupport)
				((NodeContextLifecycleSupport) ch[i]).destroy();
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public String toString() {
		return getClass().getName() + " '" + identifier.getQualifiedLongName() + "'";
	}
}

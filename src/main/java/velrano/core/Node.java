package velrano.core;

/**
 * Element of the tree that starts at the root.
 */
public interface Node extends Identifiable {

	Node getParent();

	Node[] getChildren();
}

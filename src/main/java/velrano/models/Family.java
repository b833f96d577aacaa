package velrano.models;

import velrano.core.Node;
import velrano.engine.Database;

/**
 * A linkable node that holds properties; they reach the engine through it.
 */
public interface Family extends Node, Linkable {

	Database getDatabase();
}

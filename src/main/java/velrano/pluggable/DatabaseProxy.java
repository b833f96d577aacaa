package velrano.pluggable;

import velrano.engine.Database;
import velrano.engine.Request;

/**
 * The plug's executor of requests: answers each through the engine that submitted it.
 */
public interface DatabaseProxy extends Proxy {

	void execute(Database database, Request request);
}

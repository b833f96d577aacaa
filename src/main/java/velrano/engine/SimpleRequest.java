/*
 * Request to a single target; its timeout ticks go to the handler, which must be a Database.
 */
package velrano.engine;

import velrano.pluggable.RemoteInfo;

/**
 * Request to one target.
 */
public class SimpleRequest extends Request {

	private RemoteInfo target = null;

	public SimpleRequest() {
		super(null);
	}

	public RemoteInfo getTarget() {
		return target;
	}

	public void setTarget(RemoteInfo target) {
		this.target = target;
	}

	/**
	 * Any handler other than a Database makes this cast throw.
	 */
	public void timeoutTick(long tickTime) {
		((Database) handler).timeoutTick(this, tickTime);
	}

	public void clear() {
		super.clear();
		target = null;
	}
}

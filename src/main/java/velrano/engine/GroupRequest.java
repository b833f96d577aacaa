/*
 * Request aimed at an array of targets; the dispatcher ends it once its dispatched response count
 * reaches the array length, so targets must be set before responses are dispatched.
 */
package velrano.engine;

import velrano.pluggable.RemoteInfo;

/**
 * Request to several targets; it expects one response per target.
 */
public class GroupRequest extends Request {

	private RemoteInfo[] targets = null;
	private String requestKind = null;

	public GroupRequest() {
		super(null);
	}

	public void setRequestKind(String requestKind) {
		this.requestKind = requestKind;
	}

	public RemoteInfo[] getTargets() {
		return targets;
	}

	public void setTargets(RemoteInfo[] targets) {
		this.targets = targets;
	}

	/**
	 * Casts the handler to Database; any other handler makes this throw ClassCastException.
	 */
	public void timeoutTick(long tickTime) {
		((Database) handler).timeoutTick(this, tickTime);
	}

	public void clear() {
		super.clear();
		targets = null;
		requestKind = null;
	}

	public String toString() {
		return "GroupRequest " + requestKind + " " + super.toString();
	}
}

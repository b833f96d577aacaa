/*
 * Identifier of a connectable that reads its remote info at each call, so names follow later
 * changes; it has no parent chain, so qualified names equal the plain ones.
 */
package velrano.models;

import velrano.core.Identifier;

/**
 * Identifier of a connectable, named by its remote info.
 */
public class ConnectableIdentifierImpl implements Identifier {

	private final Connectable connectable;
	private final short type;

	public ConnectableIdentifierImpl(Connectable connectable, short type) {
		this.connectable = connectable;
		this.type = type;
	}

	public String getName() {
		return String.valueOf(connectable.getRemoteInfo());
	}

	public String getShortName() {
		// Gives "null" when no remote info is set, matching String.valueOf in getName.
		return connectable.getRemoteInfo() == null ? "null" : connectable.getRemoteInfo().getName();
	}

	public String getQualifiedLongName() {
		return getName();
	}

	public String getQualifiedShortName() {
		return getShortName();
	}

	public short getType() {
		return type;
	}
}

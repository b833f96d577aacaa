package velrano.models;

import velrano.pluggable.RemoteInfo;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * Answers the types and aliases that the directory holds.
 */
public class DefaultDistributedRelationshipDirectory {

	private static final DefaultDistributedRelationshipDirectory relationshipDirectory =
		new DefaultDistributedRelationshipDirectory();

	private DefaultDistributedRelationshipDirectory() {
	}

	public static DefaultDistributedRelationshipDirectory getRelationshipDirectory() {
		return relationshipDirectory;
	}

	/**
	 * The "type" attribute of the remote info, or null.
	 */
	public Name resolveType(RemoteInfo ri) throws NamingException {
		Object type = get(ri, "type");
		return type == null ? null : new CompositeName(type.toString());
	}

	/**
	 * The remote info that the "alias" attribute names, else the remote info itself.
	 */
	public RemoteInfo resolveAliases(RemoteInfo ri) {
		try {
			Object alias = get(ri, "alias");
			return alias == null ? ri : new RemoteInfo(alias.toString());
		} catch (NamingException e) {
			return ri;
		}
	}

	private static Object get(Name name, String id) throws NamingException {
		Attributes att = DefaultDistributedDirectory.getDirectory().getInitialContext().getAttributes(name);
		Attribute a = att == null ? null : att.get(id);
		return a == null ? null : a.get();
	}
}

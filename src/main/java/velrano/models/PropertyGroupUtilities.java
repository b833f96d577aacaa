package velrano.models;

import velrano.engine.Database;
import velrano.engine.RequestType;
import velrano.engine.ResponseType;
import velrano.engine.SimpleRequest;
import velrano.pluggable.RemoteException;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * Reads property and command names from the directory and executes commands.
 */
public class PropertyGroupUtilities {

	private PropertyGroupUtilities() {
	}

	public static String[] getPropertyNames(Name name) throws NamingException {
		return getNames(name, "properties");
	}

	public static String[] getPropertyGroupCommandNames(Name name) throws NamingException {
		return getNames(name, "commands");
	}

	/**
	 * The values of a multi-valued attribute, or null when it is absent.
	 */
	private static String[] getNames(Name name, String id) throws NamingException {
		Attributes att = DefaultDistributedDirectory.getDirectory().getInitialContext().getAttributes(name);
		Attribute a = att == null ? null : att.get(id);
		if (a == null)
			return null;
		String[] names = new String[a.size()];
		NamingEnumeration values = a.getAll();
		for (int i = 0; i < names.length; i++)
			names[i] = values.next().toString();
		return names;
	}

	/**
	 * Executes the command on the group's device and waits for it; any failure becomes a
	 * RemoteException.
	 */
	public static void executeCommand(PropertyGroup group, String name, long timeout) throws RemoteException {
		try {
			Database db = group.getDatabase();
			SimpleRequest r = db.createSimpleRequest(true);
			r.setRequestType(RequestType.SINGLE_REQUEST);
			r.setExpectedResponseType(ResponseType.OBJECT);
			r.setTarget(group.getRemoteInfo().createHierarchyAndQuery(name, "execute"));
			r.setTimeoutDelta(timeout);
			RequestUtilities.doSubmit(db, r);
			group.checkRequestForErrors(r, true);
		} catch (Exception e) {
			RemoteException re = new RemoteException(group, "Failed to execute command '" + name + "'.", e);
			re.caughtIn(group, "executeCommand");
			throw re;
		}
	}
}

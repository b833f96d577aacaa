package velrano.pluggable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import javax.naming.CompositeName;

/**
 * Name of a remote object, such as "velrano-Simulator://PS1/current", optionally with a query
 * ("get", "set", ...) that is kept apart from the path.
 */
public class RemoteInfo extends CompositeName {

	private final String query;

	private RemoteInfo(Enumeration components, String query) {
		super(components);
		this.query = query;
	}

	public RemoteInfo(String name) {
		this(Collections.enumeration(Arrays.asList(name.split("/", -1))), null);
	}

	public RemoteInfo createHierarchy(String name) {
		return createHierarchyAndQuery(name, null);
	}

	public RemoteInfo createHierarchyAndQuery(String name, String query) {
		ArrayList components = Collections.list(getAll());
		components.add(name);
		return new RemoteInfo(Collections.enumeration(components), query);
	}

	/**
	 * This remote info with a query.
	 */
	public RemoteInfo createQuery(String query) {
		return new RemoteInfo(getAll(), query);
	}

	public String getQuery() {
		return query;
	}

	/**
	 * The last path component.
	 */
	public String getName() {
		return get(size() - 1);
	}

	public String toString() {
		return query == null ? super.toString() : super.toString() + "?" + query;
	}
}

/*
 * Builds properties for one family by reflection: the directory's type attribute for a remote info
 * names the class, which needs a public constructor taking a Family and a RemoteInfo.
 */
package velrano.models;

import velrano.datatypes.TypelessProperty;
import velrano.framework.ApplicationContext;
import velrano.models.meta.InstantiationException;
import velrano.pluggable.PlugException;
import velrano.pluggable.RemoteInfo;

import javax.naming.Name;

/**
 * Creates the properties of one family.
 */
public class PropertyFactory {

	private final ApplicationContext context;
	private final Family family;

	PropertyFactory(ApplicationContext context, Family family) {
		this.context = context;
		this.family = family;
	}

	/**
	 * Creates the channel class that the property's "type" names, ObjectChannel when it names none.
	 */
	public TypelessProperty getProperty(RemoteInfo ri) throws InstantiationException, PlugException {
		// Set before the try so the error message names the class that was attempted, the default
		// one included.
		String className = "velrano.models.channel.ObjectChannel";
		try {
			Name type = DefaultDistributedRelationshipDirectory.getRelationshipDirectory().resolveType(ri);
			if (type != null)
				className = type.toString();
			// A missing class or constructor, a failing constructor or a result that is not a
			// TypelessProperty all end in the catch below.
			return (TypelessProperty) Class.forName(className).getConstructor(new Class[] { Family.class, RemoteInfo.class })
				.newInstance(new Object[] { family, ri });
		} catch (Exception e) {
			InstantiationException ie = new InstantiationException(this, "Failed to create property '" + ri + "' of class '" + className + "'.", e);
			// The application context is attached to the exception under the key context.
			ie.putValue("context", context);
			throw ie;
		}
	}
}

package velrano.models;

import java.util.HashMap;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * The process-wide directory: attributes of devices, device types and properties, in memory.
 */
public class DefaultDistributedDirectory {

	private static final DefaultDistributedDirectory directory = new DefaultDistributedDirectory();

	private final DirContext context;

	private DefaultDistributedDirectory() {
		try {
			context = new MemoryDirContext();
		} catch (NamingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public static DefaultDistributedDirectory getDirectory() {
		return directory;
	}

	public DirContext getInitialContext() {
		return context;
	}

	/**
	 * Keeps attributes by name path; a remote info's query is not part of it.
	 */
	private static class MemoryDirContext extends InitialDirContext {

		private final HashMap entries = new HashMap();

		MemoryDirContext() throws NamingException {
			super(true);
		}

		/**
		 * The bound attributes themselves, or null when nothing is bound.
		 */
		public Attributes getAttributes(Name name) {
			synchronized (entries) {
				return (Attributes) entries.get(name);
			}
		}

		public void bind(Name name, Object obj, Attributes attrs) {
			synchronized (entries) {
				entries.put(name.clone(), attrs);
			}
		}
	}
}

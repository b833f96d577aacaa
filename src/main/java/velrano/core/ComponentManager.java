package velrano.core;

import velrano.framework.NodeContextLifecycleSupport;
import velrano.pluggable.Plug;

import com.cosylab.util.CommonException;

import java.util.ArrayList;

/**
 * Keeps the installed components; one plug per root.
 */
public class ComponentManager extends NodeContextLifecycleSupport {

	private final ArrayList components = new ArrayList();

	ComponentManager(Node parent) {
		super(parent, "ComponentManager", "CM", (short) 1);
	}

	/**
	 * Keeps the component; a plug is initialized first.
	 */
	public void installComponent(Object component) throws UnableToInstallComponentException {
		if (component instanceof Plug) {
			Plug plug = (Plug) component;
			try {
				plug.initialize(this, null, plug.getComponentDescriptor());
			} catch (CommonException e) {
				throw new UnableToInstallComponentException(this, "Failed to initialize component '" + plug + "'.", e);
			}
		}
		synchronized (components) {
			components.add(component);
		}
	}

	/**
	 * Returns the first installed component that is an instance of the type, or null.
	 */
	public Object getComponent(Class type) {
		synchronized (components) {
			for (int i = 0; i < components.size(); i++)
				if (type.isInstance(components.get(i)))
					return components.get(i);
		}
		return null;
	}
}

/*
 * Process-wide service installed into the root component manager on first request and found there
 * afterwards; each call makes a new PropertyFactory bound to one context and family.
 */
package velrano.models;

import velrano.core.ComponentManager;
import velrano.core.Root;
import velrano.core.UnableToInstallComponentException;
import velrano.framework.ApplicationContext;

/**
 * Hands out property factories.
 */
public class DefaultPropertyFactoryService {

	/**
	 * The installed service; installed on first use.
	 */
	public static synchronized DefaultPropertyFactoryService getPropertyFactoryService()
		throws UnableToInstallComponentException {
		ComponentManager manager = Root.getComponentManager();
		DefaultPropertyFactoryService service =
			(DefaultPropertyFactoryService) manager.getComponent(DefaultPropertyFactoryService.class);
		// The method is synchronized so two first callers cannot both install a service.
		if (service == null)
			manager.installComponent(service = new DefaultPropertyFactoryService());
		return service;
	}

	public PropertyFactory getPropertyFactory(ApplicationContext context, Family family, int type)
		throws UnableToInstallComponentException {
		return new PropertyFactory(context, family);
	}
}

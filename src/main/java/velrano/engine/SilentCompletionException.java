/*
 * Fills in the exception's host, time, thread and user name from the local machine and, once Root
 * is initialized, from the logged-in user.
 */
package velrano.engine;

import velrano.core.Identifiable;
import velrano.core.Root;
import velrano.core.defaults.AuthenticationService;
import velrano.core.defaults.User;

import java.net.InetAddress;

/**
 * Simple silent completion exception.
 */
public class SilentCompletionException extends CompletionException
{

	public SilentCompletionException (Identifiable instance, String message, Request req)
	{
		super(instance, message, req);
	}

	public SilentCompletionException (Identifiable instance, String message, Request req, Throwable t)
	{
		super(instance, message, req, t);
	}

	protected void initialize ()
	{

		if (host == null)
		{
			try
			{
				host = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception ex)
			{
				// Any failure to resolve the local host name leaves the placeholder instead.
				host = "N/A";
			}
		}
		timestamp = System.currentTimeMillis();
		thread = Thread.currentThread();

		// try to fetch current user's name
		if (username == null)
		{
			username = System.getProperty("user.name");
		}

        // override username with currently logged user
		if (Root.isInitialized())
		{
			AuthenticationService as = (AuthenticationService) Root.getComponentManager().getComponent(AuthenticationService.class);
			if (as != null)
			{
				User user = as.getUser();
				if (user != null)
					username = user.getName();
			}
		}
    }
}

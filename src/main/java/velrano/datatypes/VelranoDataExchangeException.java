/*
 * Builds a data exchange exception whose initialize step records the current user and reports the
 * exception to the framework's services. The user name comes from the authenticated user when Root
 * is initialized and an authentication service with a user exists, otherwise from the "user.name"
 * system property. Reporting goes to the exception handler service if one can be obtained,
 * otherwise to a SEVERE message log entry. toString uses a per-instance flag so nested calls
 * cannot recurse endlessly, and loadClass lazily fills the static Class fields used for component
 * lookups.
 */
package velrano.datatypes;

import velrano.core.Identifiable;
import velrano.core.Root;
import velrano.core.defaults.AuthenticationService;
import velrano.core.defaults.ExceptionHandlerService;
import velrano.core.defaults.MessageLogEntry;
import velrano.core.defaults.User;

import com.cosylab.datatypes.DataExchangeException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data exchange exception.
 */
public class VelranoDataExchangeException extends DataExchangeException {

	/**
	 * Mark for being in deep recursion.
	 */
	private boolean recursing = false;

	/**
	 * Create new data exchange exception.
	 */
	public VelranoDataExchangeException(Object instance, String message) {
		super(instance, message);

		assert instance != null;
		assert message != null;
	}

	/**
	 * Create new data exchange exception.
	 */
	public VelranoDataExchangeException(Object instance, String message, Throwable t) {
		super(instance, message, t);

		assert instance != null;
		assert message != null;
	}

	/**
	 * @see com.cosylab.datatypes.DataExchangeException#initialize()
	 */
	protected void initialize() {
    	// Any Exception raised while gathering the user or reporting is caught below and printed
    	// to standard output, so initialize itself never throws an Exception.
    	try {
            super.initialize();

            /* username */
    		if (Root.isInitialized())
            {
            	AuthenticationService as = 
            		(AuthenticationService)Root.getComponentManager().getComponent(authenticationServiceClass==null?(authenticationServiceClass=loadClass("velrano.core.defaults.AuthenticationService")):authenticationServiceClass);
            	if (as != null)
                {
            		User user = as.getUser();
            		if (user != null)
            			username = user.getName();
                }
            }
            // Reached with a null username when Root is not initialized, no authentication service
            // is found, or it has no user.
            if (username == null)
            	username = System.getProperty("user.name");

            /* notification */
    		/* NOTE: if EHS is not available, MLS is used */
    		if (Root.isInitialized())
            {
            	ExceptionHandlerService ehs = null;
            	// A failed lookup is treated the same as an absent handler service, so the message
            	// log fallback below still runs.
            	try
				{
            		ehs = (ExceptionHandlerService)Root.getComponentManager().getComponent(exceptionHandlerServiceClass==null?(exceptionHandlerServiceClass=loadClass("velrano.core.defaults.ExceptionHandlerService")):exceptionHandlerServiceClass);
				}
            	catch (Exception e)
				{
            		// ignore, fall back to the message log
				}
            	
        		if (ehs != null)
        			ehs.exceptionInstantiated(this);
        		else
        		{
        			// A null instance falls back to the root object as source; an instance that is
        			// not Identifiable throws ClassCastException here, which the outer catch
        			// prints.
        			Identifiable source = (Identifiable)instance;
        			if (source == null)
        				source = Root.getRoot();
        			// This constructor marks the entry SEVERE and may echo it to the console;
        			// dispatch does nothing when no message log has been set.
        			new MessageLogEntry(source, "ExceptionHandlerService is not available, reporting exception through MessageLogService.", this).dispatch();
        		}
            }
            
    	} catch (Exception e) {
	        System.out.println("Exception while instantiating CoreException, reporting " +
	        		"through error stream to avoid recursion: " + e);
		}
    }
	
    /**
     * Replacement for ordinary toString() that guards against recursion.
     */
    public String toString()
    {
        // If formatting the message, instance or cause calls back into this method, the nested
        // call returns the superclass form instead.
        if (recursing)
        	return super.toString();

        recursing = true;

        StringBuffer sbuff = new StringBuffer(1000); // preallocate 1kB

        sbuff.append(getClass().getName());
        sbuff.append(" = { ");
        
        sbuff.append("message='"); sbuff.append(getMessage());

        sbuff.append("' values="); sbuff.append(values);
        sbuff.append(" instance="); 
        if (getInstance() instanceof Identifiable)
        	sbuff.append(((Identifiable)getInstance()).getIdentifier().getQualifiedLongName());
        else
        	sbuff.append(getInstance());
        sbuff.append(" thread="); sbuff.append(getThread());
        sbuff.append(" host="); sbuff.append(getHost());
        sbuff.append(" caughtIn="); sbuff.append(getCaughtIn());
        // Minute resolution: seconds and time zone are omitted.
        sbuff.append(" timestamp="); sbuff.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date(getTimestamp())));
        sbuff.append(" user='"); sbuff.append(getUsername()); sbuff.append("'");
        
        sbuff.append(" }");
        
        if (getCause() != null)
        {
        	sbuff.append(" Cause = { ");
        	sbuff.append(getCause());
        	sbuff.append(" }");
        }
        
        recursing = false;
        
        return new String(sbuff);
    }


	static Class velranoDataExchangeExceptionClass;
	static Class authenticationServiceClass;
	static Class exceptionHandlerServiceClass;
	/**
	 * ClassNotFoundException is rewrapped as NoClassDefFoundError with the original as cause, then
	 * rethrown unchecked through sneakyThrow.
	 */
	static Class loadClass(String className) {
		
		try {
			try {
				return Class.forName(className);
			}  catch( java.lang.ClassNotFoundException e) { 
			    throw new java.lang.NoClassDefFoundError().initCause(e); 
			}
		} catch (Throwable t) { 
			throw VelranoDataExchangeException.<RuntimeException>sneakyThrow(t); 
		} 
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler asks for no throws
	 * clause while the erased cast lets the original throwable propagate unchanged.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
	
}

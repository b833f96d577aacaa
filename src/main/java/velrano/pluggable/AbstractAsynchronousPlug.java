/*
 * Connects and disconnects connectables by completing PlugRequest objects, some of them later than
 * the call that received them. internalExecute sends each request by its code to internalConnect
 * or internalDisconnect. Those methods check the connectable and resolve its remote info through
 * the distributed relationship directory. The connectable named "DatabaseEngine" is handled at
 * once with the database proxy. For any other connectable, the request is parked in requestMap,
 * keyed by connectable, and the work goes to the subclass's startConnect or startDisconnect. The
 * subclass then reports back through connected, connectFailed or disconnected, each of which
 * removes the parked request and completes it, while proxyMap keeps the proxies that connected set
 * up for getProxy.
 */
package velrano.pluggable;

import velrano.core.ComponentDescriptor;
import velrano.core.ComponentInitializationException;
import velrano.core.ComponentManager;
import velrano.core.IllegalComponentStateException;
import velrano.core.defaults.ExceptionIgnorer;
import velrano.core.defaults.MessageLogEntry;
import velrano.models.Connectable;
import velrano.models.DefaultDistributedRelationshipDirectory;

import com.cosylab.util.CommonException;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * Plug which connects and disconnects connectables asynchronously.
 * <p/>
 * Pending requests are kept until the implementation reports the outcome
 * through connected(), connectFailed() or disconnected(). The database
 * connectable is served directly with the plug's database proxy.
 */
public abstract class AbstractAsynchronousPlug extends Plug {

    //-----------------------------------------------------

    private DatabaseProxy database;
    /**
     * Built on the first call to getComponentDescriptor and reused on later calls.
     */
    private ComponentDescriptor descriptor;
    /** proxy hash map */
    private HashMap proxyMap = new HashMap();
    /** request hash map */
    private HashMap requestMap = new HashMap();

    //-----------------------------------------------------

    public AbstractAsynchronousPlug(String plugName) {
            // The map fields start empty, so no request is pending and no proxy is known until the
            // first connect.
            super(plugName);
    }

    //-----------------------------------------------------

    protected abstract DatabaseProxy createDatabaseProxy();

    /**
     * Returns null until initialize has run, because only initialize assigns the database proxy.
     */
    protected DatabaseProxy getDatabase() {
            return database;
    }
    
    //-----------------------------------------------------

    public void internalConnect(Connectable connectable)
            throws RemoteException {

    }

    /**
     * Each path either completes the request or throws; internalExecute turns a throw into
     * completion with that exception, so a request is never left without an outcome by this method
     * itself.
     */
    protected void internalConnect(PlugRequest request)
            throws RemoteException {
            
            // A destroyed plug completes the request with an error instead of throwing, so no
            // lookup or subclass call happens.
            if(isDestroyed()) {
                request.complete(new CommonException(this, "Plug is destroyed."));
                return;
            }

            // A null connectable is always an error, in debug mode or not.
            Connectable c = request.getConnectable();

            if(c == null) {
                RemoteException e = new RemoteException(this,
                        "Connectable parameter is null");
                e.caughtIn(this, "internalConnect");
                throw e;
            }
            // already connected
            else if(c.getConnectionStatus() == Connectable.CONNECTABLE_CONNECTED) {
                // In debug mode reconnecting is an error; otherwise the request completes as a
                // successful no-op.
                if(isDebug()) {
                    RemoteException e = new RemoteException(this,
                            "Cannot connect connectable " + c + 
                            " since it is already connected.");
                    e.caughtIn(this, "internalConnect");
                    throw e;
                }
                else {
                    request.complete();
                    return;
                }
            }
            else if(requestMap.containsKey(c)) {
                // A connectable already in requestMap has a connect or disconnect pending; outside
                // debug mode the new request completes at once as a no-op and does not wait for
                // the pending one.
                if(isDebug()) {
                    RemoteException e = new RemoteException(this,
                            "Connectable " + c + 
                            " is already in process.");
                    e.caughtIn(this, "internalConnect");
                    throw e;
                }
                else {
                    request.complete();
                    return;
                }
            }
            
            
            // Aliases are resolved first, so the database name check and the subclass both see the
            // resolved remote info rather than the connectable's own.
            RemoteInfo ri = DefaultDistributedRelationshipDirectory.getRelationshipDirectory()
                .resolveAliases(c.getRemoteInfo());

            if (ri == null) {
                RemoteException e =
                        new RemoteException(this, "Connectable has null RemoteInfo");
                e.caughtIn(this, "internalConnect");
                e.putValue("connectable", c);
                throw e;
            }
            else if ("DatabaseEngine".equals(ri.getName())) { 
                // no proxy for database
                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalConnect", "Connecting database.", Level.FINE);
                    msg.dispatch();
                }
                
                // The database connectable takes the shared proxy from createDatabaseProxy;
                // nothing goes into requestMap or proxyMap, and the request completes before this
                // method returns.
                c.initialize(getDatabase());

                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalConnect", "Connected database.", Level.FINE);
                    msg.dispatch();
                }

                request.complete();
            }
            else {
                
                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalConnect",
                            "Initiated connection for "+ ri, Level.FINE);
                    msg.dispatch();
                }

                // put temporarly into the map
                synchronized(requestMap) {
                    // The request must be parked before startConnect runs, because the subclass
                    // may call connected or connectFailed from inside startConnect. Those
                    // callbacks find the request only through this map, and without the entry they
                    // log a warning and return without completing it.
                    requestMap.put(c, request);
                }
                
                try {
                    // process asynchronous
                    startConnect(c, ri);
                } catch (Exception e) {
                    // Any exception from startConnect goes through connectFailed, so the parked
                    // entry is removed and the request completes with a wrapping RemoteException
                    // instead of staying in the map.
                    connectFailed(c, e);
                }
            }

    }

    //-----------------------------------------------------

    protected abstract void startConnect(Connectable c, RemoteInfo ri) 
        throws RemoteException;
    
    //-----------------------------------------------------

    protected abstract void startDisconnect(Proxy proxy, Connectable connectable, RemoteInfo remoteInfo) 
        throws RemoteException;

    //-----------------------------------------------------

    protected void disconnected(Connectable connectable, Exception ex) {
        
        // Called by the subclass when a disconnect finishes, and by internalDisconnect when
        // startDisconnect throws; ex is what the request completes with when the reset below
        // succeeds.
        if (connectable == null)
            throw new NullPointerException("connectable");

        if(isDebug()) {
            MessageLogEntry msg =
                    new MessageLogEntry(this, "disconnected",
                        "Proxy creation failed for " + connectable.getRemoteInfo(), Level.FINE);
            msg.dispatch();
        }

        PlugRequest request = null;
        
        // remove from request map
        synchronized(requestMap) {
            // Removing under the lock lets only the first callback for a connectable take its
            // request; a repeated callback finds nothing and only logs a warning.
            request = (PlugRequest)requestMap.remove(connectable);
        }
        
        if(request == null) {
            MessageLogEntry msg =
                    new MessageLogEntry(this, "disconnected",
                        "No registered request for " + connectable.getRemoteInfo(), Level.WARNING);
            msg.dispatch();
            return;
        }
        
        // The connectable is reset with initialize(null) whether or not it was connected, but a
        // destroyed connectable is skipped.
        try {
            // disconnect no matter if connectable was connected for not
            if(!connectable.isDestroyed()) 
                connectable.initialize(null);
        }
        catch(Exception e) {
            new RemoteException(this,
                "Failed to disconnect on connectable " + connectable.getRemoteInfo(), e); 
            // A failed reset completes the request with that failure rather than with ex.
            request.complete(e);
            return;
        }
        
        // ex is passed on unchanged as the outcome of the disconnect.
        request.complete(ex);
    }

    //-----------------------------------------------------

    protected void connected(Proxy proxy, Connectable connectable) {

        // Called by the subclass once startConnect has produced a proxy or given up with null.
        if (connectable == null)
            throw new NullPointerException("connectable");

        if(isDebug()) {
            MessageLogEntry msg =
                    new MessageLogEntry(this, "connected",
                        "Created proxy for " + connectable.getRemoteInfo(), Level.FINE);
            msg.dispatch();
        }

        PlugRequest request = null;
        
        // remove from request map
        synchronized(requestMap) {
            // As in disconnected, only the first callback for a connectable gets the request.
            request = (PlugRequest)requestMap.remove(connectable);
        }
        
        if(request == null) {
            MessageLogEntry msg =
                    new MessageLogEntry(this, "connected",
                        "No registered request for " + connectable.getRemoteInfo(), Level.WARNING);
            msg.dispatch();
            return;
        }
        

        // A null proxy completes the request with an error, and nothing is stored in proxyMap.
        if (proxy == null) {
            request.complete(new RemoteException(this,
                    "For unknown reason plug could not create proxy."));
            return;
        }

        // disconnect might happen during the creation of proxy
        if(!connectable.isDestroyed()) {
            
            // set-up connectable
            synchronized (proxyMap) {
                // Reached only when the connectable is not destroyed; a destroyed connectable
                // skips storing and initializing but still reaches the successful completion at
                // the end.
                proxyMap.put(connectable, proxy);
            }

            try{
                // If initialize throws, the proxy stays in proxyMap and the request completes with
                // a RemoteException that wraps the cause.
                connectable.initialize(proxy);
            }
            catch(Exception e) {
                RemoteException ex = new RemoteException(this,
                    "Failed to initialize connectable '" + connectable.getRemoteInfo() + "'.", e); 
                request.complete(ex);
                return;
            }
        }
        
        if(isDebug()) {
            MessageLogEntry msg =
                    new MessageLogEntry(this, "connected",
                    "Connectable initialized with proxy "+ connectable.getRemoteInfo(), Level.FINE);
            msg.dispatch();
        }
        
        request.complete();
    }

    //-----------------------------------------------------

    protected void connectFailed(Connectable connectable, Exception ex) {

        // Called by the subclass when proxy creation fails, and by internalConnect when
        // startConnect throws.
        if (connectable == null)
            throw new NullPointerException("connectable");

        if(isDebug()) {
            MessageLogEntry msg =
                    new MessageLogEntry(this, "connectionFailed",
                        "Proxy creation failed for " + connectable.getRemoteInfo(), Level.FINE);
            msg.dispatch();
        }

        PlugRequest request = null;
        
        // remove from request map
        synchronized(requestMap) {
            request = (PlugRequest)requestMap.remove(connectable);
        }
        
        if(request == null) {
            MessageLogEntry msg =
                    new MessageLogEntry(this, "connectionFailed",
                        "No registered request for " + connectable.getRemoteInfo(), Level.WARNING);
            msg.dispatch();
            return;
        }
        
        // The cause is wrapped with the connectable's remote info; the request completes with this
        // same exception whether or not the connectable is destroyed.
        RemoteException e = new RemoteException(this,
            "Failed to create proxy for connectable '" + connectable.getRemoteInfo() + "'.", ex); 
        if(connectable.isDestroyed()) {
            new ExceptionIgnorer(e);
        }
        
        request.complete(e);
    }
    
    //-----------------------------------------------------

    public void internalDisconnect(Connectable connectable)
            throws RemoteException {

    }

    /**
     * Follows the same pattern as internalConnect, but it expects the connectable to already be in
     * CONNECTABLE_DISCONNECTING state.
     */
    protected void internalDisconnect(PlugRequest request)
            throws RemoteException {

            if(isDestroyed()) {
                request.complete(new CommonException(this, "Plug is destroyed."));
                return;
            }

            Connectable c = request.getConnectable();

            if(c == null) {
                RemoteException e = new RemoteException(this,
                        "Connectable parameter is null");
                e.caughtIn(this, "internalConnect");
                throw e;
            }
            // disconnecting
            else if(c.getConnectionStatus() != Connectable.CONNECTABLE_DISCONNECTING) {
                // Any other status throws, and internalExecute turns that into completion of the
                // request.
                throw new RemoteException(this, "Connectable '" + c +
                    "' is not in CONNECTABLE_DISCONNECTING state.");
            }
            else if(requestMap.containsKey(c)) {
                // As in internalConnect, a connectable with a request already parked completes the
                // new one at once outside debug mode.
                if(isDebug()) {
                    RemoteException e = new RemoteException(this,
                            "Connectable " + c + 
                            " is already in process.");
                    e.caughtIn(this, "internalConnect");
                    throw e;
                }
                else {
                    request.complete();
                    return;
                }
            }
                        
            RemoteInfo ri = null;
            try {
                ri = DefaultDistributedRelationshipDirectory.getRelationshipDirectory()
                    .resolveAliases(c.getRemoteInfo());
            }
            catch(Exception e) {
                // A failure to resolve aliases completes the request with it instead of propagating
                // out of this method.
                request.complete(e);
                return;
            }

            if (ri == null) {
                RemoteException e =
                        new RemoteException(this, "Connectable has null RemoteInfo");
                e.caughtIn(this, "internalConnect");
                e.putValue("connectable", c);
                throw e;
            }

            if(isDebug()) {
                MessageLogEntry msg =
                        new MessageLogEntry(this, "internalDisconnect",
                            "Destroying connectable " + ri, Level.FINE);
                msg.dispatch();
            }

            if (!"DatabaseEngine".equals(ri.getName())) {
                
                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalDisconnect",
                                "Destroying database " + ri, Level.FINE);
                    msg.dispatch();
                }

            
                // removing from proxyMap
                Proxy proxy = null;
                synchronized (proxyMap) {
                    // The proxy leaves proxyMap before startDisconnect, so getProxy returns null
                    // for this connectable from here on; the proxy is null if connected never
                    // stored one, and it is passed on as is.
                    proxy = (Proxy) proxyMap.remove(c);
                }
                
                // put temporarly into the map
                synchronized(requestMap) {
                    // Parked before startDisconnect for the same reason as in internalConnect: the
                    // disconnected callback can only find the request through this map.
                    requestMap.put(c, request);
                }
                
                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalDisconnect",
                                "Destroy initiating for connectable " + ri, Level.FINE);
                    msg.dispatch();
                }

                try {
                    // process asynchronous    
                    startDisconnect(proxy, c, ri);
                }
                catch(Exception e) {
                    RemoteException rex =
                        new RemoteException(this, "Disconnected with error for connectable " + ri, e);
                    // An exception from startDisconnect is wrapped and passed to disconnected,
                    // which removes the parked request, resets the connectable and completes with
                    // the wrapped exception.
                    disconnected(c, rex);
                }
                
            } 
            else { 
                // no proxy for database

                c.initialize(null); 
                
                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalDisconnect",
                                "Destroyed connectable " + ri, Level.FINE);
                    msg.dispatch();
                }

                // The database path resets the connectable and completes in the same call, with
                // neither map touched.
                request.complete();
            }
            
    }

    //-----------------------------------------------------

    protected void resumeInternal() {}

    //-----------------------------------------------------

    protected void suspendInternal() {}

    //-----------------------------------------------------

    protected abstract String getDescription();

    //-----------------------------------------------------

    public ComponentDescriptor getComponentDescriptor() {
        // plugClass is static and filled on first use, so later descriptors of any instance reuse
        // the loaded class.
        if(descriptor==null)
            descriptor =
                    new ComponentDescriptor(getClass(), plugClass!=null ? plugClass : (plugClass =
                         classForName("velrano.pluggable.Plug")),
                         1, getDescription(), false, false, null);
        return(descriptor);
    }

    
    public void initialize(ComponentManager manager,
                            Object data,
                            ComponentDescriptor componentDescriptor)
         throws IllegalComponentStateException,
            ComponentInitializationException
    {
        setParent(manager);

        // Creating the database proxy here means a database connect before initialize would hand
        // the connectable null.
        database = createDatabaseProxy();

    }

    //-----------------------------------------------------

    public void internalExecute(PlugRequest r) {
        
        // Only checked when assertions are enabled; otherwise a null request fails at the first
        // method call on it.
        assert (r != null);
        
        // The destroyed check here completes the request before dispatch, so neither internal
        // method is entered.
        if(isDestroyed()) {
            r.complete(new CommonException(this, "Plug is destroyed."));
            return;
        }

        try {
            // A request with any other code does nothing. Exceptions thrown by either path complete
            // r with that exception.
            switch (r.getCode()) {
                case PlugRequest.CONNECT:
                    internalConnect(r);
                    return;
                case PlugRequest.DISCONNECT:
                    internalDisconnect(r);
                    return;
            }
        } catch (Exception e) {
            r.complete(e);
        }
    }

    //----------------------------------------------------------

    public Proxy getProxy(Connectable connectable) {
        // Read under the same lock that connected and internalDisconnect use when they write the
        // map.
        synchronized (proxyMap) {
            return (Proxy) proxyMap.get(connectable);
        }
    }

    //----------------------------------------------------------

    // STATIC
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
            // that keeps it as the cause, so getComponentDescriptor needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // STATIC
    static Class plugClass;
}

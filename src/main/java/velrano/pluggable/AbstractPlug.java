/*
 * Connects and disconnects connectables synchronously, so each call has finished its work or
 * thrown when it returns. internalConnect checks the connectable and resolves its aliases through
 * the distributed relationship directory. It then either gives the "DatabaseEngine" connectable
 * the database proxy made in initialize, or gets a proxy from the subclass's connect, records it
 * in proxyMap and initializes the connectable with it. internalDisconnect takes a non-database
 * connectable's proxy out of proxyMap and passes it to the subclass's disconnect, then resets the
 * connectable with initialize(null). In debug mode, connecting a connected connectable or
 * disconnecting one that is not connected throws; otherwise such calls do nothing.
 */
package velrano.pluggable;

import velrano.core.ComponentDescriptor;
import velrano.core.ComponentInitializationException;
import velrano.core.ComponentManager;
import velrano.core.IllegalComponentStateException;
import velrano.core.defaults.MessageLogEntry;
import velrano.models.Connectable;
import velrano.models.DefaultDistributedRelationshipDirectory;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * Plug which connects and disconnects connectables synchronously.
 * <p/>
 * Proxies are created by connect() and released by disconnect(). The database
 * connectable is served directly with the plug's database proxy.
 */
public abstract class AbstractPlug extends Plug {

    //-----------------------------------------------------

    private DatabaseProxy database;
    /**
     * Built on the first call to getComponentDescriptor and reused on later calls.
     */
    private ComponentDescriptor descriptor;
    /** proxy hash map */
    private HashMap proxyMap = new HashMap();

    //-----------------------------------------------------

    public AbstractPlug(String plugName) {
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

            // A null connectable throws whether or not debug mode is on.
            if(connectable == null) {
                RemoteException e = new RemoteException(this,
                        "Connectable parameter is null");
                e.caughtIn(this, "internalConnect");
                throw e;
            }
            // already connected
            else if(connectable.getConnectionStatus() == Connectable.CONNECTABLE_CONNECTED) {
                // Connecting again throws in debug mode and is silently ignored otherwise.
                if(isDebug()) {
                    RemoteException e = new RemoteException(this,
                            "Cannot connect connectable " + connectable +
                            " since it is already connected.");
                    e.caughtIn(this, "internalConnect");
                    throw e;
                }
                else
                    return;
            }
            
            // Aliases are resolved first, so the database name check and the subclass's connect
            // both see the resolved remote info.
            RemoteInfo ri = DefaultDistributedRelationshipDirectory.getRelationshipDirectory()
                .resolveAliases(connectable.getRemoteInfo());

            if (ri == null) {
                RemoteException e =
                        new RemoteException(this, "Connectable has null RemoteInfo");
                e.caughtIn(this, "internalConnect");
                e.putValue("connectable", connectable);
                throw e;
            }
            else if ("DatabaseEngine".equals(ri.getName())) { 
                // no proxy for database
                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalConnect", "Connecting database.", Level.FINE);
                    msg.dispatch();
                }
                
                // The database connectable takes the shared database proxy directly, and no
                // proxyMap entry is made for it.
                connectable.initialize(getDatabase());

                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalConnect", "Connected database.", Level.FINE);
                    msg.dispatch();
                }
            }
            else {
                
                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalConnect", "Creating proxy for "+ ri, Level.FINE);
                    msg.dispatch();
                }

                // The subclass must return a proxy or throw; a null return becomes a
                // RemoteException before anything is stored.
                Proxy proxy = connect(connectable, ri);

                if (proxy == null)
                    throw new RemoteException(this,
                            "For unknown reasson Plug could not produce proxy for " + ri);

                synchronized (proxyMap) {
                    // The entry is stored before initialize, so if initialize throws, proxyMap
                    // still holds the proxy.
                    proxyMap.put(connectable, proxy);
                }

                connectable.initialize(proxy);

                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalConnect", "Created proxy for "+ ri, Level.FINE);
                    msg.dispatch();
                }
            }

    }

    //-----------------------------------------------------

    protected abstract Proxy connect(Connectable c, RemoteInfo r) throws RemoteException;

    //-----------------------------------------------------

    public void internalDisconnect(Connectable connectable)
            throws RemoteException {

                
            // A null connectable throws whether or not debug mode is on.
            if(connectable == null) {
                RemoteException e = new RemoteException(this,
                        "Connectable parameter is null");
                e.caughtIn(this, "internalConnect");
                throw e;
            }
            // not connected
            else if(connectable.getConnectionStatus() != Connectable.CONNECTABLE_CONNECTED) {
                // Only a connected connectable is disconnected. For any other status the call
                // throws in debug mode and returns without effect otherwise.
                if(isDebug()) {
                    RemoteException e = new RemoteException(this,
                            "Cannot disconnect connectable " + connectable +
                            " since it is not connected.");
                    e.caughtIn(this, "internalConnect");
                    throw e;
                }
                else
                    return;
            }
                        
            // Resolved the same way as in internalConnect, so a connectable reaches the same
            // branch on disconnect as on connect.
            RemoteInfo ri = DefaultDistributedRelationshipDirectory.getRelationshipDirectory()
                .resolveAliases(connectable.getRemoteInfo());

            if (ri == null) {
                RemoteException e =
                        new RemoteException(this, "Connectable has null RemoteInfo");
                e.caughtIn(this, "internalConnect");
                e.putValue("connectable", connectable);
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

            
                Proxy proxy = null;
                synchronized (proxyMap) {
                    // The entry is removed, so proxyMap keeps no connectable after its disconnect.
                    proxy = (Proxy) proxyMap.remove(connectable);
                }
                
                // The proxy passed in is null when proxyMap had no entry for this connectable. If
                // disconnect throws, the reset below is skipped and the connectable keeps its old
                // state although its map entry is gone.
                disconnect(connectable, proxy, ri);

                if(isDebug()) {
                    MessageLogEntry msg =
                            new MessageLogEntry(this, "internalDisconnect",
                                "Destroyed connectable " + ri, Level.FINE);
                    msg.dispatch();
                }
                
            } 
            
            // Runs for both branches, so the database connectable is reset here too; the
            // non-database one is reset only after the subclass's disconnect has returned.
            connectable.initialize(null);
            
            if(isDebug()) {
                MessageLogEntry msg =
                        new MessageLogEntry(this, "internalDisconnect",
                            "Destroyed connectable " + ri, Level.FINE);
                msg.dispatch();
            }
    }

    //-----------------------------------------------------

    protected abstract void disconnect(Connectable c, Proxy p, RemoteInfo r) 
                throws RemoteException;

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

package velrano.models;

import velrano.core.AssertionFailed;
import velrano.core.Node;
import velrano.core.PolicyList;
import velrano.core.QoSProvider;
import velrano.core.UnableToInstallComponentException;
import velrano.core.defaults.MessageLogEntry;
import velrano.datatypes.TypelessProperty;
import velrano.engine.Database;
import velrano.engine.Request;
import velrano.engine.RequestException;
import velrano.engine.RequestInterceptor;
import velrano.engine.SimpleRequest;
import velrano.framework.ApplicationContext;
import velrano.framework.NodeContextLifecycleSupport;
import velrano.framework.ReportEvent;
import velrano.framework.ReportEventSource;
import velrano.framework.ReportListener;
import velrano.models.meta.VelranoNameParser;
import velrano.pluggable.PlugException;
import velrano.pluggable.Proxy;
import velrano.pluggable.RemoteException;
import velrano.pluggable.RemoteInfo;

import com.cosylab.util.CommonException;
import com.cosylab.util.ObjectList;

import java.beans.Beans;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Group of properties resolved from a single remote info, connected and
 * disconnected as a whole.
 */

public class PropertyGroup
    extends
        NodeContextLifecycleSupport implements Family, PropertyCollection,
        Connectable, ReportEventSource, QoSProvider, RequestInterceptor
{

    public final static short CONNECTABLE_UNDEFINED = 100;

    /**
     * Used to store reference to parsed remoteInfo.  
     */
    private RemoteInfo remoteInfo;

    // commands
    private String[] commands;

    // list of properties
    private Map properties = new HashMap();

    /**
     * Holds the child properties whose link is currently established. It is created in
     * setRemoteInfo only after the properties are added, and stays null if no names were resolved.
     */
    private Set connectedProperties;

    // naming type
    private Name type;

    // factory to be used to generate property instances
    private PropertyFactory factory;

    // my parent
    private ApplicationContext parent;

    private ObjectList connectionL = new ObjectList(ConnectionListener.class);
    private ObjectList linkL = new ObjectList(LinkListener.class);
    private ObjectList reportL = new ObjectList(ReportListener.class);

    private short connectionStatus = CONNECTABLE_INITIAL;

    private boolean isDestroyed = false;

    // reset whenever the remote info changes
    private ConnectableIdentifierImpl id = null;

    /**
     * The single listener shared by all child properties; it turns their link events into the
     * group's status.
     */
    private PropertyListener listener = new PropertyListener();

    /**
     * Creates a non-initalized <code>PropertyGroup</code>.
     */
    public PropertyGroup(ApplicationContext parent) {
        super(parent, "PropertyGroup", "PropGr", (short) 2);

        this.parent = parent;

        try {
            // The constructor fails with AssertionFailed if no property factory can be installed,
            // so a group without a factory cannot be created.
            factory = DefaultPropertyFactoryService.getPropertyFactoryService().getPropertyFactory(parent,
                this, 1);
        } catch (UnableToInstallComponentException e) {
            AssertionFailed af = new AssertionFailed(this, "Failed to initialize PropertyFactory.", e);
            af.putValue("parent", parent.toString());
            throw af;
        }
    }

    public void addReportListener(ReportListener rl) {
        reportL.add(rl);
    }

    public ReportListener[] getReportListeners() {
        return (ReportListener[]) reportL.toArray();
    }

    public void removeReportListener(ReportListener rl) {
        reportL.remove(rl);
    }

    public void addConnectionListener(ConnectionListener l) {
        connectionL.add(l);
    }

    public synchronized void asyncConnect() throws velrano.pluggable.PlugException, AssertionFailed {

        // peek ensures we are in correctly state
        if (connectionStatus != CONNECTABLE_READY) {
            AssertionFailed af = new AssertionFailed(this, "Object '" + getIdentifier().getName()
                + "' is in state '" + getConnectionStatusString() + "' instead of CONNECTABLE_READY");
            af.caughtIn(this, "asyncConnect");
            af.putValue("connectionStatus", new Short(connectionStatus));
            af.putValue("remoteInfo", remoteInfo);
            throw af;
        }

        // signal connecting
        reportConnectionStatus(CONNECTABLE_CONNECTING, null);

        // connect
        if (propertiesCount() == 0) {
            // signal all connectable (and I myself) initialized (there is nothing to be initialized)
            reportConnectionStatus(CONNECTABLE_CONNECTED, null);
        } else {
            HashSet done = new HashSet();

            for (PropertyIterator it = propertyIterator(); it.hasNext();) {
                Node p = it.nextProperty();

                // walk up to the nearest connectable ancestor (the leaf connection)
                while (p != null) {
                    if (p instanceof Connectable) {
                        break;
                    } else {
                        p = p.getParent();
                    }
                }

                if (p instanceof Connectable) {
                    // check if already processed, to solve option where parent is leaf connection
                    if (!done.contains(p)) {
                        // mark as done
                        done.add(p);

                        //may throw exception!
                        ((Connectable) p).asyncConnect();
                    }
                }
            }
        }
    }

    public void connect() throws PlugException, AssertionFailed {
        // peek ensures we are in correctly state
        if (connectionStatus != CONNECTABLE_READY) {
            AssertionFailed af = new AssertionFailed(this, "Object '" + getIdentifier().getName()
                + "' is in state '" + getConnectionStatusString() + "' instead of CONNECTABLE_READY");
            af.caughtIn(this, "connect");
            af.putValue("connectionStatus", new Short(connectionStatus));
            af.putValue("remoteInfo", remoteInfo);
            throw af;
        }

        // signal connecting
        reportConnectionStatus(CONNECTABLE_CONNECTING, null);

        // connect
        if (propertiesCount() == 0)
            // no child link event will arrive, there is nothing to be connected
            reportConnectionStatus(CONNECTABLE_CONNECTED, null);

        HashSet done = new HashSet();

        for (PropertyIterator it = propertyIterator(); it.hasNext();) {
            Node p = it.nextProperty();

            // walk up to the nearest connectable ancestor (the leaf connection)
            while (p != null) {
                if (p instanceof Connectable) {
                    break;
                } else {
                    p = p.getParent();
                }
            }

            if (p instanceof Connectable) {
                // check if already processed, to solve option where parent is leaf connection
                if (!done.contains(p)) {
                    // mark as done
                    done.add(p);

                    //may throw exception!
                    ((Connectable) p).connect();
                }
            }
        }
    }

    public void disconnect() {

        // peek ensures we are in correctly state
        if (connectionStatus != CONNECTABLE_CONNECTED) {
            AssertionFailed af = new AssertionFailed(this, "Object '" + getIdentifier().getName()
                + "' is in state '" + getConnectionStatusString() + "' instead of CONNECTABLE_READY");
            af.caughtIn(this, "disconnect");
            af.putValue("connectionStatus", new Short(connectionStatus));
            af.putValue("remoteInfo", remoteInfo);
            throw af;
        }

        // signal disconnecting 
        reportConnectionStatus(CONNECTABLE_DISCONNECTING, null);

        if (propertiesCount() == 0)
            // no child link event will arrive, so no child is linked any more
            reportConnectionStatus(CONNECTABLE_CONNECTION_LOST, null);

        HashSet done = new HashSet();

        for (PropertyIterator it = propertyIterator(); it.hasNext();) {
            Node p = it.nextProperty();

            // walk up to the nearest connectable ancestor (the leaf connection)
            while (p != null) {
                if (p instanceof Connectable) {
                    break;
                } else {
                    p = p.getParent();
                }
            }

            if (p instanceof Connectable) {
                // check if already processed
                if (!done.contains(p)) {
                    // mark as done
                    done.add(p);

                    //may throw exception!
                    ((Connectable) p).disconnect();
                }
            }
        }
    }

    public short getConnectionStatus() {
        return connectionStatus;
    }

    public RemoteInfo getRemoteInfo() {
        return remoteInfo;
    }

    public void removeConnectionListener(ConnectionListener l) {
        connectionL.remove(l);
    }

    public void reportConnectionStatus(short connectionStatus, Exception ex) {

        // store the new status
        this.connectionStatus = connectionStatus;

        ConnectableUtilities.reportConnectionStatus(this, (ConnectionListener[]) connectionL.toArray(),
            (LinkListener[]) linkL.toArray(), connectionStatus, ex, true);
    }

    private void reportLinkStatus(short connectionStatus, LinkEvent event) {

        // Child link events are forwarded to this group's link listeners with the child property
        // kept as the event source.
        ConnectableUtilities.reportLinkStatus((Linkable) event.getSource(), (LinkListener[]) linkL.toArray(),
            connectionStatus, false);
    }

    /**
     * Sets the remote info and creates the child properties.
     */
    public void setRemoteInfo(RemoteInfo rinfo) throws IllegalArgumentException, PlugException {

        // IllegalStateException check for status is not enforced in dt mode 
        if (!java.beans.Beans.isDesignTime()) {

            // check for null
            if (rinfo == null)
                throw new NullPointerException("rinfo");

            // check for state, some are not allowed while changing remote info
            if (connectionStatus == CONNECTABLE_CONNECTED || connectionStatus == CONNECTABLE_CONNECTING
                || connectionStatus == CONNECTABLE_DISCONNECTING)
                throw new IllegalStateException("Cannot change 'remoteInfo' when in '"
                    + ConnectableUtilities.getConnectionStatusString(connectionStatus)
                    + "' state, disconnect first.");
        }

        // check for destroy
        if (isDestroyed) {
            AssertionFailed af = new AssertionFailed(this, "Cannot set new remote info since the abean '"
                + getIdentifier().getName() + "' has already been destroyed.");
            af.caughtIn(this, "setRemoteInfo");
            throw af;
        }

        // reset id, we need a new one				
        id = null;
        // the commands and properties of the previous remote info no longer apply
        commands = null;
        for (Iterator it = properties.values().iterator(); it.hasNext();)
            ((TypelessProperty) it.next()).removeLinkListener(listener);
        properties.clear();

        // independently back to initial state - even no remote info available
        if (remoteInfo != null)
            reportConnectionStatus(CONNECTABLE_INITIAL, null);

        // initializing
        try {
            this.lifecycleSupport.fireInitializing();
        } catch (CommonException e) {
            throw new IllegalStateException(e.getMessage());
        }

        // Must be assigned before the properties are created, because addProperty builds each
        // child's remote info from this field.
        this.remoteInfo = rinfo;

        // create properties
        try {

            // parse name
            type = DefaultDistributedRelationshipDirectory.getRelationshipDirectory().resolveType(rinfo);

            // get (non-static) names array
            String[] names = null;
            // Names from the resolved type are preferred; the remote info itself is consulted only
            // when there is no type or the type yields no names.
            if (type != null)
                names = PropertyGroupUtilities.getPropertyNames(type);
            if (names == null)
                names = PropertyGroupUtilities.getPropertyNames(rinfo);

            // create properties
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    try {
                        addProperty(names[i]);
                    } catch (velrano.models.meta.InstantiationException ie) {
                        AssertionFailed af = new AssertionFailed(this, "Failed to instantiate child property '"
                            + names[i] + "'.", ie);
                        af.putValue("remoteInfo", rinfo);
                        af.putValue("propertyName", names[i]);
                        throw af;
                    }
                }
                // Sized to the number of names; linkEstablished compares its size with the
                // property map.
                connectedProperties = new HashSet(names.length);
            }
        } catch (NamingException ne) {
            AssertionFailed af = new AssertionFailed(this,
                "Failed to resolve children for PropertyGroup RI '" + remoteInfo + "'.", ne);
            // By this point remoteInfo already holds rinfo.
            af.putValue("remoteInfo", remoteInfo.toString());
            throw af;
        }

        // become ready if possible
        checkConnectableReady();

        // done initializing
        try {
            this.lifecycleSupport.fireInitialized();
        } catch (CommonException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void syncConnect() throws PlugException, AssertionFailed {
        // Synchronous connect is the same as connect.
        this.connect();
    }

    public void addLinkListener(LinkListener l) {
        linkL.add(l);
    }

    public void initialize(Proxy proxy) throws RemoteException {
    }

    public synchronized boolean isLinked() {
        // An empty group counts as linked; otherwise every property must be linked.
        for (PropertyIterator it = propertyIterator(); it.hasNext();)
            if (!it.nextProperty().isLinked())
                return false;

        return true;
    }

    public synchronized boolean isSuspended() {
        // An empty group counts as suspended; otherwise every property must be suspended.
        for (PropertyIterator it = propertyIterator(); it.hasNext();)
            if (!it.nextProperty().isSuspended())
                return false;

        return true;
    }

    public synchronized void refresh() {
        for (PropertyIterator it = propertyIterator(); it.hasNext();)
            it.nextProperty().refresh();
    }

    public void removeLinkListener(LinkListener l) {
        linkL.remove(l);
    }

    public void resume() throws RemoteException {
        // The first RemoteException stops the loop, leaving the remaining properties unresumed.
        for (PropertyIterator it = propertyIterator(); it.hasNext();)
            it.nextProperty().resume();
    }

    public void suspend() throws RemoteException {
        // The first RemoteException stops the loop, leaving the remaining properties unsuspended.
        for (PropertyIterator it = propertyIterator(); it.hasNext();)
            it.nextProperty().suspend();
    }

    //
    // PROPERTY COLLECTION METHODS
    //

    public synchronized int propertiesCount() {
        return properties.size();
    }

    public synchronized boolean contains(TypelessProperty o) {
        return properties.containsValue(o);
    }

    public synchronized PropertyIterator propertyIterator() {
        // Only creating the iterator is synchronized. Iterating while properties are added makes
        // the HashMap iterator fail.
        return new PropertyIteratorImpl(properties.values().iterator());
    }

    /**
     * Thread safe.
     * Total number of properties might change concurrently.
     */
    public synchronized TypelessProperty[] toPropertyArray() {
        TypelessProperty[] pr = new TypelessProperty[properties.size()];
        properties.values().toArray(pr);
        return pr;
    }

    /**
     * Returns an array containing all of the properties in this collection; the runtime type of the array is that of the specified array.
     *
     * If the collection fits in the specified array, it is returned therein. Otherwise, a new array is allocated with the runtime type of the specified array and the size of this collection.
     *
     * If this collection fits in the specified array with room to spare (i.e., the array has more properties than this collection), the property in the array immediately following the end of the collection is set to null. (This is useful in determining the length of this collection only if the caller knows that this collection does not contain any null elements.)
     *
     * @param a the array into which the elements of this set are to be stored, if it is big enough; otherwise, a new array of the same runtime type is allocated for this purpose.
     * @return an array containing the elements of this set.
     *
     * @throws ArrayStoreException the runtime type of the specified array is not a supertype of the runtime type of every element in this set.
     * @throws NullPointerException if the specified array is null.
     */
    public TypelessProperty[] toPropertyArray(TypelessProperty[] a) {
        // Not synchronized, unlike the no-argument variant.
        return (TypelessProperty[]) properties.values().toArray(a);
    }

    public synchronized boolean containsAll(PropertyCollection c) {
        PropertyIterator it = c.propertyIterator();
        // An empty collection is always contained. Properties are matched by equality of the map's
        // values.
        while (it.hasNext())
            if (!properties.values().contains(it.next()))
                return false;

        return true;
    }

    /**
     * The name is normalized before the lookup.
     */
    public boolean contains(String name) {
        return properties.containsKey(normalizeName(name));
    }

    /**
     * The name is normalized before the lookup.
     */
    public TypelessProperty get(String name) {
        return (TypelessProperty) properties.get(normalizeName(name));
    }

    public Class[] getSupportedPolicies() {
        return null;
    }

    public PolicyList installPolicies(PolicyList policies) {
        return null;
    }

    public void refreshHierarchicalPolicies() {
    }

    private synchronized void checkConnectableReady() throws IllegalArgumentException {

        // if I am already destroyed I cannot become ready
        if (isDestroyed) {
            // Thrown as IllegalStateException although only IllegalArgumentException is declared.
            throw new IllegalStateException("Abean '" + getIdentifier().getName()
                + "' has already been destroyed.");
        }

        // READY is reported only with a remote info, a parent and outside design time. Otherwise
        // the status stays as it was, and connect then fails its READY precondition.
        if (remoteInfo != null && getParent() != null && !Beans.isDesignTime()) {
            refreshHierarchicalPolicies();
            reportConnectionStatus(CONNECTABLE_READY, null);
        }
    }

    public String getConnectionStatusString() {
        return ConnectableUtilities.getConnectionStatusString(connectionStatus);
    }

    public Name getGroupType() {
        return type;
    }

    class PropertyListener implements ConnectionListener, LinkListener {
        public void linkEstablished(LinkEvent e) {
            reportLinkStatus(CONNECTABLE_CONNECTED, e);

            // Guards the count against concurrent link events. The set holds each source once, so
            // a repeated link event for the same property does not advance the count. The group
            // reports CONNECTED only when every child property has linked.
            synchronized (connectedProperties) {
                connectedProperties.add(e.getSource());
                if (properties.size() == connectedProperties.size()) {
                    reportConnectionStatus(CONNECTABLE_CONNECTED, null);
                }
            }
        }

        public void linkLost(LinkEvent e) {
            reportLinkStatus(CONNECTABLE_CONNECTION_LOST, e);

            synchronized (connectedProperties) {
                // The group reports CONNECTION_LOST only once no child property is still linked; a
                // partial loss changes only the forwarded link status.
                connectedProperties.remove(e.getSource());
                if (connectedProperties.size() == 0) {
                    reportConnectionStatus(CONNECTABLE_CONNECTION_LOST, null);
                }
            }
        }

        public void connectableInitialState(ConnectionEvent e) {
        }

        public void connectableConnecting(ConnectionEvent e) {
        }

        public void connectableReady(ConnectionEvent e) {
        }

        public void connectableConnectionFailed(ConnectionEvent e) {
        }

        public void linkableSuspended(LinkEvent e) {
        }

        public void linkableResumed(LinkEvent e) {
        }

        public void connectableDisconnecting(ConnectionEvent e) {
        }

        public void connectableDestroyed(ConnectionEvent e) {
        }
    }

    /**
     * Adds property with name.
     */
    private void addProperty(String name) throws velrano.models.meta.InstantiationException, PlugException {
        RemoteInfo ri = remoteInfo;

        // names may be hierarchical
        String[] s = VelranoNameParser.splitNameString(name);
        for (int i = 0; i < s.length; i++) {
            // Each segment of a hierarchical name descends one level below the group's remote
            // info, while the map key remains the full unsplit name.
            ri = ri.createHierarchy(s[i]);
        }

        TypelessProperty pr = factory.getProperty(ri);
        properties.put(name, pr);

        // add myself as listener
        pr.addLinkListener(listener);
    }

    public synchronized String[] getPropertyNames() {
        String[] s = new String[properties.size()];
        properties.keySet().toArray(s);
        return s;
    }

    /**
     * Strips the remote info prefix from names starting with "velrano-".
     */
    private String normalizeName(String name) {
        // Names starting with "velrano-" are taken to begin with the remote info's string form plus
        // one separator character, and that whole prefix is cut off. For example, with a
        // 20-character remote info string, the key is the name from index 21 onward. A null name,
        // or a prefixed name while no remote info is set, throws NullPointerException.
        return (name.startsWith("velrano-") ? name.substring(remoteInfo.toString().length() + 1) : name);
    }

    /**
     * Returns the database of the enclosing application context, or null.
     */
    public Database getDatabase() {
        if (getParent() == null)
            return null;

        Node n = getParent();
        // Walks up to the nearest ApplicationContext ancestor; without one there is no database.
        while (n != null && !(n instanceof ApplicationContext))
            n = n.getParent();

        if (n == null)
            return null;
        else {
            return ((ApplicationContext) n).getDatabase();
        }
    }

    //
    // REQUEST INTERCEPTOR METHODS
    //

    /**
     * No security check in this implementation.
     */
    public void checkRequestAfterSubmittal(Request req) {
    }

    /**
     * No security check in this implementation.
     */
    public void checkRequestBeforeSubmittal(Request req) {
    }

    /**
     * Basic check for request.
     * Checks for exception during remote execution, should be null.
     * Also checks for timeout, should be non-positive.
     * Finally checks the last response for an error and its completion type.
     */
    public void checkRequestForErrors(Request r, boolean throwException) throws RequestException {
        // Each check runs on its own. With throwException false every failing check is reported,
        // and with true the first failure is reported and then thrown.
        assert r != null;

        // check for runtime exception
        if (r.getError() != null) {
            String target = "multiple targets";
            if (r instanceof SimpleRequest)
                target = ((SimpleRequest) r).getTarget().toString();

            RequestException ex = new RequestException(this, "Velrano Engine request completes with an exception.", r, r.getError());
            ex.putValue("r.getLastResponse()", r.getLastResponse());

            ReportEvent re = new ReportEvent(this, "Exception was thrown during remote call execution to target '" + target + "'.");
            re.setException(ex);
            re.dispatch();

            if (throwException)
                throw ex;
        }

        // check for timeout
        if (r.getTimeout() > 0) {
            String target = "multiple targets";
            if (r instanceof SimpleRequest)
                target = ((SimpleRequest) r).getTarget().toString();

            RequestException ex = new RequestException(this, "Velrano Engine request completes with a timeout, completion took " + r.getRequestInterval() + " ms.", r);
            ex.putValue("r.getTimeout()", new Long(r.getTimeout()));
            ex.putValue("r.getRequestInterval()", new Long(r.getRequestInterval()));
            ex.putValue("r.getTimeoutDelta()", new Long(r.getTimeoutDelta()));

            ReportEvent re = new ReportEvent(this, "Timeout occured while waiting for remote response for '" + target + "'.");
            re.setException(ex);
            re.dispatch();

            if (throwException)
                throw ex;
        }

        // check for response error
        if (r.getLastResponse() != null && r.getLastResponse().getError() != null) {
            String target = "multiple targets";
            if (r instanceof SimpleRequest)
                target = ((SimpleRequest) r).getTarget().toString();

            // This response error is logged as a warning whether or not it is thrown.
            MessageLogEntry re = new MessageLogEntry(this, "The request was submitted successfully, but the response indicates an error for target '" + target + "'.", r.getLastResponse().getError(), Level.WARNING);
            re.dispatch();

            if (throwException) {
                RequestException ex = new RequestException(this, "Velrano Engine response for request completes with an exception.", r, r.getLastResponse().getError());
                ex.putValue("r.getLastResponse()", r.getLastResponse());
                ex.putValue("r", r);
                throw ex;
            }
        }

        // check error completion type
        if (r.getLastResponse() != null && r.getLastResponse().getType() != 0) {
            String target = "multiple targets";
            if (r instanceof SimpleRequest)
                target = ((SimpleRequest) r).getTarget().toString();

            ReportEvent re = new ReportEvent(this, "Response for '" + target + "' completes with error completion type: " + r.getLastResponse().getType() + ", code: " + r.getLastResponse().getCode());
            re.dispatch();
        }
    }

    /**
     * Returns commands for property group.
     */
    public String[] getCommandNames() throws NamingException {
        // The names are cached after the first lookup that returns non-null; a null result is
        // looked up again on the next call.
        if (commands == null) {
            if (type != null)
                commands = PropertyGroupUtilities.getPropertyGroupCommandNames(type);
            else
                commands = PropertyGroupUtilities.getPropertyGroupCommandNames(getRemoteInfo());
        }

        return commands;
    }

    /**
     * Group execute command.
     * Wait duration is set to 1000 ms.
     *
     * If error is thrown during waiting or execution,
     * a remote exception is thrown.
     */
    public void executeCommand(String name) throws RemoteException {
        // Waits up to 1000 ms for the command to complete.
        PropertyGroupUtilities.executeCommand(this, name, 1000L);
    }

    public void available(boolean linked) {
    }

    /**
     * Removes this group from its parent.
     */
    private void removeParent() {
        if (parent != null) {
            try {
                parent.remove(this);
            } catch (Exception e) {
                // The failure is only recorded in an AssertionFailed that is not thrown, so
                // destroy carries on.
                AssertionFailed af = new AssertionFailed(this, "Failed to remove property group '"
                    + getIdentifier().getQualifiedLongName() + "' from parent '"
                    + parent.getIdentifier().getQualifiedLongName() + "'.", e);
                af.caughtIn(this, "removeParent");
                af.putValue("parent", parent);
                // continue to destroy
            } finally {
                // Cleared even when removal fails, so the group never refers to its old parent
                // again.
                parent = null;
            }
        }
    }

    public void destroy() {
        isDestroyed = true;

        // remove property link listeners
        for (Iterator it = properties.values().iterator(); it.hasNext();) {
            TypelessProperty p = (TypelessProperty) it.next();
            p.removeLinkListener(listener);
        }

        super.destroy();

        removeParent();

        factory = null;
        commands = null;
        if (connectedProperties != null) {
            connectedProperties.clear();
        }
        connectedProperties = null;
        connectionL.clear();
        connectionL = null;
        linkL.clear();
        linkL = null;
        listener = null;
        properties.clear();
        // After this the collections and listener lists are null, so the group can neither be used
        // nor destroyed a second time.
        properties = null;
        remoteInfo = null;
        reportL.clear();
        reportL = null;
        type = null;
    }

    class PropertyIteratorImpl implements PropertyIterator {
        Iterator it;

        public PropertyIteratorImpl(Iterator it) {
            this.it = it;
        }

        public boolean hasNext() {
            return it.hasNext();
        }

        public Object next() {
            return it.next();
        }

        public TypelessProperty nextProperty() {
            return (TypelessProperty) it.next();
        }

        public void remove() {
            // Removes the entry from the group's property map itself, not just from the view.
            it.remove();
        }
    }
}

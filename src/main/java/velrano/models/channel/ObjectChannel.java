/*
 * Exposes one remote channel whose value is an arbitrary Object, with no characteristics read.
 * Reads and writes, synchronous or returned as a Request, go to the untyped DynamicValueUtilities
 * methods. Each call passes the physical remote info, the inherited remote field, the default
 * timeout and the channel itself. The single data view is ObjectAccess, answered by the channel
 * itself.
 */
package velrano.models.channel;

import velrano.core.InitializationException;
import velrano.datatypes.VelranoDataExchangeException;
import velrano.datatypes.DynamicValueUtilities;
import velrano.datatypes.ObjectProperty;
import velrano.engine.Request;
import velrano.engine.ResponseType;
import velrano.models.Family;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.DataAccess;
import com.cosylab.datatypes.DataExchangeException;
import com.cosylab.datatypes.IllegalViewException;

public class ObjectChannel extends Channel implements ObjectProperty {

	public ObjectChannel(Family parent, RemoteInfo info) throws InitializationException
	{
		super(parent, info, ResponseType.OBJECT);
	}
	
	/**
	 * Default constructor.
	 */
	public ObjectChannel()
	{
		super(ResponseType.OBJECT);
	}

    /**
     * @see com.cosylab.datatypes.DataExchanger#getDefaultDataAccess()
     */
    public DataAccess getDefaultDataAccess()
    {
        return this;
    }
    
    /**
     * @see com.cosylab.datatypes.DataExchanger#getAccessTypes()
     */
    private static final Class[] accessTypes = { (ObjectChannel.objectAccessClass == null) ? (ObjectChannel.objectAccessClass = classForName("com.cosylab.datatypes.ObjectAccess")) : ObjectChannel.objectAccessClass };  
    public Class[] getAccessTypes()
    {
        return accessTypes;
    }

    /**
     * @see com.cosylab.datatypes.DataExchanger#getDataAccess(java.lang.Class)
     */
    static Class objectAccessClass;
    public DataAccess getDataAccess(Class type) throws IllegalViewException
    {
        // This is an assignability check rather than an identity check, so ObjectAccess or any of
        // its supertypes is accepted. A null type throws NullPointerException here instead of
        // IllegalViewException.
        if (type.isAssignableFrom(
					( objectAccessClass == null ) ? ( objectAccessClass = classForName("com.cosylab.datatypes.ObjectAccess") ) : objectAccessClass) )
            return this;

  		throw new IllegalViewException(this, "DataAcess " + type.getName() + " not supported");
    }

    /**
     * @see com.cosylab.datatypes.DataExchanger#getDataType()
     */
    static Class objectClass;
    public Class getDataType()
    {
        // Resolves java.lang.Object by name on the first call and caches it; the result equals
        // Object.class.
        return objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
    }

    /* (non-Javadoc)
     * @see velrano.models.channel.Channel#getLatestReceivedValue()
     */
	public Object getLatestReceivedValue()
	{
		// No type check is made: whatever was last stored, or null, is returned as it is.
		return getLatestReceivedValueAsObject();
	}

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getValue()
	 */
	public Object getValue() throws DataExchangeException {
		return DynamicValueUtilities.getDynamicValue(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
				this);
	}

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#setValue()
	 */
	public void setValue(Object value) throws DataExchangeException,
			IllegalArgumentException {
		DynamicValueUtilities.setDynamicValue(getPhysicalRemoteInfo(), remote,
				getDefaultTimeout(), this, this, value);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.DataImportable#getAsynchronous()
	 */
	public Request getAsynchronous() throws VelranoDataExchangeException {
		return DynamicValueUtilities.getDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				ResponseType.OBJECT);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.ObjectProperty#setAsynchronous()
	 */
	public Request setAsynchronous(Object value) throws VelranoDataExchangeException {
		return DynamicValueUtilities.setDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				value);
	}

	/**
	 * Resolves a class by name; a missing class is rethrown as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try {
			// Rethrows a missing class as NoClassDefFoundError with the cause kept; this also runs
			// during static initialization for accessTypes.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}

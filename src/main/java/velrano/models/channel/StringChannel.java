/*
 * Exposes one remote channel as a String property. Synchronous reads and writes, and asynchronous
 * ones returned as Request objects, go to DynamicValueUtilities with the physical remote info, the
 * inherited remote field, the default timeout and the channel itself. No characteristics are read.
 * The only data view is StringAccess, which the channel serves itself, and getDataType reports
 * String.
 */
package velrano.models.channel;

import velrano.core.InitializationException;
import velrano.datatypes.VelranoDataExchangeException;
import velrano.datatypes.DynamicValueUtilities;
import velrano.datatypes.StringProperty;
import velrano.engine.Request;
import velrano.engine.ResponseType;
import velrano.models.Family;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.DataAccess;
import com.cosylab.datatypes.DataExchangeException;
import com.cosylab.datatypes.IllegalViewException;

public class StringChannel extends Channel implements StringProperty {
	
    public StringChannel()
    {
    	// Both constructors use ResponseType.STRING, the same type getAsynchronous requests.
    	super(ResponseType.STRING);
    }

	public StringChannel(Family parent, RemoteInfo info) throws InitializationException
	{
		super(parent, info, ResponseType.STRING);
	}

	/* (non-Javadoc)
     * @see velrano.models.channel.Channel#getLatestReceivedValue()
     */
    public String getLatestReceivedValue()
    {
		Object value = getLatestReceivedValueAsObject();
		// Null is passed through when nothing has been received.
		if (value == null) return null;
		// Only a String is returned. Any other stored type, such as a number, raises
		// ClassCastException naming the channel and the actual class; there is no toString
		// conversion.
		if (value instanceof String)
			return (String)value;
		else
			throw new ClassCastException("Channel '" + getUniqueName() + "' can not cast last received value form '" + value.getClass().getName() + "' to String.");
    }

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getValue()
	 */
	public String getValue() throws DataExchangeException {
		return DynamicValueUtilities.getStringDynamicValue(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this, this);
	}

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#setValue()
	 */
	public void setValue(String value) throws DataExchangeException {
		DynamicValueUtilities.setStringDynamicValue(getPhysicalRemoteInfo(),
				remote, getDefaultTimeout(), this, this, value);
	}

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getAccessTypes()
	 */
	static Class stringAccessClass;
	/**
	 * Builds a new one-element array on each call. stringAccessClass, declared just above, is a
	 * static cache shared with getDataAccess and filled by the first call to either method.
	 */
	public Class[] getAccessTypes() {
		return new Class[] { (stringAccessClass == null) ? (stringAccessClass = classForName("com.cosylab.datatypes.StringAccess")) : stringAccessClass };
	}

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getDataAccess(java.lang.Class)
	 */
	public DataAccess getDataAccess(Class type) throws IllegalViewException {
		// Identity match only: StringAccess gets the channel itself. Anything else, null included,
		// gets IllegalViewException with the requested class stored under "type".
		if (type == ((stringAccessClass == null) ? (stringAccessClass = classForName("com.cosylab.datatypes.StringAccess")) : stringAccessClass) )
			return this;
		else
		{
			IllegalViewException ive = new IllegalViewException(this, "Requested data access is not supported.");
			ive.putValue("type", type);
			throw ive; 			
		}
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.DataExchanger#getDefaultDataAccess()
	 */
	public DataAccess getDefaultDataAccess() {
		return this;
	}

    /* (non-Javadoc)
     * @see velrano.datatypes.DataExchanger#getDataType()
     */
	static Class stringClass;
    public Class getDataType()
    {
        // Resolved by name on the first call and cached; the result equals String.class.
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

	/* (non-Javadoc)
	 * @see velrano.datatypes.DataImportable#getAsynchronous()
	 */
	public Request getAsynchronous() throws VelranoDataExchangeException {
		return DynamicValueUtilities.getDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				ResponseType.STRING);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.StringProperty#setAsynchronous(java.lang.String)
	 */
	public Request setAsynchronous(String value) throws VelranoDataExchangeException {
		// String-specific asynchronous write; the matching read is the generic helper with
		// ResponseType.STRING.
		return DynamicValueUtilities.setStringDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				value);
	}

	/**
	 * Resolves a class by name; a missing class is rethrown as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try {
			// Rethrows a missing class as an unchecked NoClassDefFoundError with the cause kept,
			// so the lazy caches need no try block.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}

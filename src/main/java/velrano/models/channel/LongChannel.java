/*
 * Exposes one remote channel as a long-valued property. Reads and writes, synchronous or returned
 * as a Request, go to DynamicValueUtilities, and the maximum, minimum, units and format
 * characteristics go to CharacteristicContextUtilities. Each call passes the physical remote info,
 * the inherited remote field, the default timeout and the channel itself. getDataAccess serves the
 * channel itself as the long view or a lazily built number view, and getAccessTypes lists those
 * two types.
 */
package velrano.models.channel;

import velrano.core.InitializationException;
import velrano.datatypes.VelranoDataExchangeException;
import velrano.datatypes.CharacteristicContextUtilities;
import velrano.datatypes.DynamicValueUtilities;
import velrano.datatypes.LongProperty;
import velrano.datatypes.NumberAccessUtilities;
import velrano.engine.Request;
import velrano.engine.ResponseType;
import velrano.models.Family;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.DataAccess;
import com.cosylab.datatypes.DataExchangeException;
import com.cosylab.datatypes.IllegalViewException;
import com.cosylab.datatypes.NumberAccess;

public class LongChannel extends Channel implements LongProperty {
	
	/**
	 * Number view built by the first NumberAccess request in getDataAccess and reused afterwards;
	 * null until then.
	 */
	private NumberAccess numberAccess = null;

    public LongChannel() {
    	// Both constructors tag the channel with ResponseType.LONG, the same type getAsynchronous
    	// requests.
    	super(ResponseType.LONG);
    }
    
	public LongChannel(Family parent, RemoteInfo info) throws InitializationException
	{
		super(parent, info, ResponseType.LONG);
	}

    /* (non-Javadoc)
     * @see velrano.models.channel.Channel#getLatestReceivedValue()
     */
    public long getLatestReceivedValue()
    {
		Object value = getLatestReceivedValueAsObject();
		// When nothing has been received this yields 0L, so a caller cannot tell that case from a
		// received zero.
		if (value == null) return 0L;
		// Only a boxed Long is accepted; any other stored type, for example an Integer, raises
		// ClassCastException naming the channel and the actual class instead of being widened.
		if (value instanceof Long)
			return ((Long)value).longValue();
		else
			throw new ClassCastException("Channel '" + getUniqueName() + "' can not cast last received value form '" + value.getClass().getName() + "' to Long.");
    }

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getValue()
	 */
	public long getValue() throws DataExchangeException {
		return DynamicValueUtilities.getLongDynamicValue(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this, this);
	}

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#setValue()
	 */
	public void setValue(long value) throws DataExchangeException {
		DynamicValueUtilities.setLongDynamicValue(getPhysicalRemoteInfo(),
				remote, getDefaultTimeout(), this, this, value);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.LongProperty#getMaximum()
	 */
	public long getMaximum() throws DataExchangeException {
		return CharacteristicContextUtilities.getLongCharacteristic(
				getPhysicalRemoteInfo(), getRemoteInfo(), "maximum", remote,
				getDefaultTimeout(), this, this);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.LongProperty#getMinimum()
	 */
	public long getMinimum() throws DataExchangeException {
		return CharacteristicContextUtilities.getLongCharacteristic(
				getPhysicalRemoteInfo(), getRemoteInfo(), "minimum", remote,
				getDefaultTimeout(), this, this);
	}
	
	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getAccessTypes()
	 */
	static Class longAccessClass;
	/**
	 * Both class caches are static, so all LongChannel instances share them, and whichever of
	 * getAccessTypes or getDataAccess runs first fills them.
	 */
	static Class numberAccessClass;
	public Class[] getAccessTypes() {
		// Returns a new array on each call, so callers may change it without affecting the
		// channel.
		return 	new Class[] { (longAccessClass == null) ? (longAccessClass = classForName("com.cosylab.datatypes.LongAccess")) : longAccessClass,
							  (numberAccessClass == null) ? (numberAccessClass = classForName("com.cosylab.datatypes.NumberAccess")) : numberAccessClass };
	}
	
	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getDataAccess(java.lang.Class)
	 */
	public DataAccess getDataAccess(Class type) throws IllegalViewException {
		// Matching is by identity, so only LongAccess or NumberAccess themselves succeed, not
		// their subtypes or supertypes. LongAccess is served by the channel itself.
		if (type == ((longAccessClass == null) ? (longAccessClass = classForName("com.cosylab.datatypes.LongAccess")) : longAccessClass) )
			return this;
		else if (type == ((numberAccessClass == null) ? (numberAccessClass = classForName("com.cosylab.datatypes.NumberAccess")) : numberAccessClass) ) {
			if (numberAccess == null) {
				// The first NumberAccess request builds the view from the channel's remote info
				// and timeout at that moment; later requests get the same object.
				numberAccess = NumberAccessUtilities.createNumberDataAccess (
						getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this, this);
			}
			return numberAccess;
		}
		else
		{
			// Unsupported types, including null, end here, and the requested class is attached to
			// the exception under the key "type".
			IllegalViewException ive = new IllegalViewException(this, "Requested data access is not supported.");
			ive.putValue("type", type);
			throw ive; 			
		}
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.NumberProperty#getUnits()
	 */
	public String getUnits() throws DataExchangeException {
		return CharacteristicContextUtilities.getStringCharacteristic(
				getPhysicalRemoteInfo(), getRemoteInfo(), "units", remote,
				getDefaultTimeout(), this, this);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.NumberProperty#getFormat()
	 */
	public String getFormat() throws DataExchangeException {
		return CharacteristicContextUtilities.getStringCharacteristic(
				getPhysicalRemoteInfo(), getRemoteInfo(), "format", remote,
				getDefaultTimeout(), this, this);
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
    public Class getDataType()
    {
        return long.class;
    }

	/* (non-Javadoc)
	 * @see velrano.datatypes.DataImportable#getAsynchronous()
	 */
	public Request getAsynchronous() throws VelranoDataExchangeException {
		return DynamicValueUtilities.getDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				ResponseType.LONG);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.LongProperty#setAsynchronous(long)
	 */
	public Request setAsynchronous(long value) throws VelranoDataExchangeException {
		return DynamicValueUtilities.setLongDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				value);
	}

	/**
	 * Resolves a class by name; a missing class is rethrown as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try {
			// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError and
			// keeps it as the cause, so the lazy caches can call this inside expressions.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}

/*
 * Exposes one remote channel as a sequence of longs. Reads and writes of the whole array,
 * synchronous or returned as a Request, go through DynamicValueUtilities. Maximum, minimum, units,
 * format and sequenceLength are named characteristics read through CharacteristicContextUtilities.
 * Every call passes the physical remote info, the inherited remote field, the default timeout and
 * the channel itself. The only data view is LongSeqAccess, which the channel serves itself, and
 * getDataType reports long[].
 */
package velrano.models.channel;

import velrano.core.InitializationException;
import velrano.datatypes.VelranoDataExchangeException;
import velrano.datatypes.CharacteristicContextUtilities;
import velrano.datatypes.DynamicValueUtilities;
import velrano.datatypes.LongSeqProperty;
import velrano.engine.Request;
import velrano.engine.ResponseType;
import velrano.models.Family;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.DataAccess;
import com.cosylab.datatypes.DataExchangeException;
import com.cosylab.datatypes.IllegalViewException;

public class LongSeqChannel extends Channel implements LongSeqProperty {

    public LongSeqChannel() {
    	super(ResponseType.LONG_SEQ);
    }

	public LongSeqChannel(Family parent, RemoteInfo info) throws InitializationException
	{
		super(parent, info, ResponseType.LONG_SEQ);
	}
    
    /* (non-Javadoc)
     * @see velrano.models.channel.Channel#getLatestReceivedValue()
     */
    public long[] getLatestReceivedValue()
    {
		Object value = getLatestReceivedValueAsObject();
		// Null is passed through when nothing has been received, so callers must check it before
		// indexing.
		if (value == null) return null;
		// A long[] is returned as the stored reference; any other type raises ClassCastException
		// naming the channel and the actual class.
		if (value instanceof long[])
			return (long[])value;
		else
			throw new ClassCastException("Channel '" + getUniqueName() + "' can not cast last received value form '" + value.getClass().getName() + "' to long[].");
    }
	
	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getValue()
	 */
	public long[] getValue() throws DataExchangeException {
		return DynamicValueUtilities.getLongSeqDynamicValue(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this, this);
	}

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#setValue()
	 */
	public void setValue(long[] value) throws DataExchangeException {
		DynamicValueUtilities.setLongSeqDynamicValue(getPhysicalRemoteInfo(),
				remote, getDefaultTimeout(), this, this, value);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.LongSeqProperty#getMaximum()
	 */
	public long getMaximum() throws DataExchangeException {
		// Each bound comes back as a single long, not as an array.
		return CharacteristicContextUtilities.getLongCharacteristic(
				getPhysicalRemoteInfo(), getRemoteInfo(), "maximum", remote,
				getDefaultTimeout(), this, this);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.LongSeqProperty#getMinimum()
	 */
	public long getMinimum() throws DataExchangeException {
		return CharacteristicContextUtilities.getLongCharacteristic(
				getPhysicalRemoteInfo(), getRemoteInfo(), "minimum", remote,
				getDefaultTimeout(), this, this);
	}

	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getAccessTypes()
	 */
	public Class[] getAccessTypes() {
		// Builds a new one-element array on each call. The LongSeqAccess class is loaded on first
		// use and cached in the static field that getDataAccess also uses.
		return new Class[] { (longSeqAccessClass == null) ? (longSeqAccessClass = classForName("com.cosylab.datatypes.ntuples.LongSeqAccess")) : longSeqAccessClass };
	}
	
	/* (non-Javadoc)
	 * @see velrano.models.channel.Channel#getDataAccess(java.lang.Class)
	 */
	static Class longSeqAccessClass;
	public DataAccess getDataAccess(Class type) throws IllegalViewException {
		// Identity match against LongSeqAccess only. Any other class, null included, gets an
		// IllegalViewException that carries the requested type under "type".
		if (type == ((longSeqAccessClass == null) ? (longSeqAccessClass = classForName("com.cosylab.datatypes.ntuples.LongSeqAccess")) : longSeqAccessClass) )
			return this;
		else
		{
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
	static Class longArrayClass;
    public Class getDataType()
    {
        // "[J" is the JVM binary name of long[], so this yields long[].class, which is cached
        // after the first call.
        return (longArrayClass == null) ? (longArrayClass = classForName("[J")) : longArrayClass;
    }

	/* (non-Javadoc)
	 * @see velrano.datatypes.LongSeqProperty#getSequenceLength()
	 */
	public int getSequenceLength() throws DataExchangeException {
		// The characteristic is read as a long and narrowed to int by the cast. For example,
		// 4294967297 (2^32+1) becomes 1.
		return (int)CharacteristicContextUtilities.getLongCharacteristic(
				getPhysicalRemoteInfo(), getRemoteInfo(), "sequenceLength", remote,
				getDefaultTimeout(), this, this);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.DataImportable#getAsynchronous()
	 */
	public Request getAsynchronous() throws VelranoDataExchangeException {
		// Generic asynchronous read, tied to this channel only by ResponseType.LONG_SEQ; writes
		// use a long[]-specific helper.
		return DynamicValueUtilities.getDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				ResponseType.LONG_SEQ);
	}

	/* (non-Javadoc)
	 * @see velrano.datatypes.LongSeqProperty#setAsynchronous(long[])
	 */
	public Request setAsynchronous(long[] value) throws VelranoDataExchangeException {
		return DynamicValueUtilities.setLongSeqDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				value);
	}

	/**
	 * Resolves a class by name; a missing class is rethrown as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try {
			// Rethrows a missing class as an unchecked NoClassDefFoundError with the original
			// exception as its cause, so the lazy caches need no try block.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}

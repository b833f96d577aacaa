/*
 * Exposes one remote channel whose value is a bit pattern held in a java.util.BitSet, although the
 * channel is registered with the generic OBJECT response type. Value reads and writes use
 * BitSet-specific DynamicValueUtilities helpers, and bitMask is a BitSet characteristic.
 * bitDescriptions, conditionWhenSet and conditionWhenCleared are generic characteristic reads
 * whose results are type-checked before being returned. Each call passes the physical remote info,
 * the inherited remote field, the default timeout and the channel itself. The only data view is
 * PatternAccess, which the channel serves itself.
 */
package velrano.models.channel;

import velrano.core.InitializationException;
import velrano.datatypes.VelranoDataExchangeException;
import velrano.datatypes.CharacteristicContextUtilities;
import velrano.datatypes.DynamicValueUtilities;
import velrano.datatypes.PatternProperty;
import velrano.engine.Request;
import velrano.engine.ResponseType;
import velrano.models.Family;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.Condition;
import com.cosylab.datatypes.DataAccess;
import com.cosylab.datatypes.DataExchangeException;
import com.cosylab.datatypes.IllegalViewException;

import java.util.BitSet;

public class PatternChannel extends Channel implements PatternProperty {
	
    public PatternChannel()
    {
    	// Both constructors use ResponseType.OBJECT, not a BitSet-specific type, and
    	// getAsynchronous requests the same type.
    	super(ResponseType.OBJECT);
    }

    public PatternChannel(Family parent, RemoteInfo info) throws InitializationException
    {
        super(parent, info, ResponseType.OBJECT);
    }


    /* (non-Javadoc)
     * @see com.cosylab.datatypes.DataExchanger#getDefaultDataAccess()
     */
    public DataAccess getDefaultDataAccess()
    {
        return this;
    }
    
	/**
	 * Static cache for the PatternAccess class, shared by all instances and filled on first use by
	 * getAccessTypes or getDataAccess.
	 */
	static Class patternAccessClass;
    /* (non-Javadoc)
     * @see com.cosylab.datatypes.DataExchanger#getAccessTypes()
     */
    public Class[] getAccessTypes()
    {
        // Builds a new one-element array on each call, so callers cannot alter the channel's
        // answer.
        return new Class[] { (patternAccessClass == null) ? (patternAccessClass = classForName("com.cosylab.datatypes.PatternAccess")) : patternAccessClass };
    }

    /* (non-Javadoc)
     * @see com.cosylab.datatypes.DataExchanger#getDataAccess(java.lang.Class)
     */
    public DataAccess getDataAccess(Class type) throws IllegalViewException
    {
        // Identity comparison, so only PatternAccess itself matches. Any other class, or null,
        // reaches the exception, which carries the requested type under "type".
        if (type == ( (patternAccessClass == null) ? (patternAccessClass = classForName("com.cosylab.datatypes.PatternAccess")) : patternAccessClass) )
            return this;
        else
        {
            IllegalViewException ive = new IllegalViewException(this, "Requested data access is not supported.");
            ive.putValue("type", type);
            throw ive;             
        }
    }

    /* (non-Javadoc)
     * @see com.cosylab.datatypes.DataExchanger#getDataType()
     */
	static Class bitSetClass;
    public Class getDataType()
    {
        // The BitSet class is resolved by name once and cached; the value equals BitSet.class.
        return (bitSetClass == null) ? (bitSetClass = classForName("java.util.BitSet")) : bitSetClass;
    }

    /* (non-Javadoc)
     * @see velrano.datatypes.DataImportable#getAsynchronous()
     */
    public Request getAsynchronous() throws VelranoDataExchangeException
    {
        // Generic asynchronous read with the OBJECT type, whereas the write below has a
        // BitSet-specific helper.
        return DynamicValueUtilities.getDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				ResponseType.OBJECT);
    }

    /* (non-Javadoc)
     * @see velrano.datatypes.PatternProperty#setAsynchronous(java.util.BitSet)
     */
    public Request setAsynchronous(BitSet value) throws VelranoDataExchangeException
    {
        return DynamicValueUtilities.setBitSetDynamicValueAsynchronous(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				value);
    }	    
    

    /* (non-Javadoc)
     * @see velrano.datatypes.PatternProperty#getBitDescriptions()
     */
    public String[] getBitDescriptions() throws DataExchangeException
    {
        // Generic characteristic read: the result must already be a String[]. Anything else,
        // including null, is reported as VelranoDataExchangeException instead of a cast error.
        Object o = CharacteristicContextUtilities.getCharacteristic(
            getPhysicalRemoteInfo(),
            getRemoteInfo(),
            "bitDescriptions",
            remote,
            getDefaultTimeout(),
    		this, this, false);
    	
    	if (o instanceof String[])
    		return (String[])o;
    	else
			throw new VelranoDataExchangeException(this,
			"Exception while executing Velrano Engine characteristic get reqeust for bitDescriptions characteristic. Characteristic class is not String[].class");
    }
    
    /* (non-Javadoc)
     * @see velrano.datatypes.PatternProperty#getConditionWhenCleared()
     */
    public Condition[] getConditionWhenCleared() throws DataExchangeException
    {
        // Same check for Condition[]. A null or differently typed result also ends in
        // VelranoDataExchangeException.
        Object o = CharacteristicContextUtilities.getCharacteristic(
            getPhysicalRemoteInfo(),
            getRemoteInfo(),
            "conditionWhenCleared",
            remote,
            getDefaultTimeout(),
			this, this, false);
    	
    	if (o instanceof Condition[])
    		return (Condition[])o;
    	else
			throw new VelranoDataExchangeException(this,
			"Exception while executing Velrano Engine characteristic get reqeust for conditionWhenCleared characteristic. Characteristic class is not String[].class");
    }
    
    /* (non-Javadoc)
     * @see velrano.datatypes.PatternProperty#getConditionWhenSet()
     */
    public Condition[] getConditionWhenSet() throws DataExchangeException
    {
        // Mirrors getConditionWhenCleared: the generic read with the trailing false flag, and a
        // result passed on only when it is a Condition[].
        Object o = CharacteristicContextUtilities.getCharacteristic(
            getPhysicalRemoteInfo(),
            getRemoteInfo(),
            "conditionWhenSet",
            remote,
            getDefaultTimeout(),
			this, this, false);
    	
    	// Null and any other type, a String[] included, end in VelranoDataExchangeException.
    	if (o instanceof Condition[])
    		return (Condition[])o;
    	else
			throw new VelranoDataExchangeException(this,
			"Exception while executing Velrano Engine characteristic get reqeust for conditionWhenSet characteristic. Characteristic class is not String[].class");
    }

    /* (non-Javadoc)
     * @see velrano.datatypes.PatternProperty#getBitMask()
     */
    public BitSet getBitMask() throws DataExchangeException
    {
    	// Unlike the three reads above, this uses the BitSet-typed helper, so no local instanceof
    	// check is made.
    	return CharacteristicContextUtilities.getBitSetCharacteristic(
				getPhysicalRemoteInfo(), getRemoteInfo(), "bitMask", remote,
				getDefaultTimeout(), this, this);
    }

    /* (non-Javadoc)
     * @see velrano.models.channel.Channel#getLatestReceivedValue()
     */
    public BitSet getLatestReceivedValue() {
		Object value = getLatestReceivedValueAsObject();
		if (value == null) {
			return null;
		}
		// Unchecked cast: a stored value that is not a BitSet raises a plain ClassCastException
		// here, and its message does not name the channel.
		return (BitSet) value;
	}

    /* (non-Javadoc)
     * @see velrano.models.channel.Channel#getValue()
     */
    public BitSet getValue() throws DataExchangeException
    {
    	// The synchronous read goes through the BitSet-specific helper, even though the channel
    	// was created with ResponseType.OBJECT.
    	return DynamicValueUtilities.getBitSetDynamicValue(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this);
    }
    
    /* (non-Javadoc)
     * @see velrano.models.channel.Channel#setValue()
     */
    public void setValue(BitSet value) throws DataExchangeException
    {
        DynamicValueUtilities.setBitSetDynamicValue(
				getPhysicalRemoteInfo(), remote, getDefaultTimeout(), this,
                this,
				value);
    }

    /**
     * Resolves a class by name; a missing class is rethrown as NoClassDefFoundError.
     */
    static Class classForName(String name)
    {
        try {
            // Rethrows a missing class as NoClassDefFoundError with the original exception as its
            // cause.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}

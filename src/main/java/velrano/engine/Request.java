package velrano.engine;

import velrano.pluggable.Proxy;

import com.cosylab.util.ObjectPool;
import com.cosylab.util.PoolableObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base request.
 */
public abstract class Request extends Enqueueable
	implements EngineConstants, PoolableObject {

	private ObjectPool pool = null;
	private ArrayList responseList = null;
	/**
	 * In RESPONSE_KEEP_LATEST mode only this field holds responses and responseList stays null; in
	 * RESPONSE_KEEP_ALL mode responses go to responseList instead.
	 */
	private Response lastResponse = null;
	/**
	 * Counts processed responses reported through responseDispatched; in RESPONSE_KEEP_ALL mode
	 * subtracted from the available count in getRemainingResponseCount.
	 */
	int dispatchedResponsesCount = 0;
	private Map properties = null;
	private Object[] parameters = null;

	private RequestException error = null;
	private RequestCallback callback = null;
    private Proxy proxy = null;

	private short requestStatus = REQ_CONSTRUCTED;
	private short keepResponses = RESPONSE_KEEP_LATEST;
	private boolean blocking = false;
	private RequestType requestType = null;

	private long timeoutDeltaT = 0;
    private int totalCount = 0;

	/**
	 * Local time in milliseconds of the last added response, 0 until one arrives and again after
	 * setTimeoutDelta or clear.
	 */
	protected long lastResponseLocalTimestamp = 0;
	protected long timeout = 0;


    /**
     * Milliseconds between the two most recent responses, as computed in addResponse.
     */
    protected long requestInterval = 0;

    // contains information whether the response waiting was consumed
    private boolean timeoutConsumed = false;

	//
	// package-private members;
	//

	/**
	 * Store on which this request exists.
	 */
	RequestResponseHandler handler = null;

	/**
	 * Request has been released.
	 */
	boolean released = false;

	/**
	 * Current number of references.
	 */
	int referenceCount = 0;

    /**
     * Expected response type.
     */
    ResponseType rType = null;

	// constructor
	Request(ResponseType rType)
	{
        this.rType = rType;
	}

	public short getRequestStatus ()
	{
		return requestStatus;
	}

	/**
	 * Needed to allow engine to set it.
	 */
	void setRequestStatus (short requestStatus)
	{
		assert requestStatus == REQ_ARCHIVED || requestStatus == REQ_AWAITING_GC || requestStatus == REQ_CONSTRUCTED ||
						requestStatus == REQ_ENDED || requestStatus == REQ_STARTED || requestStatus == REQ_SUBMITTED;

		this.requestStatus = requestStatus;
	}

	/**
	 * In RESPONSE_KEEP_LATEST mode the index is ignored and the latest response, or null, is
	 * returned.
	 */
	public Response getResponse (int ix)
	{
		if (keepResponses == RESPONSE_KEEP_LATEST)
			return lastResponse;

		synchronized (responseList)
		{
			return (Response) responseList.get(ix);
		}
	}

	public int getAvailableResponseCount ()
	{
		if (keepResponses == RESPONSE_KEEP_LATEST && lastResponse == null)
			return 0;
		else if (keepResponses == RESPONSE_KEEP_LATEST)
			return 1;

		// responseList is created only when the first response arrives in RESPONSE_KEEP_ALL mode.
		if (responseList == null)
			return 0;

		synchronized (responseList)
		{
			return responseList.size();
		}
	}

	public Response getLastResponse ()
	{
		if (keepResponses == RESPONSE_KEEP_LATEST)
			return lastResponse;

		if (responseList == null)
			return null;

		synchronized (responseList)
		{
			if (responseList.size() == 0)
				return null;
			else
				return (Response) responseList.get(responseList.size() - 1);
		}
	}

	/**
	 * Responses held but not yet dispatched; in RESPONSE_KEEP_LATEST mode only the latest response
	 * is held, so the count is at most 1.
	 */
	public int getRemainingResponseCount ()
	{
		if (keepResponses == RESPONSE_KEEP_LATEST)
			return lastResponse != null && !lastResponse.isProcessed() ? 1 : 0;

		return getAvailableResponseCount() - dispatchedResponsesCount;
	}

	/**
	 * Marks all not yet processed responses (optionally except the last one) as not dispatchable.
	 * @return number of collapsed responses.
	 */
	public int collapseResponses (boolean includeLast)
	{
		int count = 0;
		Response res;

		// In RESPONSE_KEEP_LATEST mode, or before the first response, there is no list to collapse.
		if (responseList == null)
			return 0;

		synchronized (responseList)
		{
			int size = responseList.size();
			// With includeLast false the newest response is skipped, e.g. of 3 held responses only
			// the first 2 can be collapsed.
			if (!includeLast)
				size--;
				
			for (int i = 0; i < size; i++)
			{
				res = (Response) responseList.get(i);
				if (!res.isProcessed())
				{
					res.setDispatchable(false);
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Add a response.
	 */
	public void addResponse (Response r)
	{
		assert r != null;

        // The type is checked before any counter or timestamp changes, so a rejected response
        // leaves the request untouched.
        if (rType != null)
        {
            if (r.getResponseType() != rType)
    			throw new IllegalArgumentException(
    				"Response type '" + 
                    r.getResponseType() + "' does not match with acceptable response type '" + rType +
                    "' for this request '" + toString() + "'.");
        }

        // Counts every response that passed the type check.
        totalCount++;
        
        // Example: a previous response at 1000 ms and this one at 1250 ms give a requestInterval
        // of 250.
        requestInterval = lastResponseLocalTimestamp;
        lastResponseLocalTimestamp = System.currentTimeMillis();
        requestInterval = lastResponseLocalTimestamp - requestInterval;
        
        
		r.setRequest(this);

		// only one response is allowed for single-request!!!
		if (keepResponses == RESPONSE_KEEP_LATEST)
		{
            // An earlier latest response is replaced, not kept; a SINGLE_REQUEST refuses a second
            // response instead.
            if (lastResponse != null && requestType == RequestType.SINGLE_REQUEST)
                throw new IllegalStateException(
                "This request already has a response and may have only one.");
            
			lastResponse = r;
			return;
		}

		if (responseList == null)
			responseList = new ArrayList();

		synchronized (responseList)
		{
			responseList.add(r);
		}
	}

	public void setObjectPool (ObjectPool pool)
	{
		this.pool = pool;
	}

	public void clear ()
	{
		// clear references
		if (responseList != null)
		{
			// Responses are released while this request's released flag still holds its old value,
			// which is reset further down.
			for (int i = 0; i < responseList.size(); i++)
				((Response) responseList.get(i)).release();

			responseList.clear();
			responseList = null;
		}
		if (lastResponse != null)
			lastResponse.release();

		lastResponse = null;
        dispatchedResponsesCount = 0;
		callback = null;
		requestStatus = REQ_CONSTRUCTED;
		keepResponses = RESPONSE_KEEP_LATEST;
		requestType = null;
		timeoutDeltaT = 0;
		lastResponseLocalTimestamp = 0;
		handler = null;
        proxy = null;
		error = null;
		timeout = 0;
		requestInterval = 0;
		timeoutConsumed = false;
		parameters = null;
        properties = null;
		blocking = false;
		released = false;
		referenceCount = 0;
        totalCount = 0;

		// must be called
		clearEnqueueable();

        // Cleared last, so the expected type stays unset until setExpectedResponseType is called
        // again.
        rType = null;
	}

	/**
	 * Returns to the pool only when the request awaits collection or its handler is not archiving
	 * it; pool is nulled so a later release or finalize cannot return it a second time.
	 */
	public synchronized void release ()
	{
		released = true;
		if (pool != null)
		{
			if (requestStatus == REQ_AWAITING_GC || !handler.isArchiving(this))
			{
				pool.returnToPool(this);
				pool = null;
			}
		}
	}

	public long getTimeoutDelta ()
	{
		return timeoutDeltaT;
	}

	public void setTimeoutDelta (long timeoutDelta)
	{
		// The delta is expected to exceed 100 ms.
		assert timeoutDelta > 100;

		this.timeoutDeltaT = timeoutDelta;
		// Clears the last response time so it reflects only responses after the new delta.
		lastResponseLocalTimestamp = 0;
	}

	public long getTimeout ()
	{
		return timeout;
	}

	public void setRequestType (RequestType requestType)
	{
		assert requestType != null;
		this.requestType = requestType;
	}

	public RequestType getRequestType ()
	{
		return requestType;
	}

	public boolean isBlocking ()
	{
		return blocking;
	}

	/**
	 * Needed for engine to set it.
	 */
	void setBlocking (boolean blocking)
	{
		this.blocking = blocking;
	}

	/**
	 * Finalize.
	 */
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize ()
	{
		// Returns a request that was never released to its pool.
		if (pool != null)
			pool.returnToPool(this);
	}

	/**
	 * Notifies request that a response has been dispatched to processors.
	 * This method is invoked only internaly and should not be called by clients.
	 */
	protected void responseDispatched (Response response)
	{
		assert response != null;

        // NOTE: response list cleanup functionality is NOT implemented, thus
        // responses from the old requests are not counted
		if (response.isProcessed() && response.getRequest() == this)
        {
			dispatchedResponsesCount++;
        }
    }

	public Map getProperties ()
	{
		return properties;
	}

	public void setProperties (Map properties)
	{
		this.properties = properties;
	}


	public RequestException getError ()
	{
		return error;
	}

	public Object[] getParameters ()
	{
		return parameters;
	}


	public void setParameters (Object[] parameters)
	{
		this.parameters = parameters;
	}


	/**
	 * Set request error. Can be used by processors.
     * Note <code>null</code> error indicates no error.
	 */
	public void setError(RequestException error) {
		this.error = error;
	}

	// print whole object data
	public String toString ()
	{
		return toString(true);
	}

	String toString (boolean printEx)
	{
		StringBuffer sb = new StringBuffer(1000);
		sb.append("Request = { ");
		sb.append("requestType=");
		sb.append(getRequestType());

		sb.append(" requestStatus=");
		switch (requestStatus)
		{
			case REQ_CONSTRUCTED:
				sb.append("REQ_CONSTRUCTED");
				break;
			case REQ_ARCHIVED:
				sb.append("REQ_ARCHIVED");
				break;
			case REQ_AWAITING_GC:
				sb.append("REQ_AWAITING_GC");
				break;
			case REQ_ENDED:
				sb.append("REQ_ENDED");
				break;
			case REQ_STARTED:
				sb.append("REQ_STARTED");
				break;
			case REQ_SUBMITTED:
				sb.append("REQ_SUBMITTED");
				break;
			default:
				sb.append("unknown");
		}
		sb.append(" keepResponses=");
		if (keepResponses == RESPONSE_KEEP_ALL)
			sb.append("RESPONSE_KEEP_ALL");
		else if (keepResponses == RESPONSE_KEEP_LATEST)
			sb.append("RESPONSE_KEEP_LATEST");
		else
			sb.append("unknown");
		sb.append(" blocking=");
		if (blocking)
			sb.append("true");
		else
			sb.append("false");
		sb.append(" properties=");
		sb.append(properties);
		sb.append(" #availableResponses=");
		sb.append(getAvailableResponseCount());
		sb.append(" #totalResponses=");
		sb.append(getTotalResponseCount());
		sb.append(" callback=");
		sb.append(getRequestCallback());
		sb.append(" timeout=");
		sb.append(timeout);
        sb.append(" requestInterval=");
        sb.append(requestInterval);
        sb.append(" proxy=");
        sb.append(getProxy());
        if (rType != null)
        {
            sb.append(" respType=");
            sb.append(rType);
        }
        if (printEx)
        {
            sb.append(" error=");
            sb.append(error);
        }
        sb.append(" } ");
        sb.append(super.toString());
		return new String(sb);
	}


    /**
     * Set request callback.
     * @param callback to set.
     */
    public void setRequestCallback(RequestCallback callback) {
        assert callback != null;
        this.callback = callback;
    }

    /**
     * Get request callback.
     * @return request callback if one is set, <code>null</code> otherwise.
     */
    public RequestCallback getRequestCallback() {
        return callback;
    }

    /**
     * @return value of keepResponses flag.
     */
    public short getKeepsResponses() {
        return keepResponses;
    }

	public abstract void timeoutTick(long tickTime);

    /**
     * Gets the proxy.
     * @return proxy if set, <code>null</code> otherwise.
     * @see velrano.pluggable.Proxy
     */
    public Proxy getProxy() {
        return proxy;
    }

    /**
     * Sets the proxy.
     * @param proxy proxy to set, <code>null</code> for no proxy.
     * @see velrano.pluggable.Proxy
     */
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Set keeps responses flag.
     * OPERATION NOT process safe.
     * @param keepsResponses to be set.
     */
    public void setKeepsResponses(short keepsResponses) {
        assert keepsResponses == RESPONSE_KEEP_ALL ||
            keepsResponses == RESPONSE_KEEP_LATEST;

        // The mode may change only before submission, since switching later would split responses
        // between lastResponse and responseList.
        if (requestStatus == REQ_CONSTRUCTED)
            this.keepResponses = keepsResponses;
        else
            throw new IllegalStateException(
                "Cannot set 'keepsResponses' flag after the request has already been submitted.");
    }

    /**
     * Get total response count which is the total number of all responses received so far for this request
     * @return total number of responses received so far
     */
    public int getTotalResponseCount()
    {
        return totalCount;
    }

    /**
     * Get expected response type.
     * @return expected response type.
     */
    public ResponseType getExpectedResponseType() {
        return rType;
    }

    /**
     * Set expected response type.
     * @param rType to set.
     */
    public void setExpectedResponseType(ResponseType rType) {
        this.rType = rType;
    }

    /**
     * Get current (pending) request interval.
     * @return request interval in milliseconds.
     */
    public long getRequestInterval()
    {
        return requestInterval;
    }

    /**
     * Has response timout already waited for.
     * @return <code>true</code> if responses were already waited for, <code>false</code> otherwise.
	 */
	public boolean isTimeoutConsumed() {
		return timeoutConsumed;
	}

    /**
     * Marks that this response's timeout was already waited for.
	 */
	public void consumeTimeout() {
		timeoutConsumed = true;
	}
}

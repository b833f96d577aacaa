/*
 * Holds one result delivered for a Request: a value object, numeric type and code, time,
 * qualifier, error and target. Request.addResponse links each response to its request through
 * setRequest and checks its response type. When the dispatcher finishes with it,
 * processedByDispatcher reports back so the request can count dispatched responses. Instances are
 * pooled, and release decides whether the request still needs them.
 */
package velrano.engine;

import velrano.pluggable.RemoteInfo;

import com.cosylab.util.ObjectPool;
import com.cosylab.util.PoolableObject;

/**
 * Response object.
 */
public class Response extends Enqueueable implements PoolableObject, Completion
{

	protected Object objValue = null;

	private long time = 0;
	private int code = 0;
	private int type = 0;
    /**
     * DOUBLE is the default and clear restores it; Request.addResponse rejects a response whose
     * type differs from the request's expected type, so other kinds must call setResponseType
     * before being added.
     */
    private ResponseType rtype = ResponseType.DOUBLE;
	private String qualifier = null;

	private CompletionException error = null;

	private ObjectPool pool = null;

	private Request request = null;

    private RemoteInfo target = null;

	public String getQualifier ()
	{
		return qualifier;
	}

	public int getCode ()
	{
		return code;
	}

	public Request getRequest ()
	{
		// setRequest is called by Request.addResponse, so this holds only after the response has
		// been added to a request.
		assert request != null;
		return request;
	}

	public RequestCallback getRequestCallback () {
        // Dereferences the owning request directly, so it needs setRequest to have run first.
        return request.getRequestCallback();
	}


	public int getType ()
	{
		return type;
	}


	public long getTime ()
	{
		return time;
	}


	public CompletionException getError () {
		return error;
	}

	public Object getValueAsObject ()
	{
        return objValue;
	}

    public void setValueAsObject (Object newValue)
    {
        this.objValue = newValue;
    }

    /**
	 * Get response type of the response.
	 */
	public ResponseType getResponseType () {
		assert rtype != null;
		return rtype;
	}


	/**
	 * Set response type.
	 */
	void setResponseType (ResponseType rtype) {
		assert rtype != null;
		this.rtype = rtype;
	}

	public void clear ()
	{
		// clear references
		time = 0;
		code = 0;
		type = 0;
		error = null;
		qualifier = null;
		request = null;
        target = null;
		objValue = null;
		rtype = ResponseType.DOUBLE;

		// must be called
		clearEnqueueable();
	}

	public void release ()
	{
		// release only if request was released or this response is no longer the latest kept one
		if (pool != null && (request.released ||
		    	request.getLastResponse() != this &&
                request.getKeepsResponses() == RESPONSE_KEEP_LATEST))
        {
			pool.returnToPool(this);
			// Dropping the pool reference stops a later release or finalize from returning the
			// same object a second time.
			pool = null;
		}
	}

	public void setObjectPool (ObjectPool pool)
	{
		this.pool = pool;
	}

	/**
	 * Finalize.
	 */
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize ()
	{
		if (pool != null) {
			pool.returnToPool(this);
			pool = null;
		}
	}

	protected void processedByDispatcher(boolean finalized)
	{
		super.processedByDispatcher(finalized);
		// Only a finalized dispatch is reported; Request.responseDispatched then counts it only if
		// it is processed and still belongs to that request, which lowers
		// getRemainingResponseCount.
		if (request != null && finalized)
		{
			request.responseDispatched(this);
		}
	}

	/**
	 * Needed for internal engine use
	 */
	public void setType (int type)
	{
		this.type = type;
	}

	/**
	 * Needed for internal engine use
	 */
	public void setCode (int code)
	{
		this.code = code;
	}

    /**
     * Needed for internal engine use
     */
    public void setError (CompletionException error)
    {
        this.error = error;
    }

	/**
	 * Needed for internal engine use
	 */
	public void setTime (long time)
	{
		this.time = time;
	}

	/**
	 * Needed for internal engine use
	 */
	public void setQualifier (String qualifier)
	{
		this.qualifier = qualifier;
	}

	/**
	 * Needed for internal engine use
	 */
	public void setRequest (Request request) {
		assert request != null;
		this.request = request;
	}

	// print whole object data
	public String toString ()
	{
		String parent = super.toString();
		StringBuffer sb = new StringBuffer(500);
		sb.append("Response = { ");
		sb.append("qualifier=");
		sb.append(qualifier);
		sb.append(" type=");
		sb.append(type);
		sb.append(" code=");
		sb.append(code);
		sb.append(" time=");
		sb.append(time);
		sb.append(" error=");
		sb.append(error);
		sb.append(" value=");
		sb.append(getValueAsObject());
		sb.append(" }");
		return parent + " " + new String(sb);
	}

    public void setTarget(RemoteInfo target) {
        this.target = target;
    }

    public RemoteInfo getTarget() {
        // A SimpleRequest's own target wins over the target set on this response.
        if (getRequest() instanceof SimpleRequest)
            return ((SimpleRequest)getRequest()).getTarget();
        else
            return target;
    }

}

package velrano.datatypes;

import velrano.core.defaults.MessageLogEntry;
import velrano.engine.DoubleResponse;
import velrano.engine.EngineConstants;
import velrano.engine.GroupRequest;
import velrano.engine.LongResponse;
import velrano.engine.Request;
import velrano.engine.RequestCallback;
import velrano.engine.RequestException;
import velrano.engine.RequestInterceptor;
import velrano.engine.RequestType;
import velrano.engine.Response;
import velrano.engine.ResponseType;
import velrano.engine.SimpleRequest;
import velrano.models.DefaultDistributedDirectory;
import velrano.models.RequestUtilities;
import velrano.pluggable.Proxy;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.ResponseEvent;
import com.cosylab.datatypes.ResponseListener;
import com.cosylab.util.NameValueList;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Common code used with basic data types.
 */
public final class CharacteristicContextUtilities {

	/**
	 * The class holds only static helpers and is never instantiated.
	 */
	private CharacteristicContextUtilities() {}

	/**
	 * Private request response class used for internal asynchronous support.
	 */
	private static class CharacteristicRequestCallback implements RequestCallback {

		/**
		 * Invoker instance of <code>TypelessProperty</code>.
		 */
		private TypelessProperty invoker;

		/**
		 * Results of group characteristics request.
		 */
		private Map characteristics;

		/**
		 * Copy of <code>interceptor</code> argument in getCharacteristics(group) call.
		 */
		private RequestInterceptor interceptor;

		/**
		 * <code>Request</code> instance submitted to <code>Database</code>. 
		 */
		private Request request;
 
		/**
		 * Characteristic value in this request. 
		 */
		private Object value;

		/**
		 * Has this event error flag set?
		 */
		private boolean isError;		

		/**
		 * Map with mapping from <code>RemoteInfo</code> to characteristic name.
		 */
		private Map nameMap;
		
		/**
		 * Does this callback deals with group of characteristics or a single one?
		 */
		private boolean groupCharacteristics;

		/**
		 * Is this event representing a default value extracted from directory? 
		 */
		private boolean isDefaultValue;
		
		/**
		 * Name of characteristic.
		 */
		private String characteristicName;
		

		/**
		 * Constructor for group characteristics.
		 * @param interceptor	<code>RequestInterceptor</code> used in <code>getCharacteristics</code> method call, can be <code>null</code>.
		 * @param invoker		invoker
		 * @param characteristics	map with characteristic mappings to be filled with request processed data
		 * @param nameMap				mapping from target to characteristic name
		 * @param request				sent request
		 */
		public CharacteristicRequestCallback(RequestInterceptor interceptor, TypelessProperty invoker,
												  Map characteristics,
												  Map nameMap,
												  Request request) {
			this.interceptor = interceptor;
			this.invoker = invoker;
			this.characteristics = characteristics;
			this.nameMap = nameMap;
			this.request = request;
			this.groupCharacteristics = true;
			this.isDefaultValue = false;
		}

		/**
		 * Constructor for single characteristic.
		 * @param interceptor	<code>RequestInterceptor</code> used in <code>getCharacteristic</code> method call, can be <code>null</code>.
		 * @param invoker		invoker
		 * @param request				sent request
		 * @param name					name of characteristic
		 */
		public CharacteristicRequestCallback(RequestInterceptor interceptor, TypelessProperty invoker,
												  Request request,
												  String name) {
			this.interceptor = interceptor;
			this.invoker = invoker;
			this.request = request;
			this.characteristicName = name;
			this.groupCharacteristics = false;
			this.isDefaultValue = false;
		}

		/**
		 * Constructor for single characteristic, used for default values.
		 * @param invoker		invoker
		 * @param value			characteristic value
		 */
		public CharacteristicRequestCallback(TypelessProperty invoker, Object value)
		{
			this.invoker = invoker;
			// The request, interceptor and nameMap stay null here. requestEnds never touches them
			// because isDefaultValue skips retrieval.
			this.isDefaultValue = true;
			this.value = value;
		}

		/**
		 * @see velrano.engine.RequestCallback#requestStarts(velrano.engine.Request)
		 */
		public void requestStarts(Request req) { }

		/**
		 * @see velrano.engine.RequestCallback#requestNewResponse(velrano.engine.Response)
		 */
		public void requestNewResponse(Response rp) { }

		/**
		 * @see velrano.engine.RequestCallback#requestPartialResponse(Response)
		 */
		public void requestPartialResponse(Response rp) { }

		/**
		 * @see velrano.engine.RequestCallback#requestTimeout(velrano.engine.Request)
		 */
		public void requestTimeout(Request req) { }

		/**
		 * @see velrano.engine.RequestCallback#requestEnds(velrano.engine.Request)
		 */
		public void requestEnds(Request req) {

			// isError is reset on each call. For a default-value callback, retrieval is skipped
			// and the value given to the constructor is delivered unchanged as a normal response.
			isError = false;
			
			// trivially skip if default values
			if (!isDefaultValue)
			{
				try
				{
					// In group mode the shared characteristics map is filled in place and also
					// becomes the event value.
					if (groupCharacteristics)
						value = retrieveCharacteristics(interceptor, invoker, request,
															 characteristics, nameMap);
					else
						value = retrieveCharacteristicValue(interceptor, invoker, request,
																	characteristicName);
				}
				catch (RequestException e)
				{
					// The exception itself becomes the event's response, so responseError
					// listeners can read it through getResponse().
					isError = true;
					value = e;
					e.printStackTrace();				
				}
			}
						
			// By this point retrieval has already run and the shared characteristics map is
			// filled. Only listener notification is skipped for a destroyed invoker.
			if (invoker.isDestroyed()) return;

			ResponseListener[] listeners = invoker.getResponseListeners();

	        ResponseEvent event = new CharacteristicResponseEvent(invoker, req, value);

			// Each listener is called inside its own try block, so an exception from one listener
			// does not stop the others from being notified.
			for (int i = 0; i < listeners.length; i++)
			{
				try
				{
		            if (isError)
		                listeners[i].responseError(event);
		            else
			            listeners[i].responseReceived(event);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Response event created when characteristic object get-type request is completed internaly.
	 */
	private static class CharacteristicResponseEvent extends ResponseEvent {

		/**
		 * Response object.
		 */
		private Object response;

		/**
		 * Constructor.
		 * @param invoker	invoker whose database is the event source
		 * @param req	request instance
		 * @param response	response object
		 */
		CharacteristicResponseEvent (TypelessProperty invoker, Request req, Object response) {
			// The event source is the invoker's database, not the invoker itself.
			super (invoker.getDatabase(), req);
			this.response = response;
		}

		/**
		 * @see com.cosylab.datatypes.ResponseEvent#getResponse()
		 */
		public Object getResponse() {
			return response;
		}

		/**
		 * @see com.cosylab.datatypes.ResponseEvent#isLast()
		 */
		public boolean isLast() {
			// Each event carries the complete result of its request, so it is always the last one.
			return true;
		}

	}

	/** 
	 * Debugging method activator.
	 */
	private static final boolean debug = false;

	/**
	 * Returns the value of the <code>double</code> characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * @param	parentInfo		parent info
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static double getDoubleCharacteristic(RemoteInfo parentInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException
	{
		// The remote parent also serves as the directory location for defaults. This is the same
		// pattern every short overload follows.
		return getDoubleCharacteristic(parentInfo, parentInfo, name, proxy, timeout, interceptor, invoker);
	}

	/**
	 * Returns the value of the <code>double</code> characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * @param	parentInfo		parent info
	 * @param	logicalRemoteInfo		logical remote parent info (used for read default value from directory)
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static double getDoubleCharacteristic(RemoteInfo parentInfo, RemoteInfo logicalRemoteInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {

		// These checks apply only when assertions are enabled. Without them, a null invoker fails
		// at the first isDebug() call.
		assert parentInfo != null;
		assert name != null;
		assert !"".equals(name);
		assert proxy != null;
		assert timeout >= 0;
		assert invoker != null;

		// Diagnostic message (logger call triggering the generation of the character.)
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getDoubleCharacteristic",
				new Object[] {
					parentInfo,
					name,
					proxy,
					new Long(timeout),
					interceptor,
					invoker,
				}).dispatch();
		}

		try {
			// A directory default found under logicalRemoteInfo takes precedence over the remote
			// read. A default that is not a Number is ignored, and the value is then requested
			// from parentInfo.
			Object o = getDefaultCharacteristicValue(logicalRemoteInfo, name, invoker);
			if( o != null )
			{
				if( (o instanceof Number) )
					return ((Number)o).doubleValue();
			}
		}
		catch (NamingException e)
		{
			// A directory failure is only logged as a warning. The method then carries on with the
			// remote request instead of failing.
			new MessageLogEntry(
					invoker,
					"CharacteristicContextUtilities::getCharacteristic",
					"Failed to read default value for characteristic '" + name + "' from directory.",
					e,
					Level.WARNING).dispatch();
		}
		
		try {

			SimpleRequest sr = invoker.getDatabase().
				createSimpleRequest(true);
			sr.setProxy(proxy);
			sr.setExpectedResponseType(ResponseType.DOUBLE);
			NameValueList nvl = new NameValueList(2);
			nvl.put(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY, invoker);
			nvl.put("type", ResponseType.DOUBLE);
			sr.setProperties(nvl);			
			sr.setRequestType (RequestType.SINGLE_REQUEST);
			sr.setTarget (parentInfo.createHierarchyAndQuery (name, "get"));	
			sr.setTimeoutDelta (timeout);

			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestBeforeSubmittal(sr);
			}

			RequestUtilities.doSubmit(invoker.getDatabase(), sr);

			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestAfterSubmittal(sr);
			}
			if (interceptor != null) {
				interceptor.checkRequestForErrors(sr, true);
			}

			Response rp = sr.getLastResponse();

			// This cast depends on the expected response type DOUBLE set above. The long getter
			// likewise depends on LONG.
			double retVal = ((DoubleResponse)rp).getValue();

			// Diagnostic message
			if (invoker.isDebug()) {
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getDoubleCharacteristic",
					"Read characteristc '" + name+ "', value is " + retVal + ".",
					Level.FINE).dispatch();
			}

			// Diagnostic debugging message
			if (invoker.isDebug()) {
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getDoubleCharacteristic",
					"Exiting.",
					Level.FINEST).dispatch();
			}

			return retVal;

		} catch (RequestException re) {

			throw new VelranoDataExchangeException(invoker, "Exception while executing Velrano Engine characteristic get reqeust for double characteristic.", re);

		}

	}

	/**
	 * Returns the value of the <code>BitSet</code> characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * @param	parentInfo		parent info
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static BitSet getBitSetCharacteristic(RemoteInfo parentInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException
	{
		return getBitSetCharacteristic(parentInfo, parentInfo, name, proxy, timeout, interceptor, invoker);
	}

	/**
	 * Returns the value of the <code>BitSet</code> characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * @param	parentInfo		parent info
	 * @param	logicalRemoteInfo		logical remote parent info (used for read default value from directory)
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static BitSet getBitSetCharacteristic(RemoteInfo parentInfo, RemoteInfo logicalRemoteInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {

		assert parentInfo != null;
		assert name != null;
		assert !"".equals(name);
		assert proxy != null;
		assert timeout >= 0;
		assert invoker != null;

		// Diagnostic message (logger call triggering the generation of the character.)
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getBitSetCharacteristic",
				new Object[] {
					parentInfo,
					name,
					proxy,
					new Long(timeout),
					interceptor,
					invoker,
				}).dispatch();
		}

		try {
			// Only a BitSet default is returned. A default of any other type falls through to the
			// remote read.
			Object o = getDefaultCharacteristicValue(logicalRemoteInfo, name, invoker);
			if( o != null )
			{
				if( (o instanceof BitSet) )
					return (BitSet)o;
			}
		}
		catch (NamingException e)
		{
			new MessageLogEntry(
					invoker,
					"CharacteristicContextUtilities::getCharacteristic",
					"Failed to read default value for characteristic '" + name + "' from directory.",
					e,
					Level.WARNING).dispatch();
		}
		
		try {

			SimpleRequest sr = invoker.getDatabase().
				createSimpleRequest(true);
			sr.setProxy(proxy);
			sr.setExpectedResponseType(ResponseType.OBJECT);
			NameValueList nvl = new NameValueList(2);
			nvl.put(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY, invoker);
			nvl.put("type", ResponseType.OBJECT);
			sr.setProperties(nvl);
			sr.setRequestType (RequestType.SINGLE_REQUEST);
			sr.setTarget (parentInfo.createHierarchyAndQuery (name, "get"));
			sr.setTimeoutDelta (timeout);

			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestBeforeSubmittal(sr);
			}

			RequestUtilities.doSubmit(invoker.getDatabase(), sr);

			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestAfterSubmittal(sr);
			}
			if (interceptor != null) {
				interceptor.checkRequestForErrors(sr, true);
			}

			Response rp = sr.getLastResponse();
			Object o;

			// check for null value
			{
				// A null remote value becomes an empty BitSet. Any other non-BitSet type throws
				// VelranoDataExchangeException directly, since the RequestException handler below
				// does not catch it.
				o = rp.getValueAsObject();
				if (o instanceof BitSet)
					o = (BitSet)o;
				else
				{
					// HACK: check for null value, fail otherwise
					if( o != null ) 
						throw new VelranoDataExchangeException(invoker, "Returned value for characteristic '" + name + "' for '" + parentInfo + "' is not BitSet type, but: '" + o.getClass().getName() + "'.");
					
					// null
					o = new BitSet();
				}
			}

			// Diagnostic message
			if (invoker.isDebug()) {
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getBitSetCharacteristic",
					"Read characteristc '" + name+ "', value is " + o + ".",
					Level.FINE).dispatch();
			}

			// Diagnostic debugging message
			if (invoker.isDebug()) {
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getBitSetCharacteristic",
					"Exiting.",
					Level.FINEST).dispatch();
			}

			return (BitSet)o;

		} catch (RequestException re) {

			throw new VelranoDataExchangeException(invoker, "Exception while executing Velrano Engine characteristic get reqeust for BitSet characteristic.", re);

		}

	}

	/**
	 * Returns the value of the string characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * @param	parentInfo		parent info
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static String getStringCharacteristic(RemoteInfo parentInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException
	{
		return getStringCharacteristic(parentInfo, parentInfo, name, proxy, timeout, interceptor, invoker);
	}

	
	/**
	 * Returns the value of the string characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * @param	parentInfo		parent info
	 * @param	logicalRemoteInfo		logical remote parent info (used for read default value from directory)
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static String getStringCharacteristic(RemoteInfo parentInfo, RemoteInfo logicalRemoteInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {

		assert parentInfo != null;
		assert name != null;
		assert !"".equals(name);
		assert proxy != null;
		assert timeout >= 0;
		assert invoker != null;

		// Diagnostic message (logger call triggering the generation of the character.)
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getStringCharacteristic",
				new Object[] {
					parentInfo,
					name,
					proxy,
					new Long(timeout),
					interceptor,
					invoker,
				}).dispatch();
		}

		try {
			Object o = getDefaultCharacteristicValue(logicalRemoteInfo, name, invoker);
			// Unlike the numeric and BitSet getters, any non-null default is accepted and
			// converted through toString().
			if( o != null )
				return o.toString();
		}
		catch (NamingException e)
		{
			new MessageLogEntry(
					invoker,
					"CharacteristicContextUtilities::getCharacteristic",
					"Failed to read default value for characteristic '" + name + "' from directory.",
					e,
					Level.WARNING).dispatch();
		}
		
		try {

			SimpleRequest sr = invoker.getDatabase().
				createSimpleRequest(true);
			sr.setProxy(proxy);
			sr.setExpectedResponseType(ResponseType.STRING);
			NameValueList nvl = new NameValueList(2);
			nvl.put(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY, invoker);
			nvl.put("type", ResponseType.STRING);
			sr.setProperties(nvl);			
			sr.setTarget (parentInfo.createHierarchyAndQuery (name, "get"));
			sr.setRequestType (RequestType.SINGLE_REQUEST);
			sr.setTimeoutDelta (timeout);

			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestBeforeSubmittal(sr);
			}

			RequestUtilities.doSubmit(invoker.getDatabase(), sr);

			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestAfterSubmittal(sr);
			}
			if (interceptor != null) {
				interceptor.checkRequestForErrors(sr, true);
			}

			Response rp = sr.getLastResponse();

			// A null remote value is returned as null. No substitute is made here, unlike the
			// empty BitSet in the BitSet getter.
			String retVal = (String) rp.getValueAsObject();

			// Diagnostic message
			if (invoker.isDebug()) {
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getStringCharacteristic",
					"Read characteristc '" + name+ "', value is " + retVal + ".",
					Level.FINE).dispatch();
			}

			// Diagnostic debugging message
			if (invoker.isDebug()) {
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getStringCharacteristic",
					"Exiting.",
					Level.FINEST).dispatch();
			}

			return retVal;

		} catch (RequestException re) {

			throw new VelranoDataExchangeException(invoker, "Exception while executing Velrano Engine characteristic get reqeust for string characteristic.", re);

		}

	}	

	/**
	 * Returns the value of the <code>long</code> characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * @param	parentInfo		parent info
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */	
	public static long getLongCharacteristic(RemoteInfo parentInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException
	{
		return getLongCharacteristic(parentInfo, parentInfo, name, proxy, timeout, interceptor, invoker);
	}
	
	/**
	 * Returns the value of the <code>long</code> characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * @param	parentInfo		parent info
	 * @param	logicalRemoteInfo		logical remote parent info (used for read default value from directory)
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */	
	public static long getLongCharacteristic(RemoteInfo parentInfo, RemoteInfo logicalRemoteInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker) throws VelranoDataExchangeException {

		assert parentInfo != null;
		assert name != null;
		assert !"".equals(name);
		assert proxy != null;
		assert timeout >= 0;
		assert invoker != null;

		// Diagnostic message (logger call triggering the generation of the character.)
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getLongCharacteristic",
				new Object[] {
					parentInfo,
					name,
					proxy,
					new Long(timeout),
					interceptor,
					invoker,
				}).dispatch();
		}

		try {
			Object o = getDefaultCharacteristicValue(logicalRemoteInfo, name, invoker);
			if( o != null )
			{
				// Numeric defaults are narrowed with longValue(), so a fractional default such as
				// 2.7 yields 2.
				if( (o instanceof Number) )
					return ((Number)o).longValue();
			}
		}
		catch (NamingException e)
		{
			new MessageLogEntry(
					invoker,
					"CharacteristicContextUtilities::getCharacteristic",
					"Failed to read default value for characteristic '" + name + "' from directory.",
					e,
					Level.WARNING).dispatch();
		}
		
		try {

			SimpleRequest sr = invoker.getDatabase().
				createSimpleRequest(true);
			sr.setProxy(proxy);
			sr.setExpectedResponseType(ResponseType.LONG);
			NameValueList nvl = new NameValueList(2);
			nvl.put(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY, invoker);
			nvl.put("type", ResponseType.LONG);
			sr.setProperties(nvl);			
			sr.setRequestType (RequestType.SINGLE_REQUEST);
			sr.setTarget (parentInfo.createHierarchyAndQuery (name, "get"));
			sr.setTimeoutDelta (timeout);

			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestBeforeSubmittal(sr);
			}

			RequestUtilities.doSubmit(invoker.getDatabase(), sr);

			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestAfterSubmittal(sr);
			}
			if (interceptor != null) {
				interceptor.checkRequestForErrors(sr, true);
			}

			Response rp = sr.getLastResponse();

			long retVal = ((LongResponse)rp).getValue();

			// Diagnostic message
			if (invoker.isDebug()) {
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getLongCharacteristic",
					"Read characteristc '" + name+ "', value is " + retVal + ".",
					Level.FINE).dispatch();
			}

			// Diagnostic debugging message
			if (invoker.isDebug()) {
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getLongCharacteristic",
					"Exiting.",
					Level.FINEST).dispatch();
			}

			return retVal;

		} catch (RequestException re) {

			throw new VelranoDataExchangeException(invoker, "Exception while executing Velrano Engine characteristic get reqeust for long characteristic.", re);

		}

	}
	
	/**
	 * Returns the value of the object characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * This method returns synchronically characteristic. 
	 * @param	parentInfo		parent info
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static Object getCharacteristic(RemoteInfo parentInfo, String name, Proxy proxy, long timeout,
											RequestInterceptor interceptor, TypelessProperty invoker)
											throws VelranoDataExchangeException
	{
		// This is the synchronous form. It always returns the value and never uses listeners.
		return getCharacteristic(parentInfo, name, proxy, timeout, interceptor, invoker, false);
	}
	
	/**
	 * Returns the value of the object characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * If asynchronous mode is selected, <code>ResponseListener</code> needs to be
	 * registered to invoker <code>TypelessProperty</code> instance.
	 * The value and type of value is determined by 
	 * <code>responseDataReceived()</code> <code>ResponseListener</code> interface method
	 * <code>ResponseEvent.getResponse()</code>:
	 * <ul>
	 * <li> <code>null</code> - method return null
	 * <li> <code>Object</code>	- 
	 * <code>reponseReceived(ResponseEvent)</code> and parameter of get operation is <code>ResponseEvent.getResponse()</code>,
	 * <code>responseError(ResponseEvent)</code> when <code>RequestException</code> has been thrown and parameter of 
	 * get operation is <code>ResponseEvent.getResponse()</code> converted to <code>RequestException</code>.
	 * </ul> 
	 * @param	parentInfo		parent info
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @param   async				asynchronous request
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static Object getCharacteristic(RemoteInfo parentInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, boolean async) throws VelranoDataExchangeException
	{
		return getCharacteristic(parentInfo, parentInfo, name, proxy, timeout, interceptor, invoker, async);
	}

	/**
	 * Returns the value of the object characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * If asynchronous mode is selected, <code>ResponseListener</code> needs to be
	 * registered to invoker <code>TypelessProperty</code> instance.
	 * The value and type of value is determined by 
	 * <code>responseDataReceived()</code> <code>ResponseListener</code> interface method
	 * <code>ResponseEvent.getResponse()</code>:
	 * <ul>
	 * <li> <code>null</code> - method return null
	 * <li> <code>Object</code>	- 
	 * <code>reponseReceived(ResponseEvent)</code> and parameter of get operation is <code>ResponseEvent.getResponse()</code>,
	 * <code>responseError(ResponseEvent)</code> when <code>RequestException</code> has been thrown and parameter of 
	 * get operation is <code>ResponseEvent.getResponse()</code> converted to <code>RequestException</code>.
	 * </ul> 
	 * @param	parentInfo		parent info
	 * @param	logicalRemoteInfo		logical remote parent info (used for read default value from directory)
	 * @param	name			characteristic name
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @param   async				asynchronous request
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static Object getCharacteristic(
		RemoteInfo parentInfo, RemoteInfo logicalRemoteInfo, String name, Proxy proxy, long timeout, RequestInterceptor interceptor, TypelessProperty invoker, boolean async)
		throws VelranoDataExchangeException {

		assert parentInfo != null;
		assert name != null;
		assert !"".equals(name);
		assert proxy != null;
		assert timeout >= 0;
		assert invoker != null;

		// Diagnostic message (logger call triggering the generation of the character.)
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getCharacteristic",
				new Object[] {
					parentInfo,
					name,
					proxy,
					new Long(timeout),
					interceptor,
					invoker,
				}).dispatch();
		}

		
		try {
			Object o = getDefaultCharacteristicValue(logicalRemoteInfo, name, invoker);
			if( o != null )
			{
				if(!async) 
					return o;
				else
				{
					// invoke asynchronously
					CharacteristicRequestCallback callback = new CharacteristicRequestCallback(invoker, o);
					// The callback runs on the caller's thread. Listeners therefore receive the
					// directory default, in an event whose request is null, before this method
					// returns null.
					callback.requestEnds(null);

					// in async mode return null
					return null;
				}
					
			}
		}
		catch (NamingException e)
		{
			new MessageLogEntry(
					invoker,
					"CharacteristicContextUtilities::getCharacteristic",
					"Failed to read default value for characteristic '" + name + "' from directory.",
					e,
					Level.WARNING).dispatch();
		}

		try {

			SimpleRequest sr = invoker.getDatabase().
				createSimpleRequest(!async);
			sr.setProxy (proxy);
			NameValueList nvl = new NameValueList(2);
			nvl.put(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY, invoker);
			nvl.put("type", ResponseType.OBJECT);
			sr.setProperties(nvl);
			sr.setTarget (parentInfo.createHierarchyAndQuery (name, "get"));
			sr.setRequestType (RequestType.SINGLE_REQUEST);
			sr.setTimeoutDelta (timeout);

			// The callback must be attached before doSubmit so it is in place when the request
			// ends. The interceptor's after-submittal and error checks then run inside
			// requestEnds, not here.
			if (async)
				sr.setRequestCallback(new CharacteristicRequestCallback(interceptor, invoker, sr, name));

			// Logging point
			if (interceptor != null)
				interceptor.checkRequestBeforeSubmittal(sr);

			RequestUtilities.doSubmit(invoker.getDatabase(), sr);

			// Only the synchronous path reads the response here. In async mode the method falls
			// through and returns null.
			if (!async)
				return retrieveCharacteristicValue(interceptor, invoker, sr, name);

		} catch (RequestException re) {

			throw new VelranoDataExchangeException(invoker, "Exception while executing Velrano Engine characteristic get reqeust for generic type (dynamic) characteristic.", re);

		}

		// in async mode return null
		return null;
	}

	/**
	 * Process single channel characteristic submited request.
	 */
	private static Object retrieveCharacteristicValue(RequestInterceptor interceptor,
														TypelessProperty invoker,
														Request sr,
														String name) throws RequestException {
		// Logging point
		if (interceptor != null) {
			// The same check order as the group path: the interceptor's after-submittal hook, then
			// the error check, then reading the last response.
			interceptor.checkRequestAfterSubmittal(sr);
		}
		if (interceptor != null) {
			interceptor.checkRequestForErrors(sr, true);
		}

		Response rp = sr.getLastResponse();

		Object retVal = rp.getValueAsObject();

		// Diagnostic message
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getCharacteristic",
				"Read characteristc '" + name+ "', value is " + retVal + ".",
				Level.FINE).dispatch();
		}

		// Diagnostic debugging message
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getCharacteristic",
				"Exiting.",
				Level.FINEST).dispatch();
		}

		return retVal;

	}
	
	/**
	 * Returns the default value of the object characteristic named <code>name</code>
	 * for the object <code>parentInfo</code>.
	 * The default value are read from directory.
	 * @param	parentInfo		parent info
	 * @param	name			characteristic name
	 * @return	characteristic value
	 * @throws NamingException	if reading from directory failed
	 */
	public static Object getDefaultCharacteristicValue(RemoteInfo parentInfo, String name,
			 									 TypelessProperty invoker) throws NamingException {
		// get attributes for parentInfo
		Attributes att = DefaultDistributedDirectory.getDirectory().getInitialContext().getAttributes(parentInfo);

		// if attributes found try to read for specified name
		if( att != null )
		{
			// Attribute.get() yields a single value, the first one for an ordered attribute. A
			// present attribute whose value is null is treated the same as no default.
			Attribute a = att.get(name);
			if( a != null )
			{
				if (invoker.isDebug()) {
					new MessageLogEntry(
						invoker,
						"CharacteristicContextUtilities::getDefaultCharacteristicValue",
						"Characteristic '" + name + "' has default value '" + a.get() + "' in directory.",
						Level.CONFIG).dispatch();
				}
				
				return a.get();
			}
		}
		
		// Null means no directory default is known, and every caller then reads the value
		// remotely.
		return null;
	}

	/**
	 * Stores default value of the object characteristic named <code>name</code>
	 * for the object <code>parentInfo</code>.
	 * Default value are stored into directory.
	 * @param	value			value to write, cannot be <code>null</code>
	 * @param	parentInfo		parent info
	 * @param	name			characteristic name
	 * @throws NamingException	if writting to directory failed
	 */
	public static void putDefaultCharacteristicValue(Object value, RemoteInfo parentInfo, String name,
			 									 TypelessProperty invoker) throws NamingException {
		// A null value is rejected because getDefaultCharacteristicValue treats null as "no
		// default".
		assert value != null;

		// get attributes for parentInfo
		Attributes att = DefaultDistributedDirectory.getDirectory().getInitialContext().getAttributes(parentInfo);

		// if attributes not found, create and bind them
		if( att == null )
		{
			// When parentInfo has no attributes yet, an empty set is bound under it with a null
			// object before the value is added.
			att = new BasicAttributes();
			DefaultDistributedDirectory.getDirectory().getInitialContext().bind(parentInfo, null, att);
		}
		
		// Attributes.put replaces any attribute already stored under the same name.
		att.put(name, value);

		if (invoker.isDebug()) {
			new MessageLogEntry(
				invoker,
				"CharacteristicContextUtilities::putDefaultCharacteristicValue",
				"Characteristic '" + name + "' has new default value '" + value + "' in directory.",
				Level.FINE).dispatch();
		}

	}

	
	/**
	 * Returns the value of the object characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * This method returns synchronically characteristic.
	 * @param	parentInfo		parent info
	 * @param	names			characteristic names, <b>do not modify</b>
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static Map getCharacteristics(RemoteInfo parentInfo, String[] names,
											Proxy proxy, long timeout,
											RequestInterceptor interceptor,
											TypelessProperty invoker) 
									throws VelranoDataExchangeException
	{
		// This is the synchronous form. It always returns a map, and never null.
		return getCharacteristics(parentInfo, names, proxy, timeout, interceptor, invoker, false);
	}

	/**
	 * Returns the value of the object characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * If asynchronous mode is selected, <code>ResponseListener</code> needs to be
	 * registered to invoker <code>TypelessProperty</code> instance.
	 * The value and type of value is determined by 
	 * <code>responseDataReceived()</code> <code>ResponseListener</code> interface method
	 * <code>ResponseEvent.getResponse()</code>:
	 * <ul>
	 * <li> <code>null</code> - method return null
	 * <li> <code>Object</code>	- 
	 * <code>reponseReceived(ResponseEvent)</code> and parameter of get operation is <code>ResponseEvent.getResponse()</code>,
	 * <code>responseError(ResponseEvent)</code> when <code>RequestException</code> has been thrown and parameter of 
	 * get operation is <code>ResponseEvent.getResponse()</code> converted to <code>RequestException</code>.
	 * </ul> 
	 * @param	parentInfo		parent info
	 * @param	names			characteristic names, <b>do not modify</b>
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @param   async				asynchronous request
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static Map getCharacteristics(RemoteInfo parentInfo, String[] names,
											Proxy proxy, long timeout,
											RequestInterceptor interceptor,
											TypelessProperty invoker, boolean async) 
									throws VelranoDataExchangeException
	{
		return getCharacteristics(parentInfo, parentInfo, names, proxy, timeout, interceptor, invoker, async);
	}
	
	/**
	 * Returns the value of the object characteristic named <code>name</code>
	 * at <code>parentInfo</code> by sending adequate <code>SimpleRequest</code> query
	 * type request to base. This method uses
	 * Velrano access security policy if available.
	 * If asynchronous mode is selected, <code>ResponseListener</code> needs to be
	 * registered to invoker <code>TypelessProperty</code> instance.
	 * The value and type of value is determined by 
	 * <code>responseDataReceived()</code> <code>ResponseListener</code> interface method
	 * <code>ResponseEvent.getResponse()</code>:
	 * <ul>
	 * <li> <code>null</code> - method return <code>null</code>
	 * <li> <code>Map</code>	- 
	 * <code>responseReceived(ResponseEvent)</code> and parameter of get operation is <code>ResponseEvent.getResponse()</code>,
	 * <code>responseError(ResponseEvent)</code> when <code>RequestException</code> has been thrown and parameter of 
	 * get operation is <code>ResponseEvent.getResponse()</code> converted to <code>RequestException</code>.
	 * </ul>
	 * If a communication error occurs before request start, or returned single response is an exception, that
	 * <code>RequestException</code> is wrapped inside (as a <code>cause</code>) <code>VelranoDataExchangeException</code>.
	 *  
	 * @param	parentInfo		parent info
	 * @param	logicalRemoteInfo		logical remote parent info (used for read default value from directory)
	 * @param	names			characteristic names, <b>do not modify</b>
	 * @param	proxy				proxy required by Velrano Engine for sending of the <code>SimpleRequest</code>
	 * @param	timeout			timeout of <code>request</code> sending process
	 * @param	interceptor		<code>RequestInterceptor</code>
	 * @param	invoker				invoker
	 * @param   async				asynchronous request
	 * @return	characteristic value
	 * @throws VelranoDataExchangeException	failed to send or receive adequate responce and process it properly
	 */
	public static Map getCharacteristics(RemoteInfo parentInfo, RemoteInfo logicalRemoteInfo, String[] names,
											Proxy proxy, long timeout,
											RequestInterceptor interceptor,
											TypelessProperty invoker,
											boolean async ) 
									throws VelranoDataExchangeException
	{

		// Unlike the single-name methods, individual entries of names are not checked for null or
		// emptiness.
		assert parentInfo != null;
		assert proxy != null;
		assert names != null;
		assert timeout >= 0;
		assert invoker != null;

		// Diagnostic message (logger call triggering the generation of the character.)
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getCharacteristic",
				new Object[] {
					parentInfo,
					names,
					proxy,
					new Long(timeout),
					interceptor,
					invoker,
				}).dispatch();
		}

		// opimization
		if (names != null && names.length == 0)
		{
			if (async)
			{
				// invoke asynchronously
				CharacteristicRequestCallback callback = new CharacteristicRequestCallback(invoker, new HashMap(0));
				// With no names, nothing is created or submitted. In async mode listeners get an
				// empty map synchronously, before null is returned. In sync mode the empty map is
				// returned directly.
				callback.requestEnds(null);
			}
			else
				return new HashMap(0);

			// in async mode return null
			return null;
		}

		try {

			GroupRequest request = invoker.getDatabase().
				createGroupRequest(!async, null);
			request.setRequestKind ("getGroupCharacteristics");
			request.setRequestType(RequestType.REPEATED_REQUEST);
			request.setKeepsResponses (EngineConstants.RESPONSE_KEEP_ALL); 
			request.setTimeoutDelta(timeout);
			request.setProxy (proxy);
			// The group request carries only the latest-request key. Unlike the single-value
			// requests, there is no "type" entry.
			NameValueList nvl = new NameValueList(1);
			nvl.put(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY, invoker);
			request.setProperties(nvl);

			int n = names.length;
			
			// prepare result response
			Map characteristics = new HashMap(n);
			
			// map target=>name
			Map nameMap = new HashMap(n);
			
			// prepare targets
			ArrayList targets = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				
				// first check defaults...
				Object value = null;
				// A directory failure for one name is logged, and that name is then requested
				// remotely instead of aborting the whole group.
				try {
					value = getDefaultCharacteristicValue(logicalRemoteInfo, names[i], invoker);
				} catch (NamingException e) {
					new MessageLogEntry(invoker,
										"CharacteristicContextUtilities::getCharacteristic",
										"Failed to read default value for characteristic '" + names[i] + "' from directory.",
										e,
										Level.WARNING).dispatch();
				}
				// Names with a directory default go straight into the result. Only the remaining
				// names become request targets. Repeated names end up as a single map entry,
				// because the map is keyed by name.
				if( value != null )
					characteristics.put(names[i], value); 
				else
				{
					targets.add(parentInfo.createHierarchyAndQuery (names[i], "get"));
					nameMap.put(targets.get(targets.size()-1), names[i]);
				}
			}

			// optimize for case when all default values are known
			if( targets.size() == 0 )
			{
				if (async)
				{
					// invoke asynchronously
					CharacteristicRequestCallback callback = new CharacteristicRequestCallback(invoker, characteristics);
					// Every name was resolved from the directory, so no request is sent. Async
					// listeners get the map synchronously with a null request in the event.
					callback.requestEnds(null);
				}
				else
					return characteristics;

				// in async mode return null
				return null;
			}

			// set targets to request
			{
				// The targets are handed over in the same order as the names that lacked a
				// default.
				RemoteInfo[] t = new RemoteInfo[targets.size()];
				targets.toArray(t);
				request.setTargets (t);
			}

			// The callback shares the map that already holds the directory defaults. The async
			// result is therefore the defaults merged with the values that arrive remotely.
			if (async)
				request.setRequestCallback (new CharacteristicRequestCallback(interceptor, invoker, characteristics, nameMap, request));
				
			// Logging point
			if (interceptor != null) {
				interceptor.checkRequestBeforeSubmittal(request);
			}

			RequestUtilities.doSubmit(invoker.getDatabase(), request);

			if (!async)
				return retrieveCharacteristics(interceptor, invoker, request, characteristics, nameMap);

		} catch (RequestException re) {

			throw new VelranoDataExchangeException(invoker, "Exception while executing Velrano Engine characteristic get reqeust for generic type (dynamic) characteristic.", re);

		}

		// in async mode return null
		return null;
	}

	/**
	 * Process group characteristics submited request.
	 */
	private static Map retrieveCharacteristics(RequestInterceptor interceptor,
												TypelessProperty invoker,
												Request request,
												Map characteristics,
												Map nameMap) 
												throws RequestException {
		// Logging point
		if (interceptor != null) {
			interceptor.checkRequestAfterSubmittal(request);
		}
		if (interceptor != null) {
			// Errors are checked before any response is read. A RequestException thrown here
			// reaches either the caller, wrapped, or the callback, which reports it through
			// responseError.
			interceptor.checkRequestForErrors(request, true);
		}

		// Process individual responses.
		int n = request.getAvailableResponseCount();
		for (int i = 0; i < n; i++) {

			Response response = request.getResponse(i);
			// Responses are matched back to names through the target objects built in
			// getCharacteristics, so a response's target must equal the key stored in nameMap. A
			// target with no entry gives a null key, and that entry is removed once the loop ends.
			characteristics.put(nameMap.get(response.getTarget()), response.getValueAsObject());

			if (invoker.isDebug()) {
						
				new MessageLogEntry(invoker,
					"CharacteristicContextUtilities::getCharacteristic",
						"Read characteristc '" + nameMap.get(response.getTarget()) + "', value is " + 
						response.getValueAsObject() + ".",
					Level.FINE).dispatch();
						
			}
					
		}
			

		// remove null key for errored request
		characteristics.remove(null);

		// Diagnostic debugging message
		if (invoker.isDebug()) {
			new MessageLogEntry(invoker,
				"CharacteristicContextUtilities::getCharacteristic",
				"Exiting.",
				Level.FINEST).dispatch();
		}

		return characteristics;
	}
	
}

package velrano.datatypes;

import velrano.engine.RequestInterceptor;
import velrano.pluggable.Proxy;
import velrano.pluggable.RemoteInfo;

import com.cosylab.datatypes.DataExchangeException;
import com.cosylab.datatypes.NumberAccess;

/**
 * Number views of long values.
 */
public class NumberAccessUtilities {

	private NumberAccessUtilities() {
	}

	/**
	 * A view that reads and writes the long value at the remote info as a Number.
	 */
	public static NumberAccess createNumberDataAccess(final RemoteInfo ri, final Proxy proxy, final long timeout,
			final RequestInterceptor interceptor, final TypelessProperty invoker) {
		return new NumberAccess() {
			public Number getValue() throws DataExchangeException {
				return new Long(DynamicValueUtilities.getLongDynamicValue(ri, proxy, timeout, interceptor, invoker));
			}

			public void setValue(Number value) throws DataExchangeException {
				DynamicValueUtilities.setLongDynamicValue(ri, proxy, timeout, interceptor, invoker, value.longValue());
			}
		};
	}
}

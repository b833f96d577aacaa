/*
 * Checked exception that passes the failing instance, a message and a cause to CommonException.
 */
package velrano.models.meta;

import com.cosylab.util.CommonException;

public class InstantiationException extends CommonException {

	public InstantiationException(Object instance, String message, Throwable cause) {
		super(instance, message, cause);
	}
}

/*
 * Checked exception of plug operations. Plug.check throws it as is, or wraps any other completion
 * failure in it.
 */
package velrano.pluggable;

import com.cosylab.util.CommonException;

public class PlugException extends CommonException {

	public PlugException(Object instance, String message) {
		super(instance, message);
	}

	public PlugException(Object instance, String message, Throwable cause) {
		super(instance, message, cause);
	}
}

/*
 * Checked exception for a failed index query, carrying the source instance and a message.
 */
package velrano.engine;

import com.cosylab.util.CommonException;

public class IndexingException extends CommonException {

	public IndexingException(Object instance, String message) {
		super(instance, message);
	}
}

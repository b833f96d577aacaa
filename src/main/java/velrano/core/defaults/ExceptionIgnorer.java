/*
 * Constructing one logs the throwable at FINE as "Exception ignored."; a source identifier is
 * found only for a CommonException whose object is Identifiable.
 */
package velrano.core.defaults;

import velrano.core.Identifiable;
import velrano.core.Identifier;

import com.cosylab.util.CommonException;

import java.util.logging.Level;

/**
 * Reports an exception that is ignored, at a fine level.
 */
public class ExceptionIgnorer {

	public ExceptionIgnorer(Throwable t) {
		Object instance = t instanceof CommonException ? ((CommonException) t).getInstance() : null;
		Identifier source = instance instanceof Identifiable ? ((Identifiable) instance).getIdentifier() : null;
		new MessageLogEntry(source, "Exception ignored.", t, Level.FINE).dispatch();
	}
}

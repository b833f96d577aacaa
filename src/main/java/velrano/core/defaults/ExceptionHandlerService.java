/*
 * Logs a CommonException as a SEVERE message log entry with its message. The entry names the
 * identifier of the object it came from only when that object is Identifiable, and otherwise names
 * none.
 */
package velrano.core.defaults;

import velrano.core.Identifiable;
import velrano.core.Identifier;

import com.cosylab.util.CommonException;

import java.util.logging.Level;

/**
 * Receives every new exception that reports itself, and logs it.
 */
public class ExceptionHandlerService {

	public void exceptionInstantiated(CommonException exception) {
		Object instance = exception.getInstance();
		Identifier source = instance instanceof Identifiable ? ((Identifiable) instance).getIdentifier() : null;
		new MessageLogEntry(source, exception.getMessage(), exception, Level.SEVERE).dispatch();
	}
}

package velrano.core.defaults;

import java.text.SimpleDateFormat;

/**
 * Formats message log entries.
 */
public class DefaultLogFormatter {

	private DefaultLogFormatter() {
	}

	/**
	 * Time, level, originator, message and the exception, on one line.
	 */
	public static String createShortReport(MessageLogEntry entry) {
		StringBuffer sb = new StringBuffer(200);
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(entry.getTimestamp()));
		sb.append(' ').append(entry.getSeverity().getName());
		sb.append(" [").append(entry.getOriginator().getName()).append("] ");
		sb.append(entry.getMessage());
		if (entry.getException() != null)
			sb.append(" : ").append(entry.getException());
		return sb.toString();
	}
}

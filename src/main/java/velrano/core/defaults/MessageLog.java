package velrano.core.defaults;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Log of message log entries; prints the short report of each to the standard error stream.
 */
public class MessageLog extends Logger {

	public MessageLog() {
		super("velrano", null);
		setUseParentHandlers(false);
		addHandler(new Handler() {
			public void publish(LogRecord record) {
				if (isLoggable(record))
					System.err.println(record instanceof MessageLogEntry
						? DefaultLogFormatter.createShortReport((MessageLogEntry) record) : record.getMessage());
			}

			public void flush() {
				System.err.flush();
			}

			public void close() {
			}
		});
	}
}

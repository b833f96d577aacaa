package velrano.framework;

import java.util.EventObject;

/**
 * A report of a problem, sent to the report listeners of its source.
 */
public class ReportEvent extends EventObject {

	private final String message;
	private Exception exception = null;

	public ReportEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Sends this event to the source's report listeners.
	 */
	public void dispatch() {
		if (!(getSource() instanceof ReportEventSource))
			return;
		ReportListener[] listeners = ((ReportEventSource) getSource()).getReportListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].reportReceived(this);
	}
}

/*
 * Told of each ReportEvent dispatched from a source it was added to.
 */
package velrano.framework;

import java.util.EventListener;

public interface ReportListener extends EventListener {

	void reportReceived(ReportEvent event);
}

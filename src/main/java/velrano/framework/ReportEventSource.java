/*
 * Object that keeps report listeners, which ReportEvent.dispatch reads to deliver reports.
 */
package velrano.framework;

public interface ReportEventSource {

	void addReportListener(ReportListener listener);

	ReportListener[] getReportListeners();

	void removeReportListener(ReportListener listener);
}

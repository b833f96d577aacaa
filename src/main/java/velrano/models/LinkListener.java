/*
 * Told when a linkable's link is established, lost, suspended or resumed.
 */
package velrano.models;

import java.util.EventListener;

public interface LinkListener extends EventListener {

	void linkEstablished(LinkEvent e);

	void linkLost(LinkEvent e);

	void linkableSuspended(LinkEvent e);

	void linkableResumed(LinkEvent e);
}

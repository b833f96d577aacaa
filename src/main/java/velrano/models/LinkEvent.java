package velrano.models;

import java.util.EventObject;

/**
 * A linkable's link was established or lost.
 */
public class LinkEvent extends EventObject {

	public LinkEvent(Linkable source) {
		super(source);
	}
}

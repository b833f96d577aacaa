/*
 * Stand-in for the outside com.cosylab library, which no package registry serves: written from
 * this project's callers only.
 */
package com.cosylab.datatypes;

import java.util.EventListener;

public interface ResponseListener extends EventListener {

	void responseReceived(ResponseEvent event);

	void responseError(ResponseEvent event);
}

/*
 * Names the request life cycle statuses, from constructed to awaiting collection, and two response
 * keeping modes.
 */
package velrano.engine;

/**
 * Request statuses and response keeping modes.
 */
public interface EngineConstants {

	short REQ_CONSTRUCTED = 0;
	short REQ_SUBMITTED = 1;
	short REQ_STARTED = 2;
	short REQ_ENDED = 3;
	short REQ_ARCHIVED = 4;
	short REQ_AWAITING_GC = 5;

	short RESPONSE_KEEP_LATEST = 0;
	short RESPONSE_KEEP_ALL = 1;
}

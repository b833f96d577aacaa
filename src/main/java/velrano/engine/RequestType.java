/*
 * Outside group requests, a SINGLE_REQUEST ends after its first dispatched response.
 */
package velrano.engine;

public enum RequestType {
	SINGLE_REQUEST, REPEATED_REQUEST
}

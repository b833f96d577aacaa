/*
 * Kind of value a request expects back, set before submitting it.
 */
package velrano.engine;

public enum ResponseType {
	DOUBLE, LONG, STRING, OBJECT, LONG_SEQ
}

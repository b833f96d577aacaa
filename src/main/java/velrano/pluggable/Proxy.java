package velrano.pluggable;

/**
 * A plug's handle of one connection.
 */
public interface Proxy {
}

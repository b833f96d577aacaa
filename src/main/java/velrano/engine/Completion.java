package velrano.engine;

/**
 * The outcome of (part of) a request.
 */
public interface Completion extends EngineConstants {
}

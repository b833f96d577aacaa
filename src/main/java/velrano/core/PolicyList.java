package velrano.core;

/**
 * A set of quality of service policies.
 */
public class PolicyList {
}

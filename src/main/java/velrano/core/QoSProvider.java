package velrano.core;

/**
 * Object whose quality of service is set by policies.
 */
public interface QoSProvider {

	Class[] getSupportedPolicies();

	PolicyList installPolicies(PolicyList policies);

	void refreshHierarchicalPolicies();
}

package com.renrorel.drive.modules.config.policy;

import com.renrorel.drive.modules.config.Config;

import java.util.Set;

/**
 * Compiles Core360 policies into Core360 configurations.
 */
public interface PolicyCompiler {
	/**
	 * Returns a set of all policy keys used to compile this config.
	 *
	 * @return Returns the set of all policy keys.
	 */
	Set<String> getPolicyKeys();

	/**
	 * Recompiles the config with a new policy value.
	 *
	 * @param policyKey   Specifies the policy key.
	 * @param policyValue Specifies the policy value.
	 * @return Returns a set of config objects resulting from the policy change, or null if
	 * nothing happens.
	 */
	Config[] setPolicy(String policyKey, String policyValue);
}

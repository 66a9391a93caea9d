/*
 * Hands out one PolicyCompiler per config key, creating a SimpleJsonPolicyCompiler on first
 * request and reusing it afterwards; the synchronized method guards the shared HashMap cache.
 */
package com.renrorel.drive.modules.config.policy;

import java.util.HashMap;
import java.util.Map;

public class PolicyCompilerFactory {

	private final Map<String, PolicyCompiler> cache;

	public PolicyCompilerFactory() {
		cache = new HashMap<>();
	}

	public synchronized PolicyCompiler getFromConfigKey(String configKey) {
		PolicyCompiler configProcessor;
		if (cache.containsKey(configKey)) {
			configProcessor = cache.get(configKey);
		} else {
			configProcessor = new SimpleJsonPolicyCompiler(configKey);
			cache.put(configKey, configProcessor);
		}
		return configProcessor;
	}
}

package com.renrorel.drive.modules.config.policy;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.config.Config;

import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles exactly one policy key, equal to the config key, into a single Config holding the value
 * as a JSON object.
 */
public class SimpleJsonPolicyCompiler implements PolicyCompiler {

	private final static Logger log = LoggerFactory.getLogger(SimpleJsonPolicyCompiler.class);

	private final String configKey;

	public SimpleJsonPolicyCompiler(String configKey) {
		this.configKey = configKey;
	}

	/**
	 * @return Returns a set containing the config key
	 */
	@Override
	public Set<String> getPolicyKeys() {
		return CollectionHelper.createHashSet(configKey);
	}

	/**
	 * If the policy corresponds to the config key, this method creates the corresponding
	 * config object. Otherwise, it returns null.
	 */
	@Override
	public Config[] setPolicy(String policyKey, String policyValue) {
		try {
			// Any other key is logged and yields null, which callers treat as no change.
			if (configKey.equals(policyKey)) {
				JSONObject valueJSON;
				// A null value compiles to an empty JSON object, not to a null config.
				if (policyValue != null) {
					valueJSON = new JSONObject(policyValue);
				} else {
					valueJSON = new JSONObject();
				}

				return new Config[]{new Config(configKey, new Date(), null, valueJSON)};
			} else {
				log.warn("trying to set a policy not concerned by this compiler");
				return null;
			}
		} catch (JSONException e) {
			// A value that is not a JSON object, such as "42", is stored as {"value":"42"}.
			try {
				// Not a JSON object: wrap the raw value
				return new Config[]{new Config(configKey, new Date(), null, new JSONObject().put("value", policyValue))};
			} catch (JSONException e1) {
				log.warn("setPolicy failing for " + policyValue, e1);
			}
		}
		// Reached only when even wrapping the raw value fails.
		return null;
	}
}

package com.renrorel.drive.modules.config;

import android.support.annotation.NonNull;

import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.lambda.Func1;
import com.norlebex.drive.lib.lambda.Func2;

import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static factories for functions that turn the list of configs for one key into a value.
 */
public final class ConfigCompilers
{
	private static final Logger log = LoggerFactory.getLogger(ConfigCompilers.class);

	private ConfigCompilers()
	{
	}

	/**
	 * A config compiler that compiles a {@linkplain JSONObject} by simply combining
	 * the JSON of all configs into one JSON using the given order. The property
	 * values that appear later in the config list will overwrite the ones that appear
	 * earlier.
	 * 
	 * @param configOrder The order in which configs must be compiled.
	 * @return A new JSON object that contains the JSON of all the configs.
	 */
	public static Func1<List<Config>, JSONObject> jsonSimpleConfigCompiler(@NonNull final Comparator<Config> configOrder)
	{
		// Sorts the caller's list in place when applied; a null list gives an empty JSON object.
		return configs -> {
			return getJsonObject(configOrder, configs);
		};
	}

	/**
	 * A config compiler that compiles a simple object by simply combining
	 * the JSON of all configs into one JSON using the given order. The property
	 * values that appear later in the config list will overwrite the ones that appear
	 * earlier.
	 * 
	 * @param classOfT The class that Gson will use to create an instance of T.
	 * @param configOrder The order in which configs must be compiled.
	 * @param defaultValue The value to return if the configs could not be compiled for
	 * 	 some reason.
	 * @return A new object instance.
	 */
	public static <T> Function<List<Config>, T> objectSimpleConfigCompiler(Class<T> classOfT, @NonNull final Comparator<Config> configOrder, @NonNull final T defaultValue)
	{
		// An Error or RuntimeException thrown while merging or parsing falls back to defaultValue;
		// other exceptions reach the caller.
		return configList -> {
			if (configList == null || configList.isEmpty())
				return defaultValue;

			try
			{
				final JSONObject json = getJsonObject(configOrder, configList);

				return GsonHelper.getDefaultGson().fromJson(json.toString(), classOfT);
			}
			catch (RuntimeException | Error error)
			{
				log.warn("objectSimpleConfigCompiler", error);
			}

			return defaultValue;
		};
	}

	@NonNull
	private static JSONObject getJsonObject(@NonNull Comparator<Config> configOrder, List<Config> configList)
	{
		// This is the caller's list, so the sort below reorders it in place.
		final List<Config> configs = configList;
		if (configs == null)
			return new JSONObject();
		// After sorting, later configs overwrite earlier keys. Example: country {"a":1} then user
		// {"a":2} gives {"a":2}.
		Collections.sort(configs, configOrder);

		final JSONObject combinedJSON = new JSONObject();
		for (final Config config : configs)
		{
			if (config.json == null)
				continue;

			final Iterator<String> keysEnum = config.json.keys();
			while (keysEnum.hasNext())
			{
				String key = keysEnum.next();

				try
				{
					Object value = config.json.opt(key);
					// The merge is shallow: a nested object replaces the earlier one whole.
					combinedJSON.putOpt(key, value);
				}
				catch (JSONException ex) {
					log.error("getJsonObject error ", ex);
				}
			}
		}
		return combinedJSON;
	}

	/**
	 * This compiler gets a string value out of a list of configs.
	 * 
	 * @param valueKey The key of the config value to get.
	 * @param configOrder The comparator used to find a relative order between two configs. A larger value of the comparator
	 * will result in the config to be chosen.
	 * @param defaultValue The value to return if none of the configs have the given key.
	 * @return A new config compiler that compiles a string.
	 */
	public static Func1<Config[], String> stringConfigCompiler(@NonNull final String valueKey, @NonNull final Comparator<Config> configOrder, @NonNull final String defaultValue)
	{
		// Sorts the passed array in place; an empty array gives defaultValue.
		return configs -> {
            if (configs == null)
                return defaultValue;
            Arrays.sort(configs, configOrder);

            // Starting from the back of the array (later configs are "more important" than earlier configs)
            // we try to find a valid value for the key.
            for (int i = configs.length - 1; i >= 0; --i)
            {
                final Config config = configs[i];
                if (config.json != null && config.json.has(valueKey))
                {
                    // The config sorted last that has the key decides.
                    return config.json.optString(valueKey);
                }
            }

            return defaultValue;
		};
	}

	/**
	 * This compiler returns a boolean value from a list of configs.
	 * The returned value is from the latest config in the config
	 * list that has a value for the given key.
	 *
	 * @param valueKey The key of the config value to get.
	 * @param configOrder The comparator used to find a relative order between two configs. A larger value of the comparator
	 * will result in the config to be chosen.
	 * @param defaultValue The value to return if none of the configs have the given key.
	 * @return A new config compiler that compiles a boolean.
	 */
	public static Function<List<Config>, Boolean> booleanConfigCompiler(@NonNull final String valueKey, @NonNull final Comparator<Config> configOrder, @NonNull final Boolean defaultValue)
	{
		// Sorts the passed list in place. Example with the context order: fleet {"value":false}
		// and user {"value":true} gives true.
		return configs -> {
            if (configs == null)
                return defaultValue;
            Collections.sort(configs, configOrder);

            // Starting from the back of the array (later configs are "more important" than earlier configs)
            // we try to find a valid value for the key.
            for (int i = configs.size() - 1; i >= 0; --i)
            {
                final Config config = configs.get(i);
                if (config.json == null)
                    continue;
                if (config.json.has(valueKey))
                    return getBoolean(config.json.opt(valueKey));
            }

            return defaultValue;
		};
	}

	/*
	 * This compiler returns a boolean value from a list of configs.
	 * The values of all configs that have the given key are reduced
	 * into one value in config order.
	 *
	 * @param valueKey The key of the config value to get.
	 * @param configOrder The comparator used to order the configs.
	 * @param sampleReducer Reduces all boolean values from the config list
	 * @param defaultValue The value to return if none of the configs have the given key.
	 * @return A new config compiler that compiles a boolean.
	 */
	public static Func1<Config[], Boolean> booleanConfigCompiler(@NonNull final String valueKey, @NonNull final Comparator<Config> configOrder, @NonNull final Func2<Boolean, Boolean, Boolean> sampleReducer, @NonNull final Boolean defaultValue)
	{
		// Values are reduced in sorted order, and the first reducer call gets null as its first
		// argument. Example: with (a, b) -> a == null ? b : a && b, values true then false give
		// false.
		return configs -> {
            if (configs == null)
                return defaultValue;
            Arrays.sort(configs, configOrder);

            Boolean result = null;
            for (final Config config : configs)
            {
                if (config.json == null)
                    continue;
                if (config.json.has(valueKey))
                    result = sampleReducer.apply(result, getBoolean(config.json.opt(valueKey)));
            }

            // If no config has the key, the reducer never runs.
            return result != null ? result : defaultValue;
		};
	}

	/**
	 * Numbers are true when non-zero; strings are true only for "true" or "yes" in any case, so
	 * "1" and "on" give false.
	 */
	private static Boolean getBoolean(Object o)
	{
		if (o == null)
			return null;
		if (o instanceof Boolean)
			return (boolean) o;
		if (o instanceof Integer)
			return (int) o != 0;
		if (o instanceof Long)
			return (long) o != 0;
		if (o instanceof Float)
			return (float) o != 0;
		if (o instanceof Double)
			return (double) o != 0;
		if (o instanceof String)
		{
			String s = (String) o;
			return "true".equalsIgnoreCase(s)
				|| "yes".equalsIgnoreCase(s);
		}

		// Any other non-null value, JSONObject.NULL, arrays and objects included, counts as true.
		return true;
	}
}

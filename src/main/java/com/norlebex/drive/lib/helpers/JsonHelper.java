/*
 * Converts between org.json values, string arrays, collections, Android Bundles and Gson-copied
 * objects, and compares JSON trees by value. The opt readers treat a null object, a missing key
 * and an explicit JSON null the same way and return the caller's default for all three, so callers
 * need no has or isNull checks. The public equals walks nested objects through the private Object
 * overload, which also walks arrays element by element. Every method is static, and the only
 * shared state is the class logger.
 */
package com.norlebex.drive.lib.helpers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonHelper {
    private static final Logger log = LoggerFactory.getLogger(JsonHelper.class);

    /**
     * Returns null rather than an empty array when the key is absent or holds something other than
     * an array, because optJSONArray yields null in both cases.
     */
    public static String[] getStringArray(final JSONObject jobj, final String name) throws JSONException {
        final JSONArray array = jobj.optJSONArray(name);
        return array == null ? null : getStringArray(array);
    }

    /**
     * Deep-copies by serialising to JSON with Gson and reading the text back as clazz, so only
     * state that Gson serialises survives the copy. A serialisation failure is logged and gives a
     * null result.
     */
    public static <T> T clone(final T obj, final Class<T> clazz) {
        final Gson gson = new Gson();
        String json;
        try {
            json = gson.toJson(obj);
        } catch (final JsonSyntaxException e) {
            log.warn("JsonSyntaxException: ", e);
            json = null;
        } catch (final JsonParseException e) {
            log.warn("JsonParseException: ", e);
            json = null;
        }
        return json == null ? null : gson.fromJson(json, clazz);
    }

    /**
     * JSON nulls become Java null entries, so positions stay aligned with the source array.
     * getString turns other scalars into their text, so ["a", null, 3] gives {"a", null, "3"}.
     */
    public static String[] getStringArray(final JSONArray array) throws JSONException {
        final String[] ret = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            ret[i] = array.isNull(i) ? null : array.getString(i);
        }
        return ret;
    }

    /**
     * A null input gives an empty JSONArray, not null. Element order is kept.
     */
    public static JSONArray toJsonArray(final String[] strings) throws JSONException {
        final JSONArray ret = new JSONArray();
        if (strings != null) {
            for (final String str : strings) {
                ret.put(str);
            }
        }
        return ret;
    }

    /**
     * Same contract as the array overload. Order follows the collection's iterator.
     */
    public static JSONArray toJsonArray(final Collection<String> strings) throws JSONException {
        final JSONArray ret = new JSONArray();
        if (strings != null) {
            for (final String str : strings) {
                ret.put(str);
            }
        }
        return ret;
    }

    /**
     * Two nulls are equal and a single null is unequal. Otherwise both objects must have the same
     * key count, and every key of obj1 must map to an equal value in obj2. Because the sizes
     * match, obj2 cannot hold extra keys. Key order is ignored: {"a":1,"b":2} equals
     * {"b":2,"a":1}.
     */
    public static boolean equals(final JSONObject obj1, final JSONObject obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        }
        // The XOR is true exactly when one side is null, so past this check both objects are
        // non-null.
        if (obj1 == null ^ obj2 == null) {
            return false;
        }

        if (obj1.length() != obj2.length()) {
            return false;
        }

        for (final Iterator<String> iter = obj1.keys(); iter.hasNext(); ) {
            final String key = iter.next();
            final Object val1 = obj1.opt(key);
            final Object val2 = obj2.opt(key);
            if (!equals(val1, val2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Values of different runtime classes never match, so Integer 1 differs from Long 1 and from
     * Double 1.0. Strings go through StringHelper.equals, objects and arrays recurse, and every
     * other type uses its own equals.
     */
    private static boolean equals(final Object val1, final Object val2) {
        if (val1 == null && val2 == null) {
            return true;
        }
        if (val1 == null ^ val2 == null) {
            return false;
        }
        if (val1.getClass() != val2.getClass()) {
            return false;
        }

        if (val1 instanceof String) {
            return StringHelper.equals((String) val1, (String) val2);
        } else if (val1 instanceof JSONObject) {
            return equals((JSONObject) val1, (JSONObject) val2);
        } else if (val1 instanceof JSONArray) {
            final JSONArray arr1 = (JSONArray) val1;
            final JSONArray arr2 = (JSONArray) val2;

            if (arr1.length() != arr2.length()) {
                return false;
            }

            // Arrays are compared position by position, so [1,2] differs from [2,1]. A
            // JSONException while reading an element counts as a mismatch.
            for (int i = 0; i != arr1.length(); ++i) {
                boolean eq;
                try {
                    eq = equals(arr1.get(i), arr2.get(i));
                } catch (final JSONException e) {
                    return false;
                }
                if (!eq) {
                    return false;
                }
            }
            return true;
        } else {
            return val1.equals(val2);
        }
    }

    /**
     * Passes 0 as the default so that unboxing the boxed result never meets null.
     */
    public static int optInteger(final JSONObject json, final String name) {
        return optInteger(json, name, 0);
    }
    /**
     * Once the key holds a non-null value, optInt converts it. A non-numeric value falls back to
     * the default, or to 0 when the default is null. For example, {"n":"7"} gives 7 and {"n":null}
     * gives defaultValue.
     */
    public static Integer optInteger(final JSONObject json, final String name, final Integer defaultValue) {
        return json == null || !json.has(name) || json.isNull(name)
            ? defaultValue
            : Integer.valueOf(json.optInt(name, defaultValue != null ? defaultValue : 0));
    }

    public static double optDouble(final JSONObject json, final String name) {
        return optDouble(json, name, 0.0);
    }
    /**
     * Same lookup rules as optInteger. A value that is not numeric gives the default, or 0 when
     * the default is null.
     */
    public static Double optDouble(final JSONObject json, final String name, final Double defaultValue) {
        return json == null || !json.has(name) || json.isNull(name)
            ? defaultValue
            : Double.valueOf(json.optDouble(name, defaultValue != null ? defaultValue : 0));
    }

    public static boolean optBoolean(final JSONObject json, final String name) {
        return optBoolean(json, name, false);
    }
    public static Boolean optBoolean(final JSONObject json, final String name, final Boolean defaultValue) {
        return json == null || !json.has(name) || json.isNull(name)
            ? defaultValue
            : Boolean.valueOf(json.optBoolean(name, defaultValue != null ? defaultValue : false));
    }

    public static String optString(final JSONObject json, final String name) {
        return optString(json, name, null);
    }
    /**
     * For a present, non-null key, optString returns the value's text form, so the number 5 comes
     * back as "5".
     */
    public static String optString(final JSONObject json, final String name, final String defaultValue) {
        return json == null || !json.has(name) || json.isNull(name)
            ? defaultValue
            : json.optString(name, defaultValue);
    }

    /**
     * Double, Integer, String and Boolean values keep their type, and any other value, such as a
     * Long, is stored as its toString text. If a put fails, that key is logged and skipped, so the
     * result can lack keys. A null value leaves its key out, because JSONObject.put removes the
     * mapping for null.
     */
    public static JSONObject fromBundle(final Bundle parameters) {
        final JSONObject result = new JSONObject();

        for (final String key : parameters.keySet()) {
            final Object value = parameters.get(key);

            try {
                if (value == null) {
                    result.put(key, null);
                } else if (value instanceof Double
                           || value instanceof Integer
                           || value instanceof String
                           || value instanceof Boolean) {
                    result.put(key, value);
                } else {
                    result.put(key, value.toString());
                }
            } catch (final JSONException e) {
                log.error("Error putting JSON " + key + "=" + value);
            }
        }
        return result;
    }

    /**
     * Strict version of fromBundle: a value that is neither a String nor null aborts the whole
     * call with a JSONException, and no partial object is returned.
     */
    public static JSONObject fromBundleOfStrings(final Bundle parameters) throws JSONException {
        final JSONObject result = new JSONObject();

        for (final String key : parameters.keySet()) {
            final Object value = parameters.get(key);

            if (value instanceof String || value == null) {
                result.put(key, value);
            } else {
                throw new JSONException("only String can be extracted");
            }
        }
        return result;
    }

    /**
     * Reverse of fromBundleOfStrings. Any value that is not a String, such as a number or a nested
     * object, aborts with a JSONException.
     */
    public static Bundle stringsToBundle(final JSONObject json) throws JSONException {
        final Bundle result = new Bundle();
        for (final Iterator<String> iter = json.keys(); iter.hasNext(); ) {
            final String key = iter.next();
            final Object value = json.get(key);
            if (value instanceof String || value == null) {
                result.putString(key, (String) value);
            } else {
                throw new JSONException("only String can be extracted");
            }
        }
        return result;
    }
}

package com.norlebex.drive.lib.helpers;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntentHelper {
	
	private IntentHelper() { /* DO NOTHING */}
	
	/**
	 * Puts an extra object to and intent. The type of the extra object is determined at run-time and the correct
	 * {@link Intent#putExtra} method is called. Values of other types are ignored.
	 */
	public static void putExtra(Intent intent, String key, Object value) {
		// JSON numbers arrive as Integer, Long or Double and map to their primitive overloads.
		// Nested objects, arrays, JSONObject.NULL and null are silently dropped.
		if (value instanceof Boolean) {
			intent.putExtra(key, (boolean) value);
		} else if (value instanceof Byte) {
			intent.putExtra(key, (byte) value);
		} else if (value instanceof Character) {
			intent.putExtra(key, (char) value);
		} else if (value instanceof Short) {
			intent.putExtra(key, (short) value);
		} else if (value instanceof Integer) {
			intent.putExtra(key, (int) value);
		} else if (value instanceof Long) {
			intent.putExtra(key, (long) value);
		} else if (value instanceof Float) {
			intent.putExtra(key, (float) value);
		} else if (value instanceof Double) {
			intent.putExtra(key, (double) value);
		} else if (value instanceof String) {
			intent.putExtra(key, (String) value);
		}
	}
	
	public static String extrasString(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) return null;
		
		return bundleString(extras);
	}
	
	public static String bundleString(Bundle extras) {
		if (extras == null) return null;
		
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (String key : extras.keySet()) {
			// Bundle.get on a key unparcels the whole bundle; values are printed via their
			// toString.
			sb.append(String.format(" %s=%s", key, extras.get(key)));
		}
		sb.append(" }");
		
		return sb.toString();
	}
	
	/**
	 * Generate an Intent from a description encoded in JSON.
	 * <p/>
	 * The descriptor can contain action, package, class, flags, data and extras of the Intent.
	 * 
	 * @param po Parameters descriptor
	 * @return Generated Intent
	 */
	@SuppressWarnings("StringEquality")
	public static Intent buildIntent(JSONObject po) throws JSONException {
		Intent intent = new Intent(JsonHelper.optString(po, "action"));
		if (po.has("packageName")) {
			if (po.has("className")) {
				// className together with packageName sets an explicit component; packageName
				// alone only limits resolution. className without packageName is ignored.
				intent.setClassName(po.getString("packageName"), po.getString("className"));
			}
			else {
				intent.setPackage(po.getString("packageName"));
			}
		}
		if (po.has("action")) {
			intent.setAction(po.getString("action"));
		}
		if (po.has("flags")) {
			// Explicit flags replace the default. Without them, FLAG_ACTIVITY_NEW_TASK is set when
			// "_type" is "activity", which is given as the fallback. Starting an activity from a
			// non-activity context needs this flag.
			intent.setFlags(po.getInt("flags"));
		}
		else if ("activity".equals(JsonHelper.optString(po, "_type", "activity"))) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (po.has("data")) {
			intent.setData(Uri.parse(po.getString("data")));
		}
		if (po.has("extras")) {
			JSONObject extras = po.getJSONObject("extras");
			Iterator<String> keys = extras.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values of unsupported types are skipped by putExtra without an error.
				putExtra(intent, key, extras.get(key));
			}
		}
		return intent;
	}
	
	public static String toString(Intent intent) {
		if (intent == null) return "null";
		
		StringBuilder sb = new StringBuilder();
		// A null action appends the text "null".
		sb.append(intent.getAction());
		
		ComponentName component = intent.getComponent();
		if (component != null) {
			sb.append(" component=");
			sb.append(component.toShortString());
		}
		
		// Append extras
		Bundle extras = intent.getExtras();
		if (extras != null) {
			sb.append(" {");
			for (String key : extras.keySet()) {
				sb.append(String.format(" %s=%s", key, extras.get(key)));
			}
			sb.append(" }");
		}
		
		// Append flags
		sb.append(String.format(" flags=0x%04X", intent.getFlags()));
		
		return sb.toString();
	}
	
}

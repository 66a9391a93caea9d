/*
 * Fixes the callback's result type to a parsed JSON object.
 */
package com.norlebex.drive.lib.http;

import org.json.JSONObject;

public class JSONCallback extends GenericCallback<JSONObject> {}

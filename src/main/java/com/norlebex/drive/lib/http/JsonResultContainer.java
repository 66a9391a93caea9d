/*
 * Pairs a parsed JSON response body with its HTTP status code, as RestHttpClient's
 * Single-returning post emits on success.
 */
package com.norlebex.drive.lib.http;

import org.json.JSONObject;

public class JsonResultContainer {
    public JSONObject response;
    public int responseCode;

    public JsonResultContainer(JSONObject response, int responseCode) {
        this.response = response;
        this.responseCode = responseCode;
    }
}

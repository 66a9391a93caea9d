package com.norlebex.drive.lib.http;

import org.json.JSONObject;

/**
 * Captures the JSON result along with the original error.
 */
public class JsonResultError extends Throwable {
    private JSONObject jsonResponse;

    /**
     * The original exception becomes the cause; the parsed error body rides alongside.
     */
    public JsonResultError(JSONObject jsonResponse, Exception e) {
        super(e);
        this.jsonResponse = jsonResponse;
    }

    public JSONObject getJsonResponse() {
        return jsonResponse;
    }
}

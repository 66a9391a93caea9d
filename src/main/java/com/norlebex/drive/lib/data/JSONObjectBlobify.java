/*
 * Keeps a JSON object as raw text so the holder stays Java-serializable; getJSONValue parses that
 * text on first use, and the Gson deserializer fills it from the incoming element.
 */
package com.norlebex.drive.lib.data;

import com.google.gson.JsonDeserializer;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONObjectBlobify implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(JSONObjectBlobify.class);

    private String value;
    /**
     * Transient, so it is dropped on serialization and rebuilt from value on demand.
     */
    private transient JSONObject json;

    public String getValue() {
        return value;
    }

    public JSONObject getJSONValue() {
        if(json == null) {
            try {
                json = new JSONObject(value);
            } catch (JSONException e) {
                // After a parse failure json stays null, so null is returned and each later call
                // parses again.
                log.error("could not parse to JsonObject ",e);
            }
        }
        return json;
    }

    public static JsonDeserializer<JSONObjectBlobify> getGsonDeserializer() {
        return (json, typeOfT, context) -> {
            JSONObjectBlobify object = new JSONObjectBlobify();
            object.value = json.toString();
            return object;
        };
    }

}

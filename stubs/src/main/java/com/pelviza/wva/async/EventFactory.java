package com.pelviza.wva.async;

import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.DateTime;

/**
 * Stand-in for the WVA library (not served): turns one event-channel line into an event.
 * A line is a JSON object {"type": "alarm"|"subscription", "endpoint": name, "value": number, "timestamp": ISO time}.
 */
public class EventFactory {

    public enum Type { ALARM, SUBSCRIPTION }

    public static VehicleDataEvent parse(String line) throws JSONException {
        JSONObject json = new JSONObject(line);
        Type type = Type.valueOf(json.getString("type").toUpperCase());
        Double value = json.isNull("value") ? null : json.getDouble("value");
        DateTime time = json.has("timestamp") ? DateTime.parse(json.getString("timestamp")) : new DateTime();
        return new VehicleDataEvent(type, json.getString("endpoint"), new VehicleDataResponse(value, time));
    }
}

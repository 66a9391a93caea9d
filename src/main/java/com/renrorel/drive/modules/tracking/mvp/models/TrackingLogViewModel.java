/*
 * Turns one stored TrackingLog's JSON payload into fields a list row can show. The constructor
 * reads type, provider, coordinates and plug, then builds a readable value string whose wording
 * depends on the type, and getPosition picks which of those fields to display. A JSON error stops
 * parsing and leaves the rest at their defaults, but whenCreated is still copied.
 */
package com.renrorel.drive.modules.tracking.mvp.models;

import android.content.Context;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.norlebex.drive.lib.helpers.JsonHelper;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingLogViewModel {
    private static final Logger log = LoggerFactory.getLogger(TrackingLogViewModel.class);

    public String type;
    public String value;
    public Date whenCreated;
    public double latitude;
    public double longitude;
    public String provider;
    public String plug;

    /**
     * Location entries show both coordinates to five decimals in the device locale, for example
     * 52.123456 and 4.9 give "52.12346, 4.90000". The localized unknown text appears when either
     * coordinate is exactly zero, which is also their value when the JSON had no coordinates.
     * Other entries fall back to plug, then value, then an empty string.
     */
    public String getPosition(Context context) {
        if ("location".equals(type)) {
            if (latitude == 0 || longitude == 0) {
                return context.getString(R.string.location_unknown);
            }
            return String.format(Locale.getDefault(), "%1$.5f, %2$.5f", latitude, longitude);
        } else if (plug != null) {
            return plug;
        } else if (value != null) {
            return value;
        } else{
            return "";
        }
    }

    public TrackingLogViewModel(TrackingLog logInfo) {
        try {
            JSONObject data = logInfo.getDataJson();
            type = JsonHelper.optString(data, "type");
            if (data.has("provider")) {
                provider = data.get("provider").toString();
            }
            // Both keys must be present, otherwise both coordinates stay 0 and getPosition reports
            // the position as unknown.
            if (data.has("latitude") && data.has("longitude")) {
                latitude = data.getDouble("latitude");
                longitude = data.getDouble("longitude");
            }
            plug = JsonHelper.optString(data, "plug");

            // Fixed wording for config and timer changes; %.0f rounds the period, so 15.0 gives
            // "every 15 minutes" and 7.5 gives "every 8 minutes".
            switch (type) {
                case "config-change":
                    if (data.optBoolean("enabled", false) && data.has("periodMinutes")) {
                        value = String.format(Locale.getDefault(), "every %.0f minutes", data.getDouble("periodMinutes"));
                    } else {
                        value = "disabled";
                    }
                    break;
                case "timer-change":
                    if (data.optBoolean("running", false) && data.has("periodMinutes")) {
                        value = String.format(Locale.getDefault(), "every %.0f minutes", data.getDouble("periodMinutes"));
                    } else {
                        value = "not running";
                    }
                    break;
                // Other types prefer value, then running, then periodMinutes; getInt truncates a
                // fractional period.
                default:
                    if (data.has("value")) {
                        value = data.getString("value");
                    } else if (data.has("running")) {
                        value = "running " + data.getBoolean("running");
                    }  else if(data.has("periodMinutes")){
                        value = "periodMinutes " + data.getInt("periodMinutes");
                    } else {
                        value = "";
                    }
            }
        } catch (JSONException ex) {
            // Fields parsed before the failing key keep their values and later ones stay null or
            // zero.
            log.error("TrackingLogCellView", ex);
        }

        // Kept outside the try so the timestamp is set even when the payload fails to parse.
        whenCreated = logInfo.getWhenCreated();
    }
}

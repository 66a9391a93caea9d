/*
 * A single tracking event stored as a database row through ORMLite and uploaded through
 * DataSyncable, made of a random UUID id, the owning account id, a creation time and a JSON
 * payload string. The constructors build the payload from a type string, a type with a boolean
 * value, battery details or a caller's JSONObject. getDataJson later adds the id and an ISO UTC
 * creation time to that payload for sending. Equality and hashing rest on the id alone.
 */
package com.renrorel.drive.modules.tracking.data;

import com.renrorel.drive.modules.datasync.DataSyncable;
import com.renrorel.drive.modules.system.BatteryInfo;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingLog implements DataSyncable {

    private static final Logger log = LoggerFactory.getLogger(TrackingLog.class);

    public static final String TYPE_LOCATION = "location";
    public static final String TYPE_AIRPLANE_MODE = "airplane-mode";
    public static final String TYPE_NETWORK_RESTORE = "network-restored";
    public static final String TYPE_NETWORK_LOSS = "network-long-outage";
    public static final String TYPE_BATTERY_POWER = "power";
    public static final String TYPE_CONFIG_CHANGE = "config-change";
    public static final String TYPE_TIMER_CHANGE = "timer-change";
    public static final String TYPE_LOCATION_MODE = "location-mode";
    public static final String TYPE_BATTERY_LOW = "battery-low";
    public static final String TYPE_BATTERY_OK = "battery-ok";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ACCURACY = "accuracyM";
    public static final String KEY_BEARING = "bearing";
    public static final String KEY_SPEED = "speedKmph";
    public static final String KEY_USER_IDS = "userIds";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_AGE = "ageS";
    public static final String KEY_TRIGGER = "trigger";
    public static final String KEY_RUNNING = "running";
    public static final String KEY_PERIOD_MINUTES = "periodMinutes";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VALUE = "value";
    public static final String KEY_PRIMARY_VEHICLE_ID = "primaryVehicleId";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_PLUG = "plug";


    /**
     * The UUID string set by the account constructors is the row's primary key.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String                  accountId;

    @DatabaseField
    private Date whenCreated;

    /**
     * Kept as text rather than as a JSON object; it stays null when no payload was given or the
     * payload could not be built.
     */
    @DatabaseField
    protected String dataJson;

    public TrackingLog() {
        // empty constructor for ORMLite
    }

    /**
     * Every constructor except the empty one goes through here, so each log gets a fresh id and
     * the current time.
     */
    public TrackingLog(String accountId) {
        this.id = UUID.randomUUID().toString();
        this.accountId = accountId;
        this.whenCreated = new Date();
    }

    public TrackingLog(String accountId, JSONObject data) {
        this(accountId);
        // A null payload leaves dataJson null instead of storing the text of an empty object.
        if (data != null) {
            dataJson = data.toString();
        }
    }

    public TrackingLog(String accountId, String type) {
        this(accountId);
        // JSONObject.put declares JSONException; if it fails, the log keeps its id and time but
        // has no payload.
        try {
            JSONObject data = new JSONObject();
            data.put(KEY_TYPE, type);
            dataJson = data.toString();
        } catch (JSONException e) {
            log.error("TrackingLog " + type, e);
        }
    }

    public TrackingLog(String accountId, String type, boolean value) {
        this(accountId);
        try {
            JSONObject data = new JSONObject();
            data.put(KEY_TYPE, type);
            data.put(KEY_VALUE, value);
            dataJson = data.toString();
        } catch (JSONException e) {
            log.error("TrackingLog " + type, e);
        }
    }

    public TrackingLog(String accountId, BatteryInfo batteryInfo) {
        this(accountId);
        try {
            JSONObject data = new JSONObject();
            // okay has three states: null gives a plain power event, true gives battery-ok and
            // false gives battery-low, and level and plug are added in every case.
            if (batteryInfo.okay == null) {
                data.put(KEY_TYPE, TYPE_BATTERY_POWER);
            }
            else {
                data.put(KEY_TYPE, batteryInfo.okay ? TYPE_BATTERY_OK : TYPE_BATTERY_LOW);
            }
            data.put(KEY_LEVEL, batteryInfo.level);
            data.put(KEY_PLUG, batteryInfo.plugged);
            dataJson = data.toString();
        } catch (JSONException e) {
            log.error("TrackingLog " + batteryInfo, e);
        }
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public Date getWhenCreated() {
        return whenCreated;
    }

    public String getDataString() {
        return this.dataJson;
    }


    @Override
    public String getId() {
        return id;
    }

    @Override
    public JSONObject getDataJson() throws JSONException {
        // Builds a fresh object from the stored text on each call, so the added _id and
        // whenCreated never change dataJson, and a payload that already has an _id key has it
        // overwritten.
        JSONObject json = new JSONObject(dataJson);
        json.put("_id", id);
        json.put("whenCreated", DateHelper.formatIsoUtcDate(whenCreated));
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackingLog that = (TrackingLog) o;

        // Two logs whose ids are both null, such as ones made with the empty constructor before
        // their fields are set, count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public void setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;
    }

    @Override
    public String toString() {
        // Returns the raw payload, which is null for a log that has none.
        return dataJson;
    }

}

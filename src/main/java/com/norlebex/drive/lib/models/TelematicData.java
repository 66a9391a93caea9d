/*
 * Models one telematic reading for a vehicle channel, stored as a JSON object keyed by the channel
 * name, so one type can hold a string, boolean, number or location string. The typed constructors
 * wrap a single value into a fresh JSON object, and the typed getters read it back under the same
 * channel key. Extra keys can sit beside it and are read through getSubChannelData. Rows go to
 * SQLite through toContentValues and come back through fromCursorRow, which looks the account up
 * again through the app's account model. Equality and hashing use the vehicle, the channel and the
 * channel's value only.
 */
package com.norlebex.drive.lib.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.renrorel.drive.lib.helper.Optional;
import com.drew.lang.annotations.NotNull;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.DoubleHelper;
import com.norlebex.drive.lib.helpers.FloatHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelematicData implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(TelematicData.class);

    public static final String ACCOUNT_ID = "accountId";
    public static final String VEHICLE_ID = "vehicleId";
    public static final String CHANNEL = "channel";
    public static final String VALUE_JSON = "valueJson";
    public static final String VALUE = "value";
    public static final String WHEN_UPDATED = "whenUpdated";
    public static final String TELEMATIC_TYPE = "type";

    /**
     * Only the account id is kept; the constructor reads it from the account, so a null account
     * gives a null id.
     */
    public final String accountId;
    public final String vehicleId;
    public final String channel;
    /**
     * Holds the reading under the key equal to channel; it is null when a stored JSON string
     * failed to parse in fromCursorRow.
     */
    public final JSONObject values;
    public final Date whenUpdated;

    public static final String OPTION_ODOMETER_SOURCE = "odometerSource";
    public static final String OPTION_BT_NAME = "btName";
    public static final String OPTION_MAC_ADDRESS = "btMacAddress";
    public static final String OPTION_WIFI_DIRECT_PASSWORD = "password";
    public static final String OPTION_WIFI_DIRECT_SSID = "ssid";

    /**
     * Lists the columns fromCursorRow can read; VALUE is listed, but toContentValues writes only
     * VALUE_JSON and fromCursorRow never reads VALUE.
     */
    public static String[] projection() {
        return new String[]{ACCOUNT_ID, VEHICLE_ID, CHANNEL, VALUE, VALUE_JSON, WHEN_UPDATED};
    }

    public TelematicData(Core360Account account, String vehicleId, String channel, String value,  Date whenUpdated) {
        this(account, vehicleId, channel, new JSONObject(), whenUpdated);
        // A null value leaves the JSON object empty, so hasValue returns false and getValue
        // returns null rather than failing.
        if (value == null) return;
        try {
            // The channel name is also the JSON key, so a Double 42.0 on channel X is stored as
            // {X: 42.0} and read back by getDouble.
            values.put(channel, value);
        } catch (JSONException e) {
            log.error("Unable to put channel=" + channel + " value=" + value);
        }
    }

    public TelematicData(Core360Account account, String vehicleId, String channel, Boolean value,  Date whenUpdated) {
        this(account, vehicleId, channel, new JSONObject(), whenUpdated);
        if (value == null) return;
        try {
            values.put(channel, value);
        } catch (JSONException e) {
            log.error("Unable to put channel=" + channel + " value=" + value);
        }
    }

    public TelematicData(Core360Account account, String vehicleId, String channel, Double value,  Date whenUpdated) {
        this(account, vehicleId, channel, new JSONObject(), whenUpdated);
        if (value == null) return;
        try {
            values.put(channel, value);
        } catch (JSONException e) {
            log.error("Unable to put channel=" + channel + " value=" + value);
        }
    }

    public TelematicData(Core360Account account, String vehicleId, String channel, Integer value,  Date whenUpdated) {
        this(account, vehicleId, channel, new JSONObject(), whenUpdated);
        if (value == null) return;
        try {
            values.put(channel, value);
        } catch (JSONException e) {
            log.error("Unable to put channel=" + channel + " value=" + value);
        }
    }

    /**
     * Every other constructor delegates here; the given JSON object is stored by reference, so
     * later puts by the caller show through in this reading.
     */
    public TelematicData(Core360Account account, String vehicleId, String channel, JSONObject values, Date whenUpdated) {
        this.accountId = account == null ? null : account.getId();
        this.vehicleId = vehicleId;
        this.channel = channel;
        this.values = values;
        this.whenUpdated = whenUpdated;
    }

    public Object getValue() {
        return values != null && values.has(channel) ? values.opt(channel) : null;
    }

    public boolean hasValue() {
        return values != null && values.has(channel) && values.opt(channel) != null;
    }

    public boolean getBoolean(boolean valueDefault) {
        return JsonHelper.optBoolean(values, channel, valueDefault);
    }

    @NotNull
    public Optional<Boolean> getBoolean() {
        return Optional.of(JsonHelper.optBoolean(values, channel, null));
    }

    public double getDouble(double valueDefault) {
        return JsonHelper.optDouble(values, channel, valueDefault);
    }

    public Double getDouble() {
        return JsonHelper.optDouble(values, channel, null);
    }

    public int getInteger(int valueDefault) {
        return JsonHelper.optInteger(values, channel, valueDefault);
    }

    public Integer getInteger() {
        return JsonHelper.optInteger(values, channel, null);
    }

    /** Parses a tab separated "latitude, longitude[, accuracy]" value into a location. */
    public Location getLocation() {
        // Reads the channel value as text; "52.1\t4.3\t12" splits into latitude 52.1, longitude
        // 4.3 and accuracy 12, while "52.1\t4.3" leaves accuracy as NaN.
        String rawData = getString();
        if (rawData == null) return null;
        String parts[] = rawData.split("\t");
        if (parts.length < 2) {
            log.warn("Malformatted rawData: {}", rawData);
            return null;
        }
        // An unparsable latitude or longitude becomes null, and the check below then returns null
        // instead of throwing.
        Double latitude = DoubleHelper.parseDouble(parts[0], null);
        Double longitude = DoubleHelper.parseDouble(parts[1], null);
        float accuracy = Float.NaN;
        if (parts.length > 2) {
            accuracy = FloatHelper.parseFloat(parts[2], Float.NaN);
        }
        if (latitude != null && longitude != null) {
            Location location = new Location("telematic");
            location.setAccuracy(accuracy);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // Needs whenUpdated to be non-null, because its time is copied onto the location.
            location.setTime(whenUpdated.getTime());
            return location;
        }
        return null;
    }

    public String getString() {
        return JsonHelper.optString(values, channel, null);
    }

    /**
     * Reads any other key in the same JSON object, for readings that carry more than one field.
     */
    public String getSubChannelData(String subChannel) {
        return JsonHelper.optString(values, subChannel, null);
    }

    public static TelematicData[] fromCursor(Context context, Cursor cursor) {
        // The array is sized by the full row count, but the loop starts at the cursor's current
        // position, so the cursor must sit before the first row or the trailing slots stay null.
        TelematicData[] list = new TelematicData[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            list[i++] = fromCursorRow(context, cursor);
        }
        return list;
    }

    public static TelematicData fromCursorRow(Context context, Cursor cursor) {
        String accountId = cursor.getString(cursor.getColumnIndex(ACCOUNT_ID));
        String vehicleId = cursor.getString(cursor.getColumnIndex(VEHICLE_ID));
        String channel = cursor.getString(cursor.getColumnIndex(CHANNEL));
        String valueJsonString = cursor.getString(cursor.getColumnIndex(VALUE_JSON));
        JSONObject values = null;
        if (valueJsonString != null) {
            try {
                // If parsing fails, values stays null, so the returned reading has no value.
                values = new JSONObject(valueJsonString);
            } catch (JSONException e) {
                log.error("Unable to parse JSON channel=" + channel + " json=" + valueJsonString);
            }
        }
        Date whenUpdated = Sql.date(cursor, cursor.getColumnIndex(WHEN_UPDATED));
        // The account is looked up by id and its id is read back in the constructor; if the lookup
        // returns null, the stored account id becomes null.
        AccountModel modelInterface = LegacyApplication.getAppComponent(context).accountModel();
        return new TelematicData(
                modelInterface.getAccountLegacy(accountId),
                vehicleId,
                channel,
                values,
                whenUpdated
        );
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, accountId);
        values.put(VEHICLE_ID, vehicleId);
        values.put(CHANNEL, channel);
        // The whole JSON object is serialized, so sub-channel keys survive the round trip through
        // fromCursorRow.
        values.put(VALUE_JSON, this.values != null ? this.values.toString() : null);
        values.put(WHEN_UPDATED, Sql.date(whenUpdated));
        return values;
    }

    @Override
    public String toString() {
        return channel + "=" + getValue() + ", updated " + DateHelper.formatIsoUtcDate(whenUpdated);
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == null && o != null) return false;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TelematicData that = (TelematicData) o;

        if (vehicleId != null ? !vehicleId.equals(that.vehicleId) : that.vehicleId != null) return false;
        if (channel != null ? !channel.equals(that.channel) : that.channel != null) return false;
        return !(getValue() != null ? !getValue().equals(that.getValue()) : that.getValue() != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; the null seeds 1 and -1 are fixed
        // constants, so equal objects still share a hash.
        int result = vehicleId != null ? vehicleId.hashCode() : 1;
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        Object value = getValue();
        result = 31 * result + (value == null ? -1 : value.hashCode());
        return result;
    }

}

/*
 * Vehicle record stored through ORMLite, tied to an account through its Core360AccountSegmented
 * parent and exposed through the Vehicle interface. Up to three serialized JSON blobs hold
 * telematic connection settings. getTelematicConnection and getTelematicType check them in the
 * same fixed order and use the first one that is non-null. The static getDistanceMeter converts a
 * kilometre reading to metres and adds an odometer offset taken from that connection. The column
 * name constants let queries refer to mapped fields by name.
 */
package com.renrorel.drive.modules.masterdata.data;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.data.Core360AccountSegmented;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.lib.data.JSONObjectBlobify;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vehicle Entity Object Class
 */
@SuppressWarnings("unused")
public class VehicleData extends Core360AccountSegmented implements Vehicle, Serializable {
    /**
     * Captures the generic type ArrayList<VehicleData> so that a Gson-style deserializer can build
     * a typed list; a plain class literal would lose the element type.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<VehicleData>>() {
    }.getType();
    private static final Logger log = LoggerFactory.getLogger(VehicleData.class);
    private static final long serialVersionUID = 1L;
    /**
     * Column names that match the mapped field names below, for use in query builders.
     */
    public static final String COLUMN_DISPLAY = "name";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ID_QRCODE = "qrCodeId";
    public static final String COLUMN_WHEN_LAST_ATTACHED = "lastAttached";
    /**
     * Key read from a genx connection JSON by getDistanceMeter.
     */
    public static final String TELEMATIC_ODOMETER_OFFSET_KEY = "odometerOffset";

    /**
     * Primary key of the vehicle table.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String make;

    @DatabaseField
    private String model;

    @DatabaseField
    private Date lastAttached;

    @DatabaseField
    private String icon;

    @DatabaseField
    private String vehicleGroupId;

    @DatabaseField
    private String type;

    @DatabaseField
    private String VIN;

    @DatabaseField
    private String qrCodeId;

    /**
     * Each blob is stored with Java serialization. Only the first non-null one, in the order
     * ibright, digiWva, genx, counts as the vehicle's telematic connection.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private JSONObjectBlobify ibright;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private JSONObjectBlobify digiWva;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private JSONObjectBlobify genx;

    public VehicleData() {
    }

    /**
     * Passes the id and the account's ID to the parent. The account must be non-null, or
     * account.getId() throws.
     */
    public VehicleData(String id, Core360Account account, String name, String qrCodeId, String make, String model, String type) {
        super(id, account.getId());
        this.name = name;
        this.qrCodeId = qrCodeId;
        this.make = make;
        this.model = model;
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplay() {
        return getName();
    }

    @Override
    public String getMake() {
        return make;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public Date getLastAttached() {
        // A vehicle that was never attached reports the epoch, Date(0), rather than null, so
        // callers can compare dates without a null check.
        if (lastAttached == null) {
            return new Date(0);
        }
        return lastAttached;
    }

    @Override
    public void setLastAttached(Date lastAttached) {
        this.lastAttached = lastAttached;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getQrCodeId() {
        return qrCodeId;
    }

    /**
     * Returns the JSON of the first non-null blob, with a "type" key naming its source. A JSON or
     * null-pointer failure is logged and gives null, and so does a vehicle with no blob.
     */
    @Override
    public JSONObject getTelematicConnection() {
        try {
            if (ibright != null) {
                JSONObject jsonObject = ibright.getJSONValue();
                jsonObject.put("type", "ibright");
                return jsonObject;
            } else if (digiWva != null) {
                JSONObject jsonObject = digiWva.getJSONValue();
                jsonObject.put("type", "digiWva");
                return jsonObject;
            } else if (genx != null) {
                JSONObject jsonObject = genx.getJSONValue();
                jsonObject.put("type", "genx");
                return jsonObject;
            }
        } catch (JSONException | NullPointerException e) {
            log.error("Failed to setup getTelematicConnection", e);
            return null;
        }
        return null;
    }

    @Override
    public String getTelematicType() {
        // Uses the same precedence as getTelematicConnection, so the returned name matches the
        // "type" key that method adds.
        if (ibright != null) {
            return "ibright";
        } else if (digiWva != null) {
            return "digiWva";
        } else if (genx != null) {
            return "genx";
        }
        return null;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Falls back to the ID when the name is null or empty.
        return StringHelper.isNullOrEmpty(getName()) ? getId() : getName();
    }

    @Override
    public String toFullString() {
        // Debug form that includes the origin, reduced to a string by CollectionHelper.
        return "{ id:" + getId() + ", name:" + getName() + ", source:" + CollectionHelper.reduceString(getOrigin()) + "}";
    }

    @Override
    public String getVehicleGroupId() {
        return vehicleGroupId;
    }

    public String getVIN() {
        return VIN;
    }

    /**
     * Returns null for a null distance. Otherwise it multiplies by 1000: 12.5 km gives 12500.0. If
     * the vehicle's telematic type is genx and its connection has odometerOffset, the offset is
     * added, so an offset of 300 makes the result 12800.0.
     */
    public static Double getDistanceMeter(Vehicle vehicle, Double distanceKilometre) {
        Integer odometerOffset = null;
        if (distanceKilometre == null) {
            return null;
        }
        Double value = distanceKilometre * 1000;
        if (vehicle != null && "genx".equals(vehicle.getTelematicType())
                && vehicle.getTelematicConnection() != null
                && vehicle.getTelematicConnection().has(VehicleData.TELEMATIC_ODOMETER_OFFSET_KEY)) {
            // optInt gives 0 when the key's value cannot be read as an int. The connection is
            // rebuilt on each call, which is why it is re-read and checked again here.
            odometerOffset = vehicle.getTelematicConnection() != null ? vehicle.getTelematicConnection()
                    .optInt(VehicleData.TELEMATIC_ODOMETER_OFFSET_KEY) : null;
            value += odometerOffset;
        }
        return value;
    }

    /**
     * Helper class for deserialization
     */
    @SuppressWarnings("unused")
    public static class DataList extends Core360ResponseList<VehicleData> {
    }
}

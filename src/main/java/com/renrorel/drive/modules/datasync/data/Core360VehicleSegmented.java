/*
 * Abstract base for records owned by a vehicle; it adds an indexed vehicleId column to the
 * Core360AdtData columns.
 */
package com.renrorel.drive.modules.datasync.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Abstract database model
 */
public abstract class Core360VehicleSegmented extends Core360AdtData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String VEHICLE = "vehicleId";

    /**
     * The vehicle that owns the data
     */
    @DatabaseField(index = true)
    protected String vehicleId;

    public Core360VehicleSegmented() {
    }

    /**
     * @param id
     * @param accountId
     * @param vehicleId
     */
    public Core360VehicleSegmented(String id, String anchor, double resolveId, String accountId, String vehicleId) {
        // Only this constructor sets vehicleId; the other constructors leave it null.
        super(anchor, resolveId);
        this.accountId = accountId;
        this.vehicleId = vehicleId;
        this.setId(id);
    }

    /**
     * @param id
     * @param accountId
     */
    public Core360VehicleSegmented(String id, String accountId) {
        // Uses the implicit no-arg super constructor, so no anchor or resolve ID is passed up.
        this.accountId = accountId;
        this.setId(id);
    }

    /**
     * @param id
     * @param accountId
     */
    public Core360VehicleSegmented(String id, String anchor, double resolveId, String accountId) {
        super(anchor, resolveId);
        this.accountId = accountId;
        this.setId(id);
    }

    public String getVehicleId() {
        return vehicleId;
    }
}

/*
 * Base for malfunctions and diagnostics that concern a vehicle. It exposes the vehicle, its id and
 * its display text as the card subtitle. A null vehicle yields null for each of these.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.norlebex.drive.modules.vehicle.Vehicle;

/**
 * An EldMalfunction and EldDataDiag pertaining to a Vehicle.
 */
public abstract class EldMalDataVehicle extends EldMalData {

    protected Vehicle vehicle;

    public EldMalDataVehicle(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Vehicle vehicle) {
        super(isActive, shouldUpdateCard, shouldCreateEvent);
        this.vehicle = vehicle;
    }

    public EldMalDataVehicle(boolean isActive, Vehicle vehicle) {
        this(isActive, true, true, vehicle);
    }


    /**
     * Ignores the vehicle, so a given kind of malfunction or diagnostic uses the same card for
     * every vehicle.
     */
    @Override
    public int getCardId() {
        return getId().hashCode();
    }

    @Override
    public String getCardSubtitle() {
        return vehicle == null ? null : vehicle.getDisplay();
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * Null when no vehicle is attached, instead of throwing.
     */
    public String getVehicleId() {
        return vehicle == null ? null : vehicle.getId();
    }


}

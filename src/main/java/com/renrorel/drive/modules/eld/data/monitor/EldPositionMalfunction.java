/*
 * Describes the positioning malfunction for a vehicle. It can also carry the time of the last
 * valid location in milliseconds and the odometer reading at that point. The first constructor
 * always marks it active with card update and event creation on. The other two constructors leave
 * the time at 0 and the odometer null.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.vehicle.Vehicle;

/**
 * "Positioning Malfunction" of a vehicle.
 * <p />
 */
public class EldPositionMalfunction extends EldMalDataVehicle implements EldMalfunction {

    /**
     * Stays 0 when built by either of the flag-based constructors.
     */
    private long lastValidLocationTimeInMS;
    /**
     * Boxed so that null can mean no reading is available.
     */
    private Double lastValidOdometerReading;

    /**
     * Hard-codes active, card update and event creation to true, so this form only ever describes
     * an active malfunction.
     */
    public EldPositionMalfunction(long lastValidLocationTimeInMS, Double lastValidOdometerReading, Vehicle vehicle) {
        super(true, true, true, vehicle);
        this.lastValidLocationTimeInMS = lastValidLocationTimeInMS;
        this.lastValidOdometerReading = lastValidOdometerReading;
    }

    public EldPositionMalfunction(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Vehicle vehicle) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, vehicle);
    }

    /**
     * Same defaults as the base short constructor, passed explicitly.
     */
    public EldPositionMalfunction(boolean isActive, Vehicle vehicle) {
        super(isActive, true, true, vehicle);
    }

    @Override
    public String getId() {
        return "malfunctionPositioning";
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_malfunc_position_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_malfunc_position_card_text;
    }

    @Override
    public Action0 getCardAction() {
        return null;
    }


    public long getLastValidLocationTimeInMS() {
        return lastValidLocationTimeInMS;
    }

    public Double getLastValidOdometerReading() {
        return lastValidOdometerReading;
    }
}

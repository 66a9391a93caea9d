/*
 * Describes the power malfunction for a vehicle, marked with EldMalfunction. It supplies its id,
 * string resources and a null action. The card id (hash of the id) and the subtitle (the vehicle's
 * display text) are inherited from EldMalDataVehicle.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.vehicle.Vehicle;

/**
 * Power malfunction of a vehicle.
 * <p />
 */
public class EldPowerMalfunction extends EldMalDataVehicle implements EldMalfunction {

    public EldPowerMalfunction(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Vehicle vehicle) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, vehicle);
    }

    public EldPowerMalfunction(boolean isActive, Vehicle vehicle) {
        // Short form defaulting card update and event creation to true.
        this(isActive, true, true, vehicle);
    }

    @Override
    public String getId() {
        return "malfunctionPower";
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_malfunc_power_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_malfunc_power_card_text;
    }

    @Override
    public Action0 getCardAction() {
        return null;
    }

}

/*
 * Describes the power data diagnostic for a vehicle, marked with EldDataDiag. Its card id is the
 * hash of a fixed id, and its subtitle is the vehicle's display text from EldMalDataVehicle. The
 * card has no action.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.vehicle.Vehicle;

/**
 * Power data diagnostic of a vehicle.
 * <p />
 */
public class EldPowerDataDiag extends EldMalDataVehicle implements EldDataDiag {

    /**
     * The only constructor; all flags must be given.
     */
    public EldPowerDataDiag(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Vehicle vehicle) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, vehicle);
    }

    /**
     * Same formula as the inherited getCardId, so one card covers every vehicle.
     */
    @Override
    public int getCardId() {
        return getId().hashCode();
    }

    @Override
    public String getId() {
        return "diagnosticPower";
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_data_diag_power_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_data_diag_power_card_text;
    }

    @Override
    public Action0 getCardAction() {
        return null;
    }


}

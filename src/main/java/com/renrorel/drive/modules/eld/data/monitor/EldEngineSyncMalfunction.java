/*
 * Describes the engine synchronization malfunction for a vehicle, marked with EldMalfunction. Only
 * its id, string resources and a null action are defined here. The card id (hash of the id) and
 * the subtitle (the vehicle's display text) are inherited from EldMalDataVehicle.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.vehicle.Vehicle;

/**
 * "Engine synchronization check" Malfunction.
 * <p />
 */
public class EldEngineSyncMalfunction extends EldMalDataVehicle implements EldMalfunction {

    public EldEngineSyncMalfunction(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Vehicle vehicle) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, vehicle);
    }

    /**
     * Base short constructor sets both card update and event creation to true.
     */
    public EldEngineSyncMalfunction(boolean isActive, Vehicle vehicle) {
        super(isActive, vehicle);
    }

    /**
     * Inherited getCardId hashes this string, so it determines the card used.
     */
    @Override
    public String getId() {
        return "malfunctionEngineSync";
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_malfunc_engine_sync_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_malfunc_engine_sync_card_text;
    }

    @Override
    public Action0 getCardAction() {
        return null;
    }



}

/*
 * Describes the engine synchronization diagnostic for a vehicle, marked with EldDataDiag. Only the
 * id, the string resources and a null action are defined here. The card id (hash of the id) and
 * the subtitle (the vehicle's display text) come from EldMalDataVehicle.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.vehicle.Vehicle;

/**
 * "Engine synchronization check" Diagnostic Event.
 * <p />
 */
public class EldEngineSyncDataDiag extends EldMalDataVehicle implements EldDataDiag {

    public EldEngineSyncDataDiag(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Vehicle vehicle) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, vehicle);
    }

    /**
     * Delegates to the base short constructor, which sets card update and event creation to true.
     */
    public EldEngineSyncDataDiag(boolean isActive, Vehicle vehicle) {
        super(isActive, vehicle);
    }

    /**
     * Also feeds the inherited card id, so this string fixes which card the diagnostic occupies.
     */
    @Override
    public String getId() {
        return "diagnosticEngineSync";
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_data_diag_engine_sync_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_data_diag_engine_sync_card_text;
    }

    @Override
    public Action0 getCardAction() {
        return null;
    }


}

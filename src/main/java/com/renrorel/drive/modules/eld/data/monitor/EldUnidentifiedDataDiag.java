/*
 * The unidentified-driving data-diagnostic card. It passes the three unidentified flags and the
 * vehicle to EldMalDataVehicle, then supplies a fixed id, a card id derived from that id, title
 * and message string resources, and no click action.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.vehicle.Vehicle;

public class EldUnidentifiedDataDiag extends EldMalDataVehicle implements EldDataDiag {

    public EldUnidentifiedDataDiag(boolean unidentifiedEngPwrDown, boolean unidentifiedLocation, boolean unidentifiedEngineSync, Vehicle vehicle) {
        super(unidentifiedEngPwrDown, unidentifiedLocation, unidentifiedEngineSync, vehicle);
    }

    @Override
    public String getId() {
        return getDataDiagCardId();
    }

    // UNIDENTIFIED CARD
    @Override
    public int getCardId() {
        // String.hashCode is fixed by the language, so every instance yields the same card id.
        return getId().hashCode();
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_data_diag_unidentified_card_text;
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_data_diag_unidentified_card_title;
    }

    @Override
    public Action0 getCardAction() {
        return null;
    }

    /**
     * Static so callers can get the id without an instance; getId returns this same value.
     */
    public static String getDataDiagCardId() {
        return "diagnosticUnidentifiedDriving";
    }
}

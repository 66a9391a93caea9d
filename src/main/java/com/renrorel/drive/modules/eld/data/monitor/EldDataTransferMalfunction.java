/*
 * Describes the device data transfer malfunction, marked with EldMalfunction. The card id is the
 * hash of a fixed id, and the title and text are string resources. There is no action or subtitle,
 * and the constructor flags are passed straight to the base class getters.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;

/**
 * Data transfer malfunction of the ELD device.
 * <p />
 */
public class EldDataTransferMalfunction extends EldMalDataDevice implements EldMalfunction {

    /**
     * The only constructor; every flag must be supplied by the caller.
     */
    public EldDataTransferMalfunction(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, String deviceId) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, deviceId);
    }

    @Override
    public int getCardId() {
        // Same value for every instance, so a single card represents this malfunction for any
        // device.
        return getId().hashCode();
    }

    @Override
    public String getId() {
        return "malfunctionDataTransfer";
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_malfunc_data_transfer_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_malfunc_data_transfer_card_text;
    }

    @Override
    public Action0 getCardAction() {
        return null;
    }

    @Override
    public String getCardSubtitle() {
        return null;
    }
}

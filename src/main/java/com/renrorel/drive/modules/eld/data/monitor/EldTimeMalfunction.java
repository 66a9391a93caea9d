/*
 * Describes the timing malfunction of the ELD device, marked with EldMalfunction. Its card id is
 * the hash of a fixed id, and its title and text are string resources. There is no action or
 * subtitle, and the constructor flags reach the base class getters unchanged.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;

/**
 * Timing malfunction of the ELD device.
 * <p />
 */
public class EldTimeMalfunction extends EldMalDataDevice implements EldMalfunction {

    /**
     * The only constructor; every flag is explicit.
     */
    public EldTimeMalfunction(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, String deviceId) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, deviceId);
    }


    @Override
    public int getCardId() {
        // Same for every device, so a single card represents the timing malfunction.
        return getId().hashCode();
    }

    @Override
    public String getId() {
        return "malfunctionTiming";
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_malfunc_time_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_malfunc_time_card_text;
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

/*
 * Describes the device-level data recording malfunction card: a fixed id, a card id taken from
 * that id, title and message string resources, and neither a card action nor a subtitle. Both the
 * event and card-update checks are overridden to answer true.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.norlebex.drive.lib.lambda.Action0;

/**
 * Represents data recording malfunction of ELD.
 * <p />
 */
public class EldDataRecordingMalfunction extends EldMalDataDevice implements EldMalfunction {

    public EldDataRecordingMalfunction(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, String deviceId) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, deviceId);
    }

    /**
     * Short form that passes true for both card update and event creation.
     */
    public EldDataRecordingMalfunction(boolean isActive, String deviceId) {
        this(isActive, true, true, deviceId);
    }

    /**
     * Hash of the fixed id, so every instance shares one card id whatever its deviceId.
     */
    @Override
    public int getCardId() {
        return getId().hashCode();
    }

    @Override
    public String getId() {
        return "malfunctionDataRecording";
    }

    /**
     * Returns true regardless of the flags given to the constructor, which therefore have no
     * effect on either check.
     */
    @Override
    public boolean shouldCreateEvent() {
        return true;
    }

    @Override
    public boolean shouldUpdateCard() {
        return true;
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_malfunc_data_recording_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_malfunc_data_recording_card_text;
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

/*
 * Base for malfunctions and diagnostics tied to a device: it stores the device id next to the
 * flags kept by EldMalData. Subclasses supply the id and the card content.
 */
package com.renrorel.drive.modules.eld.data.monitor;

/**
 * An EldMalfunction and EldDataDiag on the device.
 */
public abstract class EldMalDataDevice extends EldMalData {

    private String deviceId;

    /**
     * Only constructor; all three flags are passed through unchanged.
     */
    public EldMalDataDevice(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, String deviceId) {
        super(isActive, shouldUpdateCard, shouldCreateEvent);
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }


}

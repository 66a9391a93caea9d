/*
 * Extends the malfunction model with a call that forces the data recording malfunction on or off.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;

public interface EldDataRecordingMalfunctionMonitorModel extends EldMalfuncModel {
    void generateMalfunction(boolean active);
}

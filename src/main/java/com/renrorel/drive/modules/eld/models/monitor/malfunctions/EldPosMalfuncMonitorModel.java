/*
 * Declares a position malfunction model that can force the malfunction on or off, return the last
 * position malfunction, and report whether a valid position was lost.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.eld.data.monitor.EldPositionMalfunction;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;

public interface EldPosMalfuncMonitorModel extends EldMalfuncModel {
    void generateMalfunction(boolean active);
    EldPositionMalfunction getLastPosMalfunction();
    boolean isValidPositionLost();
}

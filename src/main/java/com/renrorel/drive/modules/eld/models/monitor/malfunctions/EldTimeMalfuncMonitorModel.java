/*
 * Timing monitor contract, adding nothing to the malfunction model interface.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;

public interface EldTimeMalfuncMonitorModel extends EldMalfuncModel {
}

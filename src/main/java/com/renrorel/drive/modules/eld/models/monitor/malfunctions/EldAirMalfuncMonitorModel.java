/*
 * Declares a malfunction model type that adds nothing to the inherited EldMalfuncModel contract.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;

public interface EldAirMalfuncMonitorModel extends EldMalfuncModel {
}

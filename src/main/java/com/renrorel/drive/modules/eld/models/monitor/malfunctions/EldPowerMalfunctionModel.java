/*
 * Contract for power-malfunction monitors, adding nothing to the shared malfunction model.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;

public interface EldPowerMalfunctionModel extends EldMalfuncModel {
}

/*
 * Power data-diagnostic contract; it adds no members to EldDataDiagModel.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagModel;

public interface EldPowerDataDiagMonitorModel extends EldDataDiagModel {
}

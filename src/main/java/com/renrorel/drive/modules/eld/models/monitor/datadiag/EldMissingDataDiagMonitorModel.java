/*
 * Adds replaceEvents to the data-diagnostic contract, for stamping a driver's missing-data event
 * as replaced.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagModel;
import com.norlebex.drive.modules.user.Core360User;

public interface EldMissingDataDiagMonitorModel extends EldDataDiagModel {
    void replaceEvents(Core360User user);
}

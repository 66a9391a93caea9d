/*
 * Contract for the engine-sync data-diagnostic monitor; it adds no members to EldDataDiagModel.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagModel;

public interface EldEngineSyncDataDiagnosticMonitor extends EldDataDiagModel {

}

/*
 * Declares the engine synchronization malfunction model with nothing added to EldMalfuncModel.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;

public interface EldEngineSyncMalfuncMonitorModel extends EldMalfuncModel {
}

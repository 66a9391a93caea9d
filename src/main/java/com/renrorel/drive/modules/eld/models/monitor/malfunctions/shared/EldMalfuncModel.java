/*
 * Contract for a malfunction monitor: the base monitor model plus a stream of malfunction set and
 * clear updates.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared;

import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModelBase;

import io.reactivex.Observable;

public interface EldMalfuncModel extends EldMonitorModelBase {
    Observable<EldMalfunction> observeMalfunctionUpdates();
}

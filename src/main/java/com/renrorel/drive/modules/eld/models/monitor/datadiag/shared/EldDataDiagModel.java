/*
 * Declares a monitor model that also exposes a stream of data-diagnostic updates as EldDataDiag
 * values.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag.shared;

import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModelBase;

import io.reactivex.Observable;

public interface EldDataDiagModel extends EldMonitorModelBase {
    Observable<EldDataDiag> observeDataDiagUpdates();
}

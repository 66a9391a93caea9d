/*
 * Contract for reading and saving EldDeviceReport records: a driver's latest reports as a stream,
 * a lookup by id that may be empty, and a save that completes with a report.
 */
package com.renrorel.drive.modules.report.model;

import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface ReportDataAccess {

	Observable<EldDeviceReport> getLastReport(Core360User driver, int limit);

	Maybe<EldDeviceReport> findReportById(String id);

	Single<EldDeviceReport> saveDeviceReport(EldDeviceReport deviceReport);
}

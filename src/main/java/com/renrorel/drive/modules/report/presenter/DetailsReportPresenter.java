/*
 * Shows one device issue report by its id. After a view attaches, it listens for sync successes of
 * the device issue data. On each success it reloads the report from local storage and passes it to
 * the view on the UI thread, so the screen follows server updates. If no report is stored under
 * the id, that event shows nothing, and any error is logged and ends the subscription.
 */
package com.renrorel.drive.modules.report.presenter;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.report.model.ReportDataAccess;
import com.renrorel.drive.modules.report.view.DetailsReportView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.norlebex.drive.modules.datasync.Core360DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailsReportPresenter extends LoadingPresenter<DetailsReportView> {

	private static final Logger log = LoggerFactory.getLogger(DetailsReportPresenter.class);

	/**
	 * Holds the most recently loaded report and is replaced on every reload.
	 */
	private EldDeviceReport deviceReport;
	private final String reportId;
	private final ReportDataAccess reportDataAccess;
	private final SyncModuleClient syncModuleClient;

	public DetailsReportPresenter(DriveAppComponent appComponent, String reportId) {
		super(appComponent);
		this.reportId = reportId;
		reportDataAccess = appComponent.reportDataAccess();
		syncModuleClient = appComponent.syncModuleClient();
	}

	@Override
	public void attachView(DetailsReportView view) {
		super.attachView(view);
		startLoadingData();
	}

	@Override
	public void startLoadingData() {
		log.debug("startLoadingData {}", reportId);

		disposables.add(syncModuleClient
				.observeAnySyncSuccess(Core360DataSource.DATA_NAME_CORE_360_DEVICE_ISSUE, true)
				.flatMapMaybe(it -> reportDataAccess.findReportById(reportId))
				.observeOn(scheduler.ui())
				.subscribe(deviceReport -> {
					this.deviceReport = deviceReport;

					getView().displayReport(this.deviceReport);
				}, error -> log.error("startLoadingData", error)));

	}
}

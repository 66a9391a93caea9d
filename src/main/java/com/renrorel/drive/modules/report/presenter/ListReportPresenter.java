/*
 * Lists the active or primary driver's device issue reports and reloads them on every sync success
 * of the device issue data. Each reload takes up to 100 of the driver's most recently updated
 * reports, sorts them by issue status and then by creation time, and hands the list to the view
 * through prepare. If no driver is found, that event shows nothing.
 */
package com.renrorel.drive.modules.report.presenter;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.report.model.ReportDataAccess;
import com.renrorel.drive.modules.report.view.ListReportView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.norlebex.drive.modules.datasync.Core360DataSource;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListReportPresenter extends LoadingPresenter<ListReportView> {

	private static final Logger log = LoggerFactory.getLogger(ListReportPresenter.class);

	private final ReportDataAccess reportDataAccess;
	private final EldContextDataAccess eldContextDataAccess;
	private final SyncModuleClient syncModuleClient;

	public ListReportPresenter(DriveAppComponent appComponent) {
		super(appComponent);

		reportDataAccess = appComponent.reportDataAccess();
		eldContextDataAccess = appComponent.eldContextDataAccess();
		syncModuleClient = appComponent.syncModuleClient();
	}

	@Override
	public void startLoadingData() {

		disposables.add(prepare(syncModuleClient.observeAnySyncSuccess(
				Core360DataSource.DATA_NAME_CORE_360_DEVICE_ISSUE, true)
				.flatMapMaybe(t -> eldContextDataAccess.mayActiveOrPrimaryDriver())
				.flatMapSingle(driver -> reportDataAccess.getLastReport(driver, 100).toList())
				.doOnNext(reportList -> Collections.sort(reportList, (reportLeft, reportRight) -> {
					/* Compare priority first */
					int comparePriority = getPriorityStatus(reportRight.getIssueStatus()) - getPriorityStatus(reportLeft.getIssueStatus());
					if(comparePriority != 0)
						return comparePriority;

					/* Compare date last */
					return Long.compare(reportRight.getWhenCreated().getTime(), reportLeft.getWhenCreated().getTime());
				})))
				.subscribe(reportList -> getView().refreshList(reportList),
						error -> log.error("startLoadingData", error)));
	}

	private int getPriorityStatus(String issueStatus) {
		if (issueStatus == null || issueStatus.equals("todo"))
			return 0;

		if (issueStatus.equals("open"))
			return 1;

		return 2;
	}
}

/*
 * Shows and extends the comment thread of one device issue report. On every sync success of the
 * device issue data it reloads the report by id, keeps it in deviceReport, sorts its comments and
 * passes them to the view on the UI thread. sendMessage adds the view's new comment to that kept
 * report and saves it through ReportDataAccess, which marks it for upload and requests a sync. It
 * then clears the input and refreshes the list.
 */
package com.renrorel.drive.modules.report.presenter;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.report.model.ReportDataAccess;
import com.renrorel.drive.modules.report.view.MessagesReportView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.norlebex.drive.modules.datasync.Core360DataSource;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagesReportPresenter extends LoadingPresenter<MessagesReportView> {

	private static final Logger log = LoggerFactory.getLogger(MessagesReportPresenter.class);

	/**
	 * Set by a successful load; sendMessage uses it, so calling that method before any load fails
	 * on null.
	 */
	private EldDeviceReport deviceReport;
	private final String reportId;
	private final ReportDataAccess reportDataAccess;
	private final SyncModuleClient syncModuleClient;

	public MessagesReportPresenter(DriveAppComponent appComponent, String reportId) {
		super(appComponent);
		this.reportId = reportId;
		reportDataAccess = appComponent.reportDataAccess();
		syncModuleClient = appComponent.syncModuleClient();
	}

	@Override
	public void startLoadingData() {
		disposables.add(syncModuleClient
				.observeAnySyncSuccess(Core360DataSource.DATA_NAME_CORE_360_DEVICE_ISSUE, true)
				.flatMapMaybe(t -> reportDataAccess.findReportById(reportId))
				.map(deviceReport -> {
					this.deviceReport = deviceReport;
					/* Sort comments */
					Collections.sort(deviceReport.getComments(), (messageLeft, messageRight) -> {
						// Comments without a reply time go after the dated ones; for example,
						// reply times 5, null, 3 become 3, 5, null.
						if(messageRight.getWhenReplied() == null || messageLeft.getWhenReplied() == null)
							return messageRight.getWhenReplied() == null ? -1 : 1;

						return Long.compare(messageLeft.getWhenReplied().getTime(), messageRight.getWhenReplied().getTime());
					});

					return deviceReport.getComments();
				})
				.observeOn(scheduler.ui())
				.subscribe(messages -> getView().refreshList(messages),
						error -> log.error("startLoadingData", error)));
	}

	public void sendMessage() {
		log.debug("sendMessage");

		/* Add new comment into list */
		deviceReport.addComment(getView().getNewComment());
		getView().hideKeyBoard();

		/* Save device report */
		prepare(reportDataAccess.saveDeviceReport(deviceReport)).subscribe(
				t -> {
					if (!isViewAttached())
						return;

					/* Clear the comment input after the message is sent */
					getView().setNewComment("");
					getView().refreshList(deviceReport.getComments());
				},
				error -> log.error("sendMessage", error));
	}
}

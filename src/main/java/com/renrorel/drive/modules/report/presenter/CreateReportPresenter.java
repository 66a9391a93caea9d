/*
 * Builds and submits a device issue report. The constructor fills in device hardware details.
 * Attaching a view loads the active or primary driver, fills in the driver, account, vehicle,
 * malfunction and data diagnostic fields, and then shows the report. submitReport gives the report
 * an id and a creation time, records the sync status of each syncable data set, attaches the rows
 * that have not synced, upserts the report, requests a sync and uploads logs. Every step changes
 * the one deviceReport field, which setComments and setOrientation also write.
 */
package com.renrorel.drive.modules.report.presenter;

import android.os.Build;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360SyncHelper;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.diagnostics.LogDiagnosticsModel;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModel;
import com.renrorel.drive.modules.report.view.CreateReportView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.DriverModel;
import com.j256.ormlite.stmt.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateReportPresenter extends LoadingPresenter<CreateReportView> {

	private static final Logger log = LoggerFactory.getLogger(CreateReportPresenter.class);

	private final AccountModel accountModel;
	private final DriverModel driverModel;
	private final AssignmentModel assignmentModel;
	private final EldModel eldModel;
	private final SyncModuleClient syncModuleClient;
	private final DatabaseFactory databaseFactory;
	private final EldDataAccess eldDataAccess;
	private final EldMonitorModel eldMonitorModel;
	private final EldContextDataAccess eldContextDataAccess;
	private final LogDiagnosticsModel logDiagnosticsModel;

	/**
	 * One mutable report shared by loading, user edits and submission; it is created once and
	 * never replaced.
	 */
	private final EldDeviceReport deviceReport;

	public CreateReportPresenter(DriveAppComponent appComponent) {
		super(appComponent);

		accountModel = appComponent.accountModel();
		driverModel = appComponent.driverModel();
		assignmentModel = appComponent.assignmentModel();
		eldModel = appComponent.eldModel();
		syncModuleClient = appComponent.syncModuleClient();
		databaseFactory = appComponent.databaseFactory();
		eldDataAccess = appComponent.eldDataAccess();
		eldMonitorModel = appComponent.eldMonitorModel();
		eldContextDataAccess = appComponent.eldContextDataAccess();
		logDiagnosticsModel = appComponent.logDiagnosticModel();

		deviceReport = new EldDeviceReport();

		final EldDeviceReport.DeviceInfo deviceInfo = new EldDeviceReport.DeviceInfo();
		deviceInfo.setMake(Build.MANUFACTURER);
		deviceInfo.setModel(Build.MODEL);
		// Stores the numeric Android API level as a string, not the release name.
		deviceInfo.setOs(String.valueOf(Build.VERSION.SDK_INT));

		deviceReport.setDeviceInfo(deviceInfo);
	}

	@Override
	public void attachView(CreateReportView view) {
		super.attachView(view);
		startLoadingData();
	}


	@Override
	public void startLoadingData() {
		Core360Account core360Account = accountModel.getCurrentAccountLegacy();

		// toSingle turns a missing driver into a NoSuchElementException, which is only logged, so
		// the view never receives a report.
		disposables.add(eldContextDataAccess.mayActiveOrPrimaryDriver()
				.toSingle()
				.map(core360User -> {
					// Malfunctions that are not tied to a user are combined with this driver's
					// own; the HashSet built below removes any that appear in both lists.
					List malfunctions = eldMonitorModel.getExistingMalfunctions();
					malfunctions.addAll(eldMonitorModel.getExistingMalfunctions(core360User.getUserId()));

					List dataDiag = eldMonitorModel.getExistingDataDiags();
					dataDiag.addAll(eldMonitorModel.getExistingDataDiags(core360User.getUserId()));

					final Assignment assignment = assignmentModel.getAssignment(core360Account);

					// No subscribeOn is set, so this map runs on the subscribing thread; only the
					// view callback moves to the UI scheduler.
					deviceReport.setVehicles(CollectionHelper.toArrayList(assignment.allVehicleIds()));
					deviceReport.setCurrentDataDiagnostics(new HashSet<>(dataDiag));
					deviceReport.setCurrentMalfunctions(new HashSet<>(malfunctions));

					deviceReport.setDriverName(core360User.getName());
					deviceReport.setPersonId(core360User.getUserId());

					deviceReport.setAccountName(core360Account.getName());
					deviceReport.setAccountId(core360Account.getId());
					deviceReport.setADT(core360User.getAdt());

					return deviceReport;
				})
				.observeOn(scheduler.ui())
				.subscribe(deviceReport -> getView().displayReportToSend(deviceReport),
						error -> log.error("display eld device report error: ", error)));
	}

	public void submitReport() {
		log.debug("submitReport");

		if (deviceReport == null)
			return;

		getView().displayLoading(true, null);

		// Each call draws a new UUID, so every submit is upserted as a separate record instead of
		// overwriting the earlier one.
		deviceReport.setId(UUID.randomUUID().toString());
		deviceReport.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
		deviceReport.setWhenCreated(new Date());
		deviceReport.setAzureLogContainerName(logDiagnosticsModel.getContainerName());


		// The order matters. Sync statuses and unsynced rows go into the report before it is
		// written, the sync request follows a successful write, and the log upload runs last on
		// the io scheduler. A failure at any step skips the remaining steps and is only logged.
		actionDisposables.add(feedUnsyncedData()
				.flatMap(report -> databaseFactory.usingSingleAppDatabase(database -> database.upsert(report)))
				.flatMap(e -> {
					syncModuleClient.requestSyncCore360(EldDeviceReport.class);
					return logDiagnosticsModel.storeAllLogToserver(deviceReport.getAzureLogContainerName()).subscribeOn(scheduler.io());
				})
				.subscribe(result -> log.info("submit eld device report success {}", result.getContainerName()),
						error -> log.error("submit eld device report error ", error)));

		/* Display report is saving */
		getView().displayReportSaving();
	}

	/**
	 * Completes with the shared report after recording, for each syncable data name, whether its
	 * first reported sync status succeeded, and attaching the pending rows of the types that
	 * failed.
	 */
	public Single<EldDeviceReport> feedUnsyncedData() {
		final SyncModuleClient syncModuleClient = appComponent.syncModuleClient();

		/* Iteration over each dataName from Core360 backend and track its sync status */
		return Observable.fromIterable(Core360DataSource.getSyncableData())
				.subscribeOn(scheduler.io())
				.flatMapMaybe(dataName -> syncModuleClient.observeSyncingStatus(dataName).timeout(1, TimeUnit.SECONDS, Observable.empty()).firstElement())
				.flatMap(syncStatus -> {
					/* Record the sync status of this data name in the report */
					boolean syncSuccess = syncStatus.isSuccess();
					// A data name that reports no status within one second falls back to an empty
					// stream and gets no entry. For example, if A succeeds and B fails, the map
					// gets A=true and B=false, and only B's rows are queried.
					deviceReport.getSyncStatusMap().put(syncStatus.getDataName(), syncSuccess);

					if (syncSuccess)
						return Observable.empty();

					return getUnsyncedDataFor(syncStatus.getDataName());
				})
				.toList()
				.map(unSyncedDataList -> {

					// If no type failed, or the failed types have no pending rows, dataUnsynced
					// keeps its earlier value.
					if (CollectionHelper.nullOrEmpty(unSyncedDataList))
						return deviceReport;

					// The list is wrapped as the only element of an Object array before
					// conversion, so it is passed as one item rather than spread out.
					deviceReport.setDataUnsynced(CollectionHelper.toArrayList(new Object[]{unSyncedDataList}));
					return deviceReport;
				});
	}

	private <T> Observable<Object> getUnsyncedData(Class<T> dataClass) {
		return databaseFactory.usingAppDatabase(database -> {
			OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;
			QueryBuilder<T, Object> queryBuilder = ormLiteDatabase.getQueryBuilder(dataClass);

			// A row counts as pending when its state is neither LOCAL_DATA_SYNCED nor
			// LOCAL_DATA_ONLY, so LOCAL_DATA_TO_UPSERT and any other state are included.
			queryBuilder.where()
					.ne("dataSyncState", Core360Data.LOCAL_DATA_SYNCED).and()
					.ne("dataSyncState", Core360Data.LOCAL_DATA_ONLY);
			// The rows are cast to Object so that rows of different classes can share one stream
			// in feedUnsyncedData.
			return ormLiteDatabase.query(queryBuilder).cast(Object.class);
		});
	}

	private Observable<Object> getUnsyncedDataFor(String dataName) {
		if (dataName == null)
			return Observable.empty();

		// A name that Core360SyncHelper cannot map to a class adds nothing, so it does not fail
		// the whole list.
		final Class<?> dataClass = Core360SyncHelper.getClass(dataName);
		if (dataClass != null)
			return getUnsyncedData(dataClass);

		return Observable.empty();
	}

	public void setComments(String comments) {
		deviceReport.setDescription(comments);
	}

	/**
	 * Writes into the DeviceInfo created in the constructor, so the orientation is sent with the
	 * next submit.
	 */
	public void setOrientation(String orientation) {
		deviceReport.getDeviceInfo().setOrientation(orientation);
	}
}

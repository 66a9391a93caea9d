/*
 * Stores device reports in the app database reached through DatabaseFactory. Reads run as ORMLite
 * queries. A save marks the report with the LOCAL_DATA_TO_UPSERT state, upserts it, and then asks
 * SyncModuleClient to sync the EldDeviceReport type.
 */
package com.renrorel.drive.modules.report.model;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360UserSegmentedModel;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.norlebex.drive.modules.user.Core360User;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

public class ReportDataAccessImpl implements ReportDataAccess {

    private final DatabaseFactory databaseFactory;
    private final SyncModuleClient syncModuleClient;

    public ReportDataAccessImpl(DatabaseFactory databaseFactory,
                                SyncModuleClient syncModuleClient) {
        this.databaseFactory = databaseFactory;
        this.syncModuleClient = syncModuleClient;
    }

    @Override
    public Observable<EldDeviceReport> getLastReport(Core360User driver, int limit) {
        return databaseFactory.usingAppDatabase(database -> {
            // The cast requires the app database to be the ORMLite implementation; any other
            // implementation fails here with a ClassCastException.
            OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;
            QueryBuilder<EldDeviceReport, Object> queryBuilder = ormLiteDatabase.getQueryBuilder(EldDeviceReport.class);
            // Sorting by newest whenUpdated happens before the cap, so a limit of 100 returns at
            // most the 100 most recently updated reports for this driver.
            queryBuilder.orderBy("whenUpdated", false);
            queryBuilder.limit((long) limit);
            // SelectArg binds the user id as a query parameter instead of writing it into the SQL
            // text.
            queryBuilder.where().eq(Core360UserSegmentedModel.COLUMN_PERSON, new SelectArg(driver.getUserId()));
            return ormLiteDatabase.query(queryBuilder);
        });
    }

    @Override
    public Maybe<EldDeviceReport> findReportById(String id) {
        return databaseFactory.usingMaybeAppDatabase(database -> database.findById(id, EldDeviceReport.class));
    }

    @Override
    public Single<EldDeviceReport> saveDeviceReport(EldDeviceReport deviceReport) {
        // Changes the caller's report object. The sync request runs only after the upsert
        // succeeds, so a failed write never triggers a sync.
        deviceReport.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
        return databaseFactory.usingSingleAppDatabase(database -> database.upsert(deviceReport))
                .doOnSuccess(it -> syncModuleClient.requestSyncCore360(EldDeviceReport.class));
    }

}

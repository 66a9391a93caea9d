/*
 * Opens the SQLite database through ORMLite with write-ahead logging at schema version 8. A fresh
 * file gets a table for each model class listed for the database name. Existing files are migrated
 * step by step in onUpgrade with raw ALTER TABLE statements and table drops. Tables dropped here
 * are rebuilt by OrmLiteDatabase's constructor, which creates any missing table. The helper also
 * remembers the last SQLiteDatabase it handed out and closes it when a different one is returned
 * or when the helper closes.
 */
package com.renrorel.drive.android.modules.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.ormlite.ModelClassStore;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrmOpenHelper extends OrmLiteSqliteOpenHelper {
    private static final Logger log = LoggerFactory.getLogger(OrmOpenHelper.class);

    /**
     * Raising this number makes an existing file run onUpgrade with its old version, so each
     * schema change needs a matching step there.
     */
    private static final int DATABASE_VERSION = 8;
    private String databaseName;
    /**
     * The last database handle returned by getWritableDatabase or getReadableDatabase.
     */
    private SQLiteDatabase database;

    public OrmOpenHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        this.databaseName = databaseName;
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Uses the if-not-exists form, so a table already present is left untouched.
            for(Class<?> modelItem : ModelClassStore.getClasses(databaseName))
                TableUtils.createTableIfNotExists(connectionSource, modelItem);
        }
        catch (SQLException e) {
            log.error("Cannot create database", e);
            // Rethrowing aborts opening, so a failed creation is not reported as a usable
            // database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Dao<EldEvent, ?> eldEventDao = (Dao<EldEvent, ?>) DaoManager.createDao(connectionSource, EldEvent.class);
            Dao<EldRuleSet, ?> eldRuleset = (Dao<EldRuleSet, ?>) DaoManager.createDao(connectionSource, EldRuleSet.class);

            // Each step runs when the old version is below its threshold, so steps add up. An
            // upgrade from 5 adds dvirInspectionVehicle and tags, drops the device report table
            // and adds hosFeatures.
            if (oldVersion < 2) {
                addField(eldEventDao, "vehicleElapsedEngineTimeSeconds", SQLiteType.doubleType);
                addField(eldEventDao, "vehicleAccumulatedDistanceMeters", SQLiteType.doubleType);
                addField(eldEventDao, "dataContainer", SQLiteType.blob);
            }
            if (oldVersion < 3) {
                dropTable(eldRuleset);
            }

            if (oldVersion < 4) {
                addField(eldEventDao, "hosViolation", SQLiteType.blob);
            }

            if (oldVersion < 5) {
                Dao<DvirInspection, ?> dvirInspectionDao = (Dao<DvirInspection, ?>) DaoManager.createDao(connectionSource, DvirInspection.class);
                addField(dvirInspectionDao, "deviceId", SQLiteType.string);
            }

            if (oldVersion < 6) {
                addField(eldEventDao, "dvirInspectionVehicle", SQLiteType.blob);
                addField(eldEventDao, "tags", SQLiteType.blob);
            }

            if (oldVersion < 7) {
                Dao<EldDeviceReport, ?> deviceReportDao = (Dao<EldDeviceReport, ?>) DaoManager.createDao(connectionSource, EldDeviceReport.class);
                dropTable(deviceReportDao);
            }

            if (oldVersion < 8) {
                addField(eldRuleset, "hosFeatures", SQLiteType.blob);
            }
        } catch (Exception e) {
            // An exception is only logged, so the remaining steps for this upgrade are skipped and
            // opening continues.
            log.error("onUpgrade ", e);
        }
    }

    /**
     * Each constant's toString yields the SQL column type that addField inserts into its
     * statement.
     */
    private enum SQLiteType {
        blob {
            public String toString() {
                return "BLOB";
            }
        },
        doubleType {
            public String toString() {
                return "DOUBLE PRECISION";
            }
        },
        string {
            public String toString() {
                return "VARCHAR";
            }
        },
        integer {
            public String toString() {
                return "INTEGER";
            }
        },
        longInteger {
            public String toString() {
                return "BIGINT";
            }
        }
    }

    private void addField(Dao dao, String fieldName, SQLiteType type)
            throws SQLException {
        // For the tags step this builds ALTER TABLE `<table>` ADD COLUMN tags BLOB; with the table
        // name taken from the DAO. The column name is not quoted.
        dao.executeRaw("ALTER TABLE `" + dao.getTableName()
                + "` ADD COLUMN " + fieldName + " " + type + ";");
    }

    private void dropTable(Dao dao) throws SQLException {
        boolean ignoreErrors = true;
        // Ignoring errors lets a migration step pass when the table is already gone.
        TableUtils.dropTable(dao, ignoreErrors);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return refDatabase(super.getWritableDatabase());
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return refDatabase(super.getReadableDatabase());
    }

    /**
     * When a different handle than the stored one comes back, the stored handle is closed before
     * being replaced. Passing null closes the stored handle and clears it.
     */
    private SQLiteDatabase refDatabase(SQLiteDatabase database) {
        // release previous database if it is not the same
        if (this.database != database && this.database != null)
            this.database.close();

        this.database = database;
        return database;
    }

    @Override
    public void close() {
        super.close();
        // After the parent helper closes, this also closes the last handle this class kept and
        // clears the reference.
        refDatabase(null);
    }
}

/*
 * Opens the SQLite file that holds queued log messages and keeps one process-wide instance. The
 * instance is handed out through a factory, so the provider and the sync service share it. Schema
 * work is delegated to LogDatabaseContract.Loggly inside a transaction. A failure is logged, and
 * the transaction is rolled back instead of the error being thrown.
 */
package com.norlebex.drive.lib.logging;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlebex.drive.lib.datasync.DatabaseHelperFactory;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingDatabase extends DatabaseHelper {
    private static final Logger log = LoggerFactory.getLogger(LoggingDatabase.class);
    private static LoggingDatabase instance;

    private static final DatabaseHelperFactory<LoggingDatabase> instanceFactory = new DatabaseHelperFactory<LoggingDatabase>() {
        // The account argument is ignored and only the application context is stored, so every
        // caller gets the same helper, which does not hold on to the caller's context.
        public synchronized LoggingDatabase create(Context context, Core360Account account) {
            if (instance != null)
                return instance;

            instance = new LoggingDatabase(context.getApplicationContext());
            return instance;
        }
    };

    /**
     * Closes and forgets the shared instance, so the next factory call opens a fresh helper after
     * the file is deleted.
     */
    public synchronized boolean deleteDatabase(Context context) {
        close();
        instance = null;
        return context.deleteDatabase(getDatabaseName());
    }

    public static DatabaseHelperFactory<LoggingDatabase> getFactory() {
        return instanceFactory;
    }

    private LoggingDatabase(Context context) {
        // The version passed here is compared with the file's stored version to choose between
        // onUpgrade and onDowngrade.
        super(context, LogDatabaseContract.getDatabaseFilePath("logging.db"), LogDatabaseContract.Loggly.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        log.info("creating database");
        database.beginTransaction();
        try {
            LogDatabaseContract.Loggly.createTable(database);
            // Without this mark, endTransaction rolls back, so a failed create leaves no partial
            // table.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LoggingDatabase.log.error("Failed to create database ", e);
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.info("upgrading database from " + oldVersion + " to " + newVersion);
        db.beginTransaction();
        try {
            LogDatabaseContract.Loggly.upgradeTable(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LoggingDatabase.log.error("Failed to upgrade database ", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.info("downgrading database from " + oldVersion + " to " + newVersion);
        db.beginTransaction();
        try {
            // A downgrade ignores both versions and always recreates the table, discarding queued
            // rows.
            LogDatabaseContract.Loggly.createTable(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LoggingDatabase.log.error("Failed to downgrade database ", e);
        } finally {
            db.endTransaction();
        }
    }
}

/*
 * Per-account SQLite helper for the job, form, adhoc form and capture tables. The shared factory
 * hands out one cached instance per account id, and returns null for a null account. Creation,
 * upgrade and downgrade each run their table steps in one transaction and then ask the job and
 * form providers to sync.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.datasync.DatabaseHelperFactory;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobsDatabase extends DatabaseHelper {
    private static final Logger log = LoggerFactory.getLogger(JobsDatabase.class);

    /**
     * Holds every account's helper keyed by account id. Entries are added only by the factory's
     * synchronized create.
     */
    private final static Map<String, JobsDatabase> instanceCache = new HashMap<>();
    private final static DatabaseHelperFactory<JobsDatabase> instanceFactory =
            new DatabaseHelperFactory<JobsDatabase>() {
        @Override
        public synchronized JobsDatabase create(Context ctx, Core360Account account) {
            if (account == null) {
                log.warn("No database for a null account");
                return null;
            }

            if (instanceCache.containsKey(account.getId())) {
                return instanceCache.get(account.getId());
            }

            JobsDatabase instance = new JobsDatabase(account, ctx.getApplicationContext());
            instanceCache.put(account.getId(), instance);
            return instance;
        }
    };

    @Override
    public synchronized boolean deleteDatabase(Context ctx) {
        close();
        instanceCache.clear();
        return ctx.deleteDatabase(getDatabaseName());
    }

    public static DatabaseHelperFactory<JobsDatabase> getFactory() {
        return instanceFactory;
    }

    private final Context context;

    private JobsDatabase(Core360Account account, Context context) {
        super(context, getDbName(account.getId()), 100);
        this.context = context;
    }

    /**
     * Example: account id "abc" becomes "abc.jobs.db" before being passed through
     * getDatabaseFilePath.
     */
    public static String getDbName(String accountId) {
        return JobDatabaseContract.getDatabaseFilePath(accountId + ".jobs.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.info("creating database");
        // All four tables are created in one transaction, so a failure commits none of them. The
        // error is logged and rethrown so the version is not recorded.
        db.beginTransaction();
        try {
            JobDatabaseContract.Job.createTable(db);
            JobDatabaseContract.Form.createTable(db);
            JobDatabaseContract.AdhocForm.createTable(db);
            JobDatabaseContract.Capture.createTable(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            log.error("Failed to create database ", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
        // Runs once the transaction committed, so the providers resync into the new
        // tables.
        syncAll();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.info("upgrading database from " + oldVersion + " to " + newVersion);
        db.beginTransaction();
        try {
            JobDatabaseContract.Job.upgradeTable(db, oldVersion, newVersion);
            JobDatabaseContract.Form.upgradeTable(db, oldVersion, newVersion);
            JobDatabaseContract.AdhocForm.upgradeTable(db, oldVersion, newVersion);
            JobDatabaseContract.Capture.upgradeTable(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            log.error("Failed to create database ", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
        syncAll();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.info("downgrading database from " + oldVersion + " to " + newVersion);
        db.beginTransaction();
        try {
            JobDatabaseContract.Job.createTable(db);
            JobDatabaseContract.Form.createTable(db);
            JobDatabaseContract.AdhocForm.createTable(db);
            JobDatabaseContract.Capture.createTable(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            log.error("Failed to create database ", e);
        } finally {
            db.endTransaction();
        }
        syncAll();
    }

    /**
     * Fires off an immediate sync from the jobProvider and formProvider. Use after changing the
     * underlying tables.
     */
    private void syncAll() {
        BaseProvider.syncNow(context, "com.renrorel.drive.job.provider");
        BaseProvider.syncNow(context, "com.renrorel.drive.form.provider");
    }
}

/*
 * Keeps the single SQLite helper for the telematic table and writes records to it. The factory
 * gives every caller the same instance, built on the application context, whatever account is
 * passed. insert stores one record and then sends a change notification on that record's account,
 * vehicle and channel URI so observers can re-query. deleteDatabase closes the helper and clears
 * the instance, so the next create opens a fresh one.
 */
package com.norlebex.drive.telematicservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.datasync.DatabaseHelperFactory;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TelematicDatabase extends DatabaseHelper {

    private final static Logger log = LoggerFactory.getLogger(TelematicDatabase.class);

    /**
     * Shared by all accounts; it is reset only by deleteDatabase.
     */
    private static TelematicDatabase instance;

    @Override
    public synchronized boolean deleteDatabase(Context context) {
        close();
        instance = null;
        // The instance is cleared before the file is deleted, so a later create does not return
        // the closed helper.
        return context.deleteDatabase(getDatabaseName());
    }

    private static final DatabaseHelperFactory<TelematicDatabase> instanceFactory = new DatabaseHelperFactory<TelematicDatabase>() {

        @Override
        public synchronized TelematicDatabase create(Context context, Core360Account account) {
            if(instance != null)
                return instance;

            // The application context is used so the long-lived singleton does not hold on to the
            // caller's context.
            instance = new TelematicDatabase(context.getApplicationContext());
            return instance;
        }
    };

    public static DatabaseHelperFactory<TelematicDatabase> getFactory() {
        return instanceFactory;
    }

    private TelematicDatabase(Context context) {
        super(context, TelematicDatabaseContract.getDatabaseFilePath("telematic.db"), TelematicDatabaseContract.Telematic.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.info("creating database");
        // Runs the table creation in one transaction; on failure the transaction is not marked
        // successful, so endTransaction rolls it back and the error is rethrown.
        db.beginTransaction();

        try {
            TelematicDatabaseContract.Telematic.createTable(db);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            log.error("Failed to create database ", e);
            throw new RuntimeException(e);

        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int upgradeToVersion) {
        log.info("upgrading database from " + currentVersion + " to " + upgradeToVersion);

        db.beginTransaction();
        try {
            // Uses the same pattern as onCreate: a failed upgrade rolls back and is rethrown as a
            // RuntimeException.
            TelematicDatabaseContract.Telematic.upgradeTable(db, currentVersion, upgradeToVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            log.error("Failed to upgrade database ", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Converts the record to column values, writes it to the shared helper, and notifies observers
     * of the URI built from the account, the record's vehicleId and its channel.
     */
    public static void insert(Context context, Core360Account account, TelematicData channel){
        ContentValues values = channel.toContentValues();
        TelematicDatabase database = getFactory().create(context, account);
        database.insert(TelematicDatabaseContract.Telematic.TABLE_NAME, values);

        Uri uri = ContentUri.getTelematicUri(account, channel.vehicleId, channel.channel);
        log.trace(uri.toString());
        context.getContentResolver().notifyChange(uri, null);
    }
}

/*
 * Manages one SQLite database per account, named after the account id, with "unprovisioned.db"
 * used when there is no account. A static factory hands out helpers from a cache keyed by account
 * id, so all callers for the same account share one instance built on the application context.
 * Create, upgrade and downgrade each run their table steps inside one transaction and then request
 * a sync through MasterProvider.syncNow. deleteDatabase closes the helper, empties the cache and
 * removes the file.
 */
package com.norlebex.drive.account.datasync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlebex.drive.lib.datasync.DatabaseHelperFactory;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasterDatabase extends DatabaseHelper {

    private static final Logger log = LoggerFactory.getLogger(MasterDatabase.class);

    public static String buildDatabaseName(Core360Account account) {
        // Account id "42" gives "42.db", and MasterDatabaseContract then turns this name into a
        // full path.
        return (account == null ? "unprovisioned" : account.getId()) + ".db";
    }

    @Override
    public synchronized boolean deleteDatabase(Context context) {
        // Closes before deleting so no open connection holds the file. Clearing the whole cache,
        // not only this account's entry, makes every later create build a new helper.
        this.close();
        instanceCache.clear();
        return context.deleteDatabase(getDatabaseName());
    }

    // =================================
    // INSTANCE FACTORY
    // =================================

    private static final Map<String, MasterDatabase> instanceCache = new HashMap<>();
    /**
     * create is synchronized on the factory, so two threads asking for the same account at once
     * get the same cached instance. A null account uses the key "unprovisioned", which matches the
     * file name from buildDatabaseName.
     */
    private static final DatabaseHelperFactory<MasterDatabase> instanceFactory =
        new DatabaseHelperFactory<MasterDatabase>() {
            @Override
            public synchronized MasterDatabase create(Context context, Core360Account account) {
                String accountId = "unprovisioned";
                if (account != null) {
                    accountId = account.getId();
                } else {
                    log.info("Default database for no account");
                }

                if (instanceCache.containsKey(accountId)) {
                    return instanceCache.get(accountId);
                }
                // Using the application context keeps the cached helper from holding a
                // shorter-lived activity or service context.
                MasterDatabase database = new MasterDatabase(account, context.getApplicationContext());
                instanceCache.put(accountId, database);
                return database;
            }
        };

    public static DatabaseHelperFactory<MasterDatabase> getFactory() {
        return instanceFactory;
    }

    // =================================
    // Database Instance
    // =================================

    private final Context context;

    /**
     * Private, so instances come only through the factory and its cache.
     */
    private MasterDatabase(Core360Account account, Context context) {
        super(context, MasterDatabaseContract.getDatabaseFilePath(buildDatabaseName(account)),
            101);
        this.context = context;
    }

    /**
     * Gives the same path the constructor builds for that account id, without needing an account
     * object.
     */
    public static String getDbName(String accountId) {
        return MasterDatabaseContract.getDatabaseFilePath(accountId + ".db");
    }

    // =================================
    //      DATABASE LIFECYCLE
    // =================================

    @Override
    public void onCreate(SQLiteDatabase database) {
        log.info("creating database");
        // All table changes run in one transaction. An exception is logged and rethrown, and the
        // changes roll back because the transaction is never marked successful.
        database.beginTransaction();
        try {
            MasterDatabaseContract.VehicleStateFields.createTable(database);
            MasterDatabaseContract.User.deleteTable(database);
            MasterDatabaseContract.UserStateFields.createTable(database);
            MasterDatabaseContract.UserMeta.createTable(database);
            MasterDatabaseContract.Site.createTable(database);
            MasterDatabaseContract.Policy.createTable(database);
            MasterDatabaseContract.LinkingQueue.createTable(database);
            MasterDatabaseContract.Notifications.createTable(database);

            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            log.error("Failed to create database ", e);
            throw new RuntimeException(e);
        }
        finally {
            database.endTransaction();
        }

        // Runs after endTransaction, so the sync is requested only once the new schema is
        // committed. A failed create throws before it reaches this line.
        syncAll();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        log.info("upgrading database from " + oldVersion + " to " + newVersion);
        database.beginTransaction();
        try {
            MasterDatabaseContract.Vehicle.deleteTable(database);
            MasterDatabaseContract.VehicleStateFields.upgradeTable(database, oldVersion, newVersion);
            MasterDatabaseContract.User.deleteTable(database);
            MasterDatabaseContract.UserStateFields.upgradeTable(database, oldVersion, newVersion);
            MasterDatabaseContract.UserMeta.upgradeTable(database, oldVersion, newVersion);
            MasterDatabaseContract.Site.upgradeTable(database, oldVersion, newVersion);
            MasterDatabaseContract.Policy.upgradeTable(database, oldVersion, newVersion);
            MasterDatabaseContract.LinkingQueue.upgradeTable(database, oldVersion, newVersion);
            MasterDatabaseContract.Notifications.upgradeTable(database, oldVersion, newVersion);

            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            log.error("Failed to upgrade database ", e);
            throw new RuntimeException(e);
        }
        finally {
            database.endTransaction();
        }

        syncAll();
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        log.info("downgrading database from " + oldVersion + " to " + newVersion);
        database.beginTransaction();
        try {
            // Runs createTable again for the kept tables; Vehicle and User are not created here.
            MasterDatabaseContract.VehicleStateFields.createTable(database);
            MasterDatabaseContract.UserMeta.createTable(database);
            MasterDatabaseContract.Site.createTable(database);
            MasterDatabaseContract.Policy.createTable(database);
            MasterDatabaseContract.LinkingQueue.createTable(database);
            MasterDatabaseContract.Notifications.createTable(database);

            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            log.error("Failed to downgrade database ", e);
        }
        finally {
            database.endTransaction();
        }

        syncAll();
    }

    // =================================
    //              HELPERS
    // =================================

    private void syncAll() {
        // Requests a sync through MasterProvider with the application context this helper keeps.
        MasterProvider.syncNow(context);
    }
}

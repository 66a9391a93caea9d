/*
 * Keeps one process-wide SQLite helper for the security database, handed out through a factory and
 * rebuilt after deleteDatabase. The factory ignores its account argument and returns the same
 * instance to every caller, creating it from the application context on first use. Creation and
 * each version change run inside one transaction and delegate the table definitions to
 * SecurityDatabaseContract.
 */
package com.norlebex.drive.account.security;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlebex.drive.lib.datasync.DatabaseHelperFactory;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for storing database of users that are associated with account.
 */
public final class SecurityDatabase extends DatabaseHelper {

    private static final Logger log = LoggerFactory.getLogger(SecurityDatabase.class);

    private static SecurityDatabase instance = null;

    public static DatabaseHelperFactory<SecurityDatabase> getFactory() { return instanceFactory; }

    /**
     * Synchronized on the factory object, so two first calls cannot build two helpers; the
     * application context is stored rather than the caller's context.
     */
    private static final DatabaseHelperFactory<SecurityDatabase> instanceFactory = new DatabaseHelperFactory<SecurityDatabase>(){
        @Override
        public synchronized SecurityDatabase create(Context context, Core360Account account) {
            if (instance != null) {
                return instance;
            } else {
                return instance = new SecurityDatabase(context.getApplicationContext());
            }
        }
    };

    @Override
    public synchronized boolean deleteDatabase(Context context){
        // Closes before deleting the file and clears the static instance, so the next create opens
        // a new helper on a fresh file.
        close();
        instance = null;
        return context.deleteDatabase(getDatabaseName());
    }

    private SecurityDatabase(Context context) {
        // The file path comes from the contract for security.db, and DATABASE_VERSION decides
        // whether onUpgrade or onDowngrade runs.
        super(context, SecurityDatabaseContract.getDatabaseFilePath("security.db"), SecurityDatabaseContract.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        log.info("creating database");
        // On an exception, the transaction is not marked successful, so endTransaction rolls it
        // back. The error is logged and rethrown.
        database.beginTransaction();
        try {
            SecurityDatabaseContract.AssociatedUser.createTable(database);
            SecurityDatabaseContract.AssociatedVehicle.createTable(database);

            database.setTransactionSuccessful();

        } catch (Exception e){
            log.error("Failed to create database ", e);
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        log.info("upgrading database from " + oldVersion + " to " + newVersion);
        database.beginTransaction();
        try {
            // Each table decides from oldVersion and newVersion whether to rebuild, while the
            // legacy account table is dropped on every upgrade.
            SecurityDatabaseContract.AssociatedUser.upgradeTable(database, oldVersion, newVersion);
            SecurityDatabaseContract.AssociatedVehicle.upgradeTable(database, oldVersion, newVersion);

            SecurityDatabaseContract.Account.deleteTable(database);
            database.setTransactionSuccessful();
        } catch (Exception e){
            log.error("Failed to upgrade database ", e);
            // Rethrown as in onCreate, so the failure reaches the code opening the database after
            // the rollback.
            throw new RuntimeException(e);
        } finally {
             database.endTransaction();
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        log.info("downgrading database from " + oldVersion + " to " + newVersion);
        database.beginTransaction();
        try {
            // A downgrade rebuilds both tables without a version check, and their rows are lost
            // because createTable drops first.
            SecurityDatabaseContract.AssociatedUser.createTable(database);
            SecurityDatabaseContract.AssociatedVehicle.createTable(database);
            database.setTransactionSuccessful();
        } catch (Exception e){
            // Unlike create and upgrade, the error is only logged; the transaction still rolls
            // back because it was not marked successful.
            log.error("Failed to downgrade database ", e);
        } finally {
            database.endTransaction();
        }

    }



}

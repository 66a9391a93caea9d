/*
 * Owns the single SQLite database of sync status rows. It creates the SyncStatus table inside a
 * transaction and upgrades or recreates it when the version changes. The factory returns one
 * shared instance for every account until deleteDatabase clears it.
 */
package com.norlebex.drive.lib.datasync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataSyncDatabase extends DatabaseHelper {

	private static final Logger log = LoggerFactory.getLogger(DataSyncDatabase.class);

	/**
	 * Closes the helper and clears the shared instance before removing the file, so the next
	 * factory call opens a new database.
	 */
	@Override
	public synchronized boolean deleteDatabase(Context context) {
		close();
		instance = null;
		return context.deleteDatabase(getDatabaseName());
	}

	private static DataSyncDatabase instance;

	private static final DatabaseHelperFactory<DataSyncDatabase> instanceFactory = new DatabaseHelperFactory<DataSyncDatabase>() {
		// The account is ignored; the helper is built on the application context, so the shared
		// instance does not hold on to the caller's context.
		@Override public synchronized DataSyncDatabase create(Context context, Core360Account account) {
			if (instance != null) {
				return instance;
			}
			return instance = new DataSyncDatabase(context.getApplicationContext());
		}

	};

	public static DatabaseHelperFactory<DataSyncDatabase> getFactory() {
		return instanceFactory;
	}

	private DataSyncDatabase(final Context context) {
		super(context, SyncDatabaseContract.getDatabaseFilePath("syncStatus.db"), 100);
	}

    @Override
	public void onCreate(final SQLiteDatabase db) {
		log.info("creating database");
		db.beginTransaction();
		try {
			SyncDatabaseContract.SyncStatus.createTable(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

    @Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		log.info("upgrading database from " + oldVersion + " to " + newVersion);
		db.beginTransaction();
		try {
			SyncDatabaseContract.SyncStatus.upgradeTable(db, oldVersion, newVersion);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A downgrade calls createTable instead of an upgrade step, inside its own transaction.
	 */
	@Override
	public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		log.info("downgrading database from " + oldVersion + " to " + newVersion);
		db.beginTransaction();
		try {
			SyncDatabaseContract.SyncStatus.createTable(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}

/*
 * Provides one process-wide SQLite helper for state.db through its factory; the account argument
 * is ignored, so every caller shares the same instance. Schema creation and upgrades delegate to
 * MasterDatabaseContract.State inside a transaction. deleteDatabase closes the helper, clears the
 * cached instance and removes the file, so the next factory call builds a fresh helper.
 */
package com.norlebex.drive.account.datasync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlebex.drive.lib.datasync.DatabaseHelperFactory;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateDatabase extends DatabaseHelper {

	private final static Logger log = LoggerFactory.getLogger(StateDatabase.class);

	/**
	 * Cached helper that is null until the first create and becomes null again after
	 * deleteDatabase.
	 */
	private static StateDatabase instance;

	private static final DatabaseHelperFactory<StateDatabase> instanceFactory = new DatabaseHelperFactory<StateDatabase>() {
		@Override
		public synchronized StateDatabase create(Context context, Core360Account account) {
			if (instance != null) {
				return instance;
			}

			// The application context is kept so the long-lived singleton doesn't hold onto the
			// component that asked for it.
			instance = new StateDatabase(context.getApplicationContext());
			return instance;
		}
	};

	@Override
	public synchronized boolean deleteDatabase(Context context) {
		// Closing first releases the open connection to the file, and clearing instance makes the
		// factory build a new helper afterwards.
		close();
		instance = null;
		return context.deleteDatabase(getDatabaseName());
	}

	public static DatabaseHelperFactory<StateDatabase> getFactory() {
		return instanceFactory;
	}

	private StateDatabase(Context context) {
		// Schema version 100 is what onUpgrade and onDowngrade compare the stored version against.
		super(context, MasterDatabaseContract.getDatabaseFilePath("state.db"), 100);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		log.info("creating database");

		db.beginTransaction();
		try {
			MasterDatabaseContract.State.createTable(db);
			// On an exception, success is not set, so endTransaction rolls back and the error is
			// rethrown so the open fails and is retried.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			log.error("Failed to create database ", ex);
			throw new RuntimeException(ex);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.info("upgrading database from " + oldVersion + " to " + newVersion);

		db.beginTransaction();
		try {
			// Both versions are passed on so the contract can choose the steps between them, for
			// example from 99 to 100.
			MasterDatabaseContract.State.upgradeTable(db, oldVersion, newVersion);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			log.error("Failed to create database ", ex);
			throw new RuntimeException(ex);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.info("downgrading database from " + oldVersion + " to " + newVersion);

		db.beginTransaction();
		try {
			// A downgrade runs createTable on the existing database, not an upgrade step. Failures
			// here are logged but not rethrown, so the open goes on.
			MasterDatabaseContract.State.createTable(db);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			log.error("Failed to create database ", ex);
		} finally {
			db.endTransaction();
		}
	}
}

/*
 * Defines the SQLite tables for jobs, forms, ad hoc forms and captures, each as a nested class
 * that holds its table name, column names and static create and upgrade methods. createTable drops
 * the table before recreating it. upgradeTable rebuilds the table through createTable when
 * requiresUpgrade reports true for the listed versions, so such an upgrade discards the table's
 * rows rather than migrating them.
 */
package com.norlebex.drive.jobs.datasync;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norlebex.drive.lib.sqlite.DatabaseContract;

final public class JobDatabaseContract extends DatabaseContract
{

	/**
	 * The contract cannot be built from outside; only the static members of the nested classes are
	 * used.
	 */
	private JobDatabaseContract()
	{
	}

	public static abstract class Job implements BaseColumns
	{
		/**
		 * It is the last entry in every table's version list below.
		 */
		public static final int DATABASE_VERSION = 100;
		public static final String TABLE_NAME = "job";

		public static void createTable(SQLiteDatabase db)
		{
			// Dropping first lets the same method serve both first creation and a rebuild on
			// upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			// id holds the row's text key and gets the Unique clause, while _ID is SQLite's
			// integer row key; synced, anchor, stateFieldsAnchor and stateFieldsAnchorTemp are
			// written as literal names with no constant.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY, id TEXT, " + COLUMN_NAME_IS_COMPLETE
			    + " INTEGER, " + COLUMN_NAME_VEHICLE_ID + " TEXT, " + COLUMN_NAME_JOB_JSON + " TEXT, " + COLUMN_NAME_JOB_STATE_JSON + " TEXT, "
			    + COLUMN_NAME_JOB_STATE_FIELDS_JSON + " TEXT, " + COLUMN_NAME_WHEN_ACKNOWLEDGED + " INTEGER, " + COLUMN_NAME_WHEN_UPDATE_ACKNOWLEDGED
			    + " INTEGER, " + COLUMN_NAME_IS_DELETED + " INTEGER, synced INTEGER, " + COLUMN_NAME_STATE_SYNCED + " INTEGER, "
			    + COLUMN_NAME_STATE_ANCHOR + " TEXT, " + COLUMN_NAME_TEMP_STATE_ANCHOR + " TEXT, " + COLUMN_NAME_STATE_FIELDS_SYNCED + " INTEGER, "
			    + "stateFieldsAnchor TEXT, stateFieldsAnchorTemp TEXT, " + COLUMN_NAME_ACTIVE_STEP_ID + " TEXT, "
			    + COLUMN_NAME_ACTIVE_STEP_STATE + " TEXT, " + COLUMN_NAME_ACTIVE_STEP_WHEN_FROM + " INTEGER, " + COLUMN_NAME_ACTIVE_STEP_WHEN_TO
			    + " INTEGER, " + COLUMN_NAME_ACTIVE_STEP_SITE_ID + " TEXT, " + COLUMN_NAME_RUN_ID + " TEXT, " + COLUMN_NAME_RUN_DISPLAY + " TEXT, "
			    + COLUMN_NAME_RUN_WHEN_START_SCHEDULED + " INTEGER, " + COLUMN_NAME_RUN_IS_RELEASED + " INTEGER, " + COLUMN_NAME_RUN_WHEN_TO_AUTO_RELEASE
			    + " INTEGER, " + COLUMN_NAME_RUN_SEQUENCE + " INTEGER, " + COLUMN_NAME_RUN_DISPLAY_SEQUENCE + " INTEGER, "
			    + "anchor TEXT, " + Unique("id") + ")");
		}

		public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// When requiresUpgrade returns false for these versions and the old/new pair, the
			// table is kept with its rows.
			if (!requiresUpgrade(new int[]
			{
				12,
				14,
				15,
				16,
				17,
				DATABASE_VERSION
			}, oldVersion, newVersion))
				return;

			// Runs createTable, so every job row is lost on an upgrade that reaches here.
			createTable(db);
		}

		public static final String COLUMN_NAME_IS_COMPLETE = "isComplete";
		public static final String COLUMN_NAME_VEHICLE_ID = "vehicleId";
		public static final String COLUMN_NAME_JOB_JSON = "jobJson";
		public static final String COLUMN_NAME_JOB_STATE_JSON = "jobStepJson";
		public static final String COLUMN_NAME_JOB_STATE_FIELDS_JSON = "jobStateFieldsJson";
		public static final String COLUMN_NAME_WHEN_ACKNOWLEDGED = "whenAcknowledged";
		public static final String COLUMN_NAME_WHEN_UPDATE_ACKNOWLEDGED = "whenUpdateAcknowledged";
		public static final String COLUMN_NAME_IS_DELETED = "isDeleted";
		public static final String COLUMN_NAME_STATE_SYNCED = "stateSynced";
		public static final String COLUMN_NAME_STATE_ANCHOR = "stateAnchor";
		public static final String COLUMN_NAME_TEMP_STATE_ANCHOR = "stateAnchorTemp";
		public static final String COLUMN_NAME_STATE_FIELDS_SYNCED = "stateFieldsSynced";

		public static final String COLUMN_NAME_ACTIVE_STEP_ID = "activeStepId";
		public static final String COLUMN_NAME_ACTIVE_STEP_STATE = "activeStepState";
		public static final String COLUMN_NAME_ACTIVE_STEP_WHEN_FROM = "activeStepWhenFrom";
		public static final String COLUMN_NAME_ACTIVE_STEP_WHEN_TO = "activeStepWhenTo";
		public static final String COLUMN_NAME_ACTIVE_STEP_SITE_ID = "activeStepSiteId";

		public static final String COLUMN_NAME_RUN_ID = "run_id";
		public static final String COLUMN_NAME_RUN_DISPLAY = "run_display";
		public static final String COLUMN_NAME_RUN_WHEN_START_SCHEDULED = "run_whenStartScheduled";
		public static final String COLUMN_NAME_RUN_IS_RELEASED = "run_isReleased";
		public static final String COLUMN_NAME_RUN_WHEN_TO_AUTO_RELEASE = "run_whenToAutoRelease";
		public static final String COLUMN_NAME_RUN_SEQUENCE = "run_sequence";
		public static final String COLUMN_NAME_RUN_DISPLAY_SEQUENCE = "run_displaySequence";
	}

	/**
	 * Holds one row per form URL, stored in id. A row with both html and loadError NULL is pending
	 * and is picked up by FormRestClient.syncChanges.
	 */
	public static abstract class Form implements BaseColumns
	{
		public static final String TABLE_NAME = "form";

		public static void createTable(SQLiteDatabase db)
		{
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			// loadAttempts counts every download try, good or bad, and whenLoaded holds the time
			// of the latest try.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY, id TEXT, " + COLUMN_NAME_HTML + " TEXT, "
			    + COLUMN_NAME_WHEN_LOADED + " INTEGER, " + COLUMN_NAME_LOAD_ERROR + " INTEGER, " + COLUMN_NAME_LOAD_ATTEMPTS + " INTEGER, "
			    + Unique("id") + ")");
		}

		public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// This list lacks versions 15 to 17, which the job list has.
			if (!requiresUpgrade(new int[] { 12, 14, Job.DATABASE_VERSION }, oldVersion, newVersion))
				return;

			createTable(db);
		}

		public static final String COLUMN_NAME_HTML = "html";
		public static final String COLUMN_NAME_WHEN_LOADED = "whenLoaded";
		/**
		 * Set to 1 when a download fails for good or runs out of retries, and NULL after a
		 * successful download.
		 */
		public static final String COLUMN_NAME_LOAD_ERROR = "loadError";
		public static final String COLUMN_NAME_LOAD_ATTEMPTS = "loadAttempts";
	}

	public static abstract class AdhocForm implements BaseColumns
	{
		public static final String TABLE_NAME = "adhocForm";

		public static void createTable(SQLiteDatabase db)
		{
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY, id TEXT, " + COLUMN_NAME_DISPLAY
			    + " TEXT, " + COLUMN_NAME_FORM + " TEXT, " + COLUMN_NAME_IMAGE_URI + " TEXT, anchor INTEGER, " + Unique("id")
			    + ")");
		}

		public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Version 13 appears only in this table's list.
			if (!requiresUpgrade(new int[] { 12, 13, 14, Job.DATABASE_VERSION }, oldVersion, newVersion))
				return;

			createTable(db);
		}

		public static final String COLUMN_NAME_FORM = "form";
		public static final String COLUMN_NAME_DISPLAY = "display";
		public static final String COLUMN_NAME_IMAGE_URI = "imageUri";
	}

	public static abstract class Capture implements BaseColumns
	{
		public static final String TABLE_NAME = "capture";

		public static void createTable(SQLiteDatabase db)
		{
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			// direction is an INTEGER column, matching the DIRECTION_ constants below.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY, id TEXT, " + COLUMN_NAME_VEHICLE_ID
			    + " TEXT, " + COLUMN_NAME_DIRECTION + " INTEGER, " + COLUMN_NAME_CAPTURE_JSON + " TEXT, " + COLUMN_NAME_WHEN_CAPTURED + " INTEGER, "
			    + COLUMN_NAME_SYNC_STATUS + " INTEGER, synced INTEGER, anchor TEXT, " + Unique("id") + ")");
		}

		/**
		 * Follows the same rebuild rule as the other tables: every capture row is dropped with the
		 * table, synced or not.
		 */
		public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			if (!requiresUpgrade(new int[] { 12, 14, Job.DATABASE_VERSION }, oldVersion, newVersion))
				return;

			createTable(db);
		}

		public static final String COLUMN_NAME_VEHICLE_ID = "vehicleId";
		public static final String COLUMN_NAME_DIRECTION = "direction";
		public static final String COLUMN_NAME_CAPTURE_JSON = "captureJson";
		public static final String COLUMN_NAME_WHEN_CAPTURED = "whenCaptured";
		public static final String COLUMN_NAME_SYNC_STATUS = "syncStatus";
		public static final int DIRECTION_FROM_DEVICE = 0;
		public static final int DIRECTION_TO_DEVICE = 1;
	}
}

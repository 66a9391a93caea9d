/*
 * Exposes the log queue table through a content provider backed by the shared LoggingDatabase. Its
 * enqueueLog inserts one message through the content resolver and then asks for a sync so the
 * queue gets uploaded.
 */
package com.norlebex.drive.lib.logging;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.UriMatcher;
import android.util.Log;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Content provider for queued log messages.
 */
public class LoggingProvider extends BaseProvider {
    public final static int URI_TABLE_LOGGLY = 1;

    private static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the path loggly under this authority matches, mapping to URI_TABLE_LOGGLY.
        // getTableName turns that code into the table name and returns null for any other code.
        URI_MATCHER.addURI("com.renrorel.drive.logging.provider", "loggly", URI_TABLE_LOGGLY);
    }

    public LoggingProvider() {
        super(URI_MATCHER, LoggingDatabase.getFactory());
    }

    /**
     * Add a log item to the log queue for sending to loggly later.
     */
    public static void enqueueLog(ContextWrapper context, String tag, JSONObject json) {
        ContentValues values = new ContentValues();
        // A fresh UUID per entry gives the sync service a key to delete exactly this row after
        // upload.
        values.put("id", UUID.randomUUID().toString());
        values.put(LogDatabaseContract.Loggly.COLUMN_NAME_TAG, tag);
        values.put(LogDatabaseContract.Loggly.COLUMN_NAME_JSON, json.toString());
        values.put(LogDatabaseContract.Loggly.COLUMN_NAME_WHEN_CREATED, DateHelper.getUtcTime(new Date()));
        try {
            context.getContentResolver().insert(ContentUri.getLogglyUri(), values);

            // The row is queued even without a current account, but the sync is only requested
            // when one exists, so such entries wait for a later sync.
            if (LegacyApplication.getAppComponent(context).accountModel().getCurrentAccountLegacy() == null)
                return;

            requestSync(context, "com.renrorel.drive.logging.provider");
        } catch (IllegalArgumentException e) {
            Log.e(LoggingProvider.class.getName(), "Logging provider not installed.");
        }
    }

    @Override
    protected String getTableName(int uriCode) {
        switch (uriCode) {
            case URI_TABLE_LOGGLY:
                return LogDatabaseContract.Loggly.TABLE_NAME;
        }
        return null;
    }
}

/*
 * Exposes the syncStatus table through a content provider and records sync outcomes into it.
 * writeSyncResult turns a SyncResult into ContentValues and inserts them through the
 * ContentResolver, which reaches doInsert. doInsert upserts on account, authority and data name,
 * so each combination keeps only its latest result. hasSyncErrors queries the database directly to
 * report whether any stored result for an account failed.
 */
package com.norlebex.drive.lib.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.content.UriMatcher;
import android.net.Uri;

import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Date;

public class SyncStatusProvider extends BaseProvider {

    public static final int URI_TABLE_SYNC_STATUS = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A null path matches only the bare authority URI, which yields code 1.
        URI_MATCHER.addURI("com.renrorel.drive.syncstatus.provider", null, URI_TABLE_SYNC_STATUS);
    }

    public SyncStatusProvider() {
        super(URI_MATCHER, DataSyncDatabase.getFactory());
    }

    @Override
    protected String getTableName(int match) {
        // The switch has only a default branch, so every match code, including no match, maps to
        // the one table.
        switch (match) {
            default:
                return SyncDatabaseContract.SyncStatus.TABLE_NAME;
        }
    }

    @Override
    protected Uri doInsert(Uri uri, String tableName, ContentValues values) {
        //upsert
        String accountId = values.getAsString(SyncDatabaseContract.SyncStatus.COLUMN_NAME_ACCOUNT_ID);
        String authority = values.getAsString(SyncDatabaseContract.SyncStatus.COLUMN_NAME_AUTHORITY);
        String dataName = values.getAsString(SyncDatabaseContract.SyncStatus.COLUMN_NAME_DATA_EXTRA);
        // The where clause covers all three primary key columns, so a repeated sync overwrites its
        // row instead of conflicting on the key.
        Query.And where = Sql.and(
                Sql.equals(SyncDatabaseContract.SyncStatus.COLUMN_NAME_ACCOUNT_ID, accountId),
                Sql.equals(SyncDatabaseContract.SyncStatus.COLUMN_NAME_AUTHORITY, authority),
                Sql.equals(SyncDatabaseContract.SyncStatus.COLUMN_NAME_DATA_EXTRA, dataName));
        helperFactory.create(getContext(), getAccount(uri)).upsert(tableName, where, values);
        // Returns the request URI unchanged, not a URI for the row.
        return uri;
    }

    public static void writeSyncResult(Context context, Core360Account account, String authority, SyncResult result) {
        // Delegates with an empty dataExtra, so plain syncs for one account and authority share
        // one row.
        writeSyncResult(context, account, authority, result, "");
    }

    public static void writeSyncResult(Context context, Core360Account account, String authority, SyncResult result, String dataExtra) {
        ContentValues values = new ContentValues();
        // A null account stores a null accountId, and hasSyncErrors counts such rows for every
        // account.
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_ACCOUNT_ID, account == null ? null : account.getId());
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_AUTHORITY, authority);
        // Stored as ISO UTC text, which SyncStatus.fromCursorRow parses back.
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_WHEN_OCCURRED, DateHelper.formatIsoUtcDate(new Date()));

        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_DELETES, result.stats.numDeletes);
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_ENTRIES, result.stats.numEntries);
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_INSERTS, result.stats.numInserts);
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_UPDATES, result.stats.numUpdates);
        // SQLite stores the boolean as 1 or 0, which SyncStatus and hasSyncErrors compare against
        // 1.
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_HAS_ERROR, result.hasError());

        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_AUTH_EXCEPTIONS, result.stats.numAuthExceptions);
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_CONFLICT_DETECTED_EXCEPTIONS, result.stats.numConflictDetectedExceptions);
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_IO_EXCEPTIONS, result.stats.numIoExceptions);
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_PARSE_EXCEPTIONS, result.stats.numParseExceptions);
        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_SKIPPED_ENTRIES, result.stats.numSkippedEntries);

        values.put(SyncDatabaseContract.SyncStatus.COLUMN_NAME_DATA_EXTRA, dataExtra);

        try {
            context.getContentResolver()
                    .insert(ContentUri.getSyncStatusUri(), values);
        } catch (Exception ignored) {
            // failures to record the status are ignored
        }
    }


    /**
     * Returns true when any row with hasError 1 belongs to this account or has no account. The
     * account must be non-null because its id is read. The query goes through DataSyncDatabase's
     * factory rather than the provider.
     */
    public static boolean hasSyncErrors(Context context, Core360Account account) {
        Query.And where = Sql.and(
                Sql.equals(SyncDatabaseContract.SyncStatus.COLUMN_NAME_HAS_ERROR, 1L),
                Sql.or(
                        Sql.equals(SyncDatabaseContract.SyncStatus.COLUMN_NAME_ACCOUNT_ID, account.getId()),
                        Sql.isNull(SyncDatabaseContract.SyncStatus.COLUMN_NAME_ACCOUNT_ID)));
        return DataSyncDatabase.getFactory().create(context, null)
                .exists(SyncDatabaseContract.SyncStatus.TABLE_NAME, where);
    }
}

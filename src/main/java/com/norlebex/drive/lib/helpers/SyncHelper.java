/*
 * Sends a broadcast suggesting a data sync and reads one stored sync status from a content
 * provider. suggestSync hands the application context to a shared Debouncer. That Debouncer was
 * built with a callback that broadcasts ACTION_SUGGEST_SYNC and with the value 5000.
 * getDataSyncStatus queries the sync-status URI for a row matching a fixed authority and the given
 * data name, then wraps the first row.
 */
package com.norlebex.drive.lib.helpers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.Debouncer;
import com.norlebex.drive.lib.DebouncerCallback;
import com.norlebex.drive.lib.datasync.SyncStatus;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Sql;

import io.reactivex.Maybe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SyncHelper {
    private SyncHelper() {}
    private static final Logger log = LoggerFactory.getLogger(SyncHelper.class);
    public static final String ACTION_SUGGEST_SYNC = "com.renrorel.drive.SUGGEST_SYNC";

    private static final Debouncer<Context> suggestSyncDebouncer = new Debouncer<>(new DebouncerCallback<Context>() {
        @Override
        public void call(Context context) {
            log.trace("suggestSync debounced");
            context.sendBroadcast(new Intent(ACTION_SUGGEST_SYNC));
        }
    }, 5000);

    public static void suggestSync(Context context) {
        log.trace("suggestSync");
        // The application context is passed instead of the caller's context, which may be an
        // Activity.
        suggestSyncDebouncer.call(context.getApplicationContext());
    }

    public static Maybe<Core360SyncStatus> getDataSyncStatus(Context context, String dataName) {
        // defer runs the query only on subscription, again on each new subscription, and on
        // whatever thread subscribes.
        return Maybe.defer(() -> {
            BuiltQuery query = Sql.and(
                Sql.equals("authority", "com.renrorel.drive.core360data"),
                Sql.equals("dataName", dataName)
            ).build();

            Cursor cursor = context.getContentResolver().query(
                ContentUri.getSyncStatusUri(),
                null,
                query.query(),
                query.queryArgs(),
                null);

            try {
                // Only the first matching row is used; a null cursor, no rows, or an exception
                // while reading all end in an empty Maybe.
                if (cursor != null && cursor.moveToFirst()) {
                    SyncStatus status = SyncStatus.fromCursorRow(cursor);
                    Core360SyncStatus core360SyncStatus = new Core360SyncStatus(status);
                    return Maybe.just(core360SyncStatus);
                }
                else {
                    log.warn("getDataSyncStatus found no first sync status for " + dataName);
                }
            } catch (Exception e) {
                log.warn("getDataSyncStatus for " + dataName, e);
            }
            finally {
                // The cursor is closed on every path, including the early return of Maybe.just.
                if (cursor != null)
                    cursor.close();
            }

            return Maybe.empty();
        });
    }
}

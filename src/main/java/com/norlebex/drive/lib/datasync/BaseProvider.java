/*
 * Routes ContentProvider query, insert, update and delete calls through decodeUri. decodeUri turns
 * the code from the subclass's UriMatcher into a table name and, for even codes, an id selection,
 * then passes them to a DatabaseHelper built on each call for the account named by the URI's first
 * path segment. The static helpers find the app's Android account, switch syncing on for an
 * authority and ask ContentResolver for a sync; each does nothing when no account exists.
 */
package com.norlebex.drive.lib.datasync;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class for all SQLite {@link ContentProvider}s
 * <p>
 * Proxies query and manipulation operations to a {@link DatabaseHelper} instance and provides some static methods for
 * triggering sync jobs on the main authority.
 *
 */
public abstract class BaseProvider extends ContentProvider {

    private static final Logger log = LoggerFactory.getLogger(BaseProvider.class);
    protected final UriMatcher uriMatcher;
    protected final DatabaseHelperFactory helperFactory;

    public BaseProvider(@NonNull final UriMatcher uriMatcher, @NonNull DatabaseHelperFactory helperFactory) {
        this.uriMatcher = uriMatcher;
        this.helperFactory = helperFactory;
    }

    /**
     * Reads the account from the application's account model; a null result makes every static
     * sync helper return without doing anything.
     */
    protected static Account getAndroidAccount(Context context) {
        AccountModel am = LegacyApplication.getAppComponent(context).accountModel();
        return am.getAndroidAccount();
    }

    /**
     * Switches syncing on for the authority, then marks the request expedited and manual; the two
     * flags are written into the caller's bundle.
     */
    public static void syncNow(final Context context, final String authority, Bundle args) {
        final Account account = getAndroidAccount(context);
        if (account == null) {
            return;
        }

        enableSync(context, authority);

        args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        ContentResolver.requestSync(account, authority, args);
    }

    public static void syncNow(final Context context, final String authority) {
        syncNow(context, authority, new Bundle());
    }

    public static void syncNow(final Context context, final String authority, final String extra) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(extra, true);
        syncNow(context, authority, bundle);
    }

    /**
     * Queues a normal, non-expedited sync of the fixed core data authority; the queue data string
     * is added only when it is non-empty.
     */
    public static void requestCore360Sync(final Context context, final String data) {
        Bundle bundle = new Bundle();
        if(!StringHelper.isNullOrEmpty(data)) {
            bundle.putString("AUTHORITY_QUEUE_DATA", data);
        }
        requestSync(context, "com.renrorel.drive.core360data", bundle);
    }

    public static void syncCore360Now(final Context context, final String data) {
        Bundle bundle = new Bundle();
        if(!StringHelper.isNullOrEmpty(data)) {
            bundle.putString("AUTHORITY_QUEUE_DATA", data);
        }
        syncNow(context, "com.renrorel.drive.core360data", bundle);
    }

    public static void requestSync(final Context context, final String authority) {
        requestSync(context, authority, new Bundle());
    }

    public static void requestSync(final Context context, final String authority, final Bundle bundle) {
        final Account account = getAndroidAccount(context);
        if (account == null) {
            return;
        }

        enableSync(context, authority);
        ContentResolver.requestSync(account, authority, bundle);
    }

    /**
     * Turns on the device-wide master sync setting if it is off, then makes this authority
     * syncable and auto-syncing for the account.
     */
    protected static void enableSync(final Context context, final String authority) {
        final Account account = getAndroidAccount(context);
        if (account == null) {
            return;
        }

        if (!ContentResolver.getMasterSyncAutomatically()) {
            ContentResolver.setMasterSyncAutomatically(true);
        }

        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
    }

    /**
     * Returns the decoded last path segment; for example, a URI ending in items/abc%20d gives "abc
     * d".
     */
    protected static String getId(Uri uri) {
        return Uri.decode(uri.getLastPathSegment());
    }

    /**
     * Treats the first path segment as the account name; a URI with no path segments yields a null
     * account.
     */
    protected Core360Account getAccount(Uri uri) {
        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments != null) {
            if (pathSegments.size() > 0) {
                String accountName = pathSegments.get(0);
                if (accountName == null) {
                    return null;
                }
                return LegacyApplication.getAppComponent(getContext()).accountModel().getAccountLegacy(accountName);
            }
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        log.trace("getType: " + uri);
        // Returns an empty string rather than a MIME type for every URI.
        return "";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // A null result covers both an unmatched URI and a null from doQuery, such as when no
        // helper exists; both are logged as an invalid URI.
        Object result = decodeUri(uri, selection, selectionArgs, (table, id, selection1, selectionArgs1) -> doQuery(uri, table, selection1, selectionArgs1, projection, sortOrder));
        if (result == null) {
            log.warn("Invalid Uri provided " + uri);
            return null;
        }
        return (Cursor) result;
    }

    protected Cursor doQuery(Uri uri, String table, String selection, String[] selectionArgs, String[] projection, String sortOrder) {
        // A new helper is requested on each operation for the URI's account; a null helper ends
        // the query with a null cursor.
        DatabaseHelper helper = helperFactory.create(getContext(), getAccount(uri));
        if (helper == null) {
            log.warn("No database for query " + uri);
            return null;
        }
        return helper.query(table, new BuiltQuery(selection,  selectionArgs), projection, sortOrder);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        Object result = decodeUri(uri, null, null, (table, id, selection, selectionArgs) -> {
            // Inserts go only to collection URIs; an item URI makes the callback return null,
            // which is then reported as an invalid URI.
            if (id != null) {
                return null;
            }
            return doInsert(uri, table, values);
        });
        if(result == null) {
            log.warn("Invalid Uri provided " + uri);
            return null;
        }
        return (Uri)result;
    }

    protected Uri doInsert(Uri uri, String table, ContentValues values) {
        DatabaseHelper helper = helperFactory.create(getContext(), getAccount(uri));
        if (helper == null) {
            log.warn("No database for insert " + uri);
            return null;
        }
        long insertId = helper.insert(table, values);
        // A row id of -1 marks a failed insert; otherwise the new id is appended, so inserting
        // into .../items and getting 42 returns .../items/42.
        if (insertId == -1) {
            return null;
        }
        return Uri.withAppendedPath(uri, Long.toString(insertId));
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        Object result = decodeUri(uri, selection, selectionArgs, (table, id, selection1, selectionArgs1) -> doDelete(uri, table, selection1, selectionArgs1));
        if (result == null) {
            log.warn("Invalid Uri provided " + uri);
            return 0;
        }
        // Unmatched URIs report zero deleted rows.
        return (Integer) result;
    }

    protected int doDelete(Uri uri, String table, String selection, String[] selectionArgs) {
        DatabaseHelper helper = helperFactory.create(getContext(), getAccount(uri));
        if (helper == null) {
            log.warn("No database for delete " + uri);
            return 0;
        }
        return helper.delete(table, new BuiltQuery(selection, selectionArgs));
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        Object result = decodeUri(uri, selection, selectionArgs, (table, id, selection1, selectionArgs1) -> doUpdate(uri, table, selection1, selectionArgs1, values));
        // An unmatched URI returns -1, while a missing helper in doUpdate returns 0, so callers
        // can tell the two cases apart.
        if(result == null) {
            log.warn("Invalid Uri provided " + uri);
            return -1;
        }
        return (Integer)result;
    }

    protected Integer doUpdate(Uri uri, String table, String selection, String[] selectionArgs, ContentValues values) {
        DatabaseHelper helper = helperFactory.create(getContext(), getAccount(uri));
        if (helper == null) {
            log.warn("No database for update " + uri);
            return 0;
        }
        return helper.update(table, new BuiltQuery(selection, selectionArgs), values);
    }

    /**
     * Maps a matched URI code to its table name; hasId uses the same code to decide whether the
     * URI carries an id.
     */
    protected abstract String getTableName(int uriCode);

    /**
     * Receives the decoded table, id and final selection; its return value becomes the result of
     * decodeUri.
     */
    public interface DecodeUriCallback {
        Object onDecoded(String tableName,Object id,String selection, String[] selectionArgs);
    }

    /**
     * For id URIs the caller's selection and arguments are replaced, not combined. An id of *
     * selects every row with selection 1, and any other id becomes id = ?, compared without case
     * when the query parameter case equals insensitive. For example, .../items/Ab?case=insensitive
     * gives id = ? COLLATE NOCASE with the argument Ab.
     */
    protected Object decodeUri(Uri uri, String selection, String[] selectionArgs, DecodeUriCallback callback) {
        final int code = uriMatcher.match(uri);
        // UriMatcher returns a negative code when nothing matches, so the callback is never run.
        if (code < 0) {
            log.warn("Could not match URI " + uri);
            return null;
        }

        final String tableName = getTableName(code);

        if (hasId(code)) {
            Object id = getId(uri);
            if ("*".equals(id)) {
                selection = "1";
                selectionArgs = null;
            } else {
                String caseInsensitiveParam = uri.getQueryParameter("case");
                if ("insensitive".equals(caseInsensitiveParam)) {
                    selection = "id = ? COLLATE NOCASE";
                } else {
                    selection = "id = ?";
                }
                selectionArgs = new String[]{id.toString()};
            }
            return callback.onDecoded(tableName, id, selection, selectionArgs);
        } else {
            return callback.onDecoded(tableName, null, selection, selectionArgs);
        }

    }

    /**
     * Even codes are item URIs and odd codes are collections, so subclasses must number their
     * matcher codes in that pattern. Code 2 carries an id, code 3 does not, and code 0 counts as
     * an item.
     */
    protected boolean hasId(int uriCode) {
        return uriCode % 2 == 0;
    }

}

/*
 * Serves account and driver records through a ContentProvider whose URI paths are mapped to
 * integer codes by a static UriMatcher, and query and update branch on those codes. getPart index
 * 0 of the URI is read as the account id and, for the primary-user paths, index 2 as the user id.
 * Reads turn DriverModel's driver lists into cursors with CurrentUser.toCursor, or build a
 * one-column cursor for the current account. Writes either change the sync state of associated
 * users in SecurityDatabase or set or clear a driver's sign date. The two models are fetched in
 * onCreate, which must run before any query or update; insert and delete always throw.
 */
package com.norlebex.drive.account.security;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.UriHelper;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.DriverModel;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityProvider extends ContentProvider {
    private static final Logger log = LoggerFactory.getLogger(SecurityProvider.class);

    /**
     * Every pattern registered below uses this authority, so a URI with any other authority
     * matches nothing and reaches the default branches.
     */
    public static final String AUTHORITY = "com.renrorel.drive.security.provider";

    /**
     * Codes returned by URI_MATCHER; a code that a method has no case for makes that method throw.
     */
    public static final int URI_ACCOUNT = 1;
    public static final int URI_CURRENT_ACCOUNT = 2;
    public static final int URI_CURRENT_USERS_ALL_ACCOUNTS = 3;
    public static final int URI_CURRENT_USERS_FOR_ACCOUNT = 4;
    public static final int URI_CURRENT_USER_FOR_ACCOUNT_SET_PRIMARY = 5;
    public static final int URI_CURRENT_USER_FOR_ACCOUNT_CLEAR_PRIMARY = 6;
    public static final int URI_CURRENT_USERS_FOR_ACCOUNT_FOR_SYNC = 7;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "account", URI_ACCOUNT);
        URI_MATCHER.addURI(AUTHORITY, "account/current", URI_CURRENT_ACCOUNT);
        URI_MATCHER.addURI(AUTHORITY, "user", URI_CURRENT_USERS_ALL_ACCOUNTS);
        // The leading "*" matches one segment of any text, and query and update read that segment
        // back as the account id.
        URI_MATCHER.addURI(AUTHORITY, "*/user", URI_CURRENT_USERS_FOR_ACCOUNT);
        URI_MATCHER.addURI(AUTHORITY, "*/user/forSync", URI_CURRENT_USERS_FOR_ACCOUNT_FOR_SYNC);
        URI_MATCHER.addURI(AUTHORITY, "*/user/*/setPrimary", URI_CURRENT_USER_FOR_ACCOUNT_SET_PRIMARY);
        URI_MATCHER.addURI(AUTHORITY, "*/user/*/clearPrimary", URI_CURRENT_USER_FOR_ACCOUNT_CLEAR_PRIMARY);
    }

    private DriverModel driverModel;
    private AccountModel accountModel;

    @Override
    public boolean onCreate() {
        // query and update use both models without null checks, so they depend on these
        // assignments.
        driverModel = LegacyApplication.getAppComponent(getContext()).driverModel();
        accountModel = LegacyApplication.getAppComponent(getContext()).accountModel();
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matched = URI_MATCHER.match(uri);
        // The all-accounts listing is checked before the switch because it needs no account id.
        if (matched == URI_CURRENT_USERS_ALL_ACCOUNTS) // "user"
        {
            return CurrentUser.toCursor(driverModel.getDrivers());
        }

        String accountId;

        switch(matched) {
            case URI_CURRENT_USERS_FOR_ACCOUNT:
                // uri = "*/user"
                accountId = UriHelper.getPart(uri, 0);
                // The account id is resolved to an account, and every driver of that account goes
                // into the cursor.
                return CurrentUser.toCursor(driverModel.getDrivers(accountModel.getAccountLegacy(accountId)));

            case URI_CURRENT_USERS_FOR_ACCOUNT_FOR_SYNC:
                // uri = "*/user/forSync"
                accountId = UriHelper.getPart(uri, 0);
                Core360Account account = accountModel.getAccountLegacy(accountId);
                // Same listing as the plain user path, but DriverModel is also given
                // SYNCED_REQUIRED to filter the drivers.
                return CurrentUser.toCursor(driverModel.getDrivers(account, SecurityDatabaseContract.SYNCED_REQUIRED));

            case URI_CURRENT_ACCOUNT:
                // uri = "account/current"

                MatrixCursor mc = new MatrixCursor(new String[] {"accountId"});

                // The cursor has a single "accountId" column and receives at most one row.
                Core360Account currentAccount = accountModel.getCurrentAccountLegacy();

                // A missing account and an account without an id both give a cursor with zero
                // rows, not null.
                if(currentAccount == null || currentAccount.getId() == null) {
                    // Just return an empty cursor.
                    return mc;
                }

                mc.addRow(new Object[] {currentAccount.getId()});

                return mc;

            default:
                // URI_ACCOUNT, setPrimary, clearPrimary and unmatched URIs all end here and throw.
                throw new UnsupportedOperationException("query not supported for " + uri);
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert not supported for " + uri);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The account is looked up before the code is known, so the lookup runs for every URI,
        // including those that then throw.
        String accountId = UriHelper.getPart(uri, 0);
        Core360Account account = accountModel.getAccountLegacy(accountId);

        switch(URI_MATCHER.match(uri)) {
            case URI_CURRENT_USERS_FOR_ACCOUNT_FOR_SYNC:
                // uri = "*/user/forSync"

                Integer synced = values.getAsInteger("synced");
                // Only "synced" is copied from the caller's values; any other keys are ignored.
                ContentValues cv = new ContentValues();
                cv.put("synced", synced);

                // Selects this account's rows whose synced is null or anything other than
                // SYNCED_COMPLETE. Example: rows with synced null, SYNCED_REQUIRED and
                // SYNCED_COMPLETE give two changed rows, and the complete row is left alone.
                Query.And q = Sql.and(
                    Sql.equals("accountId", accountId),
                    Sql.or(
                        Sql.isNull("synced"),
                        Sql.notEquals("synced", SecurityDatabaseContract.SYNCED_COMPLETE)
                    )
                );

                SecurityDatabase db = (SecurityDatabase) SecurityDatabase.getFactory().create(this.getContext(), null);

                return db.update("associatedUser", q, cv);

            case URI_CURRENT_USER_FOR_ACCOUNT_SET_PRIMARY:
                // uri = "*/user/*/setPrimary"

                String userId = UriHelper.getPart(uri, 2);
                // setPrimary stores the current time as this driver's sign date, and clearPrimary
                // below stores null; both return DriverModel's result.
                return driverModel.updateDriverSignDate(account, userId, new Date());

            case URI_CURRENT_USER_FOR_ACCOUNT_CLEAR_PRIMARY:
                // uri = "*/user/*/clearPrimary"

                userId = UriHelper.getPart(uri, 2);
                return driverModel.updateDriverSignDate(account, userId, null);

            default:
                throw new UnsupportedOperationException("query not supported for " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete not supported for " + uri);
    }
}

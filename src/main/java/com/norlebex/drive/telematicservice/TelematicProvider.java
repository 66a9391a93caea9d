/*
 * Read-only content provider over the telematic table. query matches the URI to either an account
 * and vehicle path or an account, vehicle and channel path, then runs a filtered query on the
 * shared TelematicDatabase helper. insert, update and delete always throw, and any URI without a
 * query case, including the bare authority, throws as well.
 */
package com.norlebex.drive.telematicservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.UriHelper;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.List;

/**
 * Provides content for the Telematic database
 */
public class TelematicProvider extends ContentProvider {

    public final static int URI_TABLE_TELEMATIC = 1;
    public final static int URI_TABLE_TELEMATIC_ACCOUNT_VEHICLE = 2;
    public final static int URI_TABLE_TELEMATIC_CHANNEL = 3;

    private static final UriMatcher URI_MATCHER;

    /**
     * Set in onCreate and used only to turn the account id from the URI into an account for the
     * database factory.
     */
    private AccountModel accountModel;

    @Override
    public boolean onCreate() {
        accountModel = LegacyApplication.getAppComponent(getContext()).accountModel();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert not supported for " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update not supported for " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matched = URI_MATCHER.match(uri);

        switch (matched) {
            case URI_TABLE_TELEMATIC_ACCOUNT_VEHICLE: {
                // The first two path segments give the account id and the vehicle id.
                String accountId = UriHelper.getPart(uri, 0);
                String vehicleId = UriHelper.getPart(uri, 1);

                Core360Account account = accountModel.getAccountLegacy(accountId);

                BuiltQuery projectionQ = Sql.and(
                        Sql.equals(TelematicDatabaseContract.Telematic.COLUMN_NAME_ACCOUNT_ID, accountId),
                        Sql.equals(TelematicDatabaseContract.Telematic.COLUMN_NAME_VEHICLE_ID, vehicleId)
                ).build();

                // The caller's selection is wrapped in parentheses and joined with AND, and its
                // arguments are appended after the fixed ones so the placeholders line up. For
                // example, selection "channel = ?" with ["speed"] gives arguments [accountId,
                // vehicleId, "speed"].
                String query = selection == null ? projectionQ.query() : projectionQ.query() + " AND (" + selection + ")";
                List<String> arguments = ArrayHelper.arrayToList(projectionQ.queryArgs());
                arguments.addAll(ArrayHelper.arrayToList(selectionArgs));

                BuiltQuery finalProjection = new BuiltQuery(query, arguments);
                // The factory ignores the account and returns the shared helper, so rows are kept
                // apart only by the accountId filter.
                return TelematicDatabase
                        .getFactory()
                        .create(getContext(), account)
                        .query(TelematicDatabaseContract.Telematic.TABLE_NAME, finalProjection, projection, sortOrder);
            }
            case URI_TABLE_TELEMATIC_CHANNEL: {
                String accountId = UriHelper.getPart(uri, 0);
                String vehicleId = UriHelper.getPart(uri, 1);
                // Segment 2 is the fixed word "channel", so the channel name is segment 3.
                String channel = UriHelper.getPart(uri, 3);

                Core360Account account = accountModel.getAccountLegacy(accountId);

                // This branch ignores the caller's projection, selection and sort order, and
                // always returns the six listed columns without _ID.
                return TelematicDatabase
                        .getFactory()
                        .create(getContext(), account)
                        .query(
                                TelematicDatabaseContract.Telematic.TABLE_NAME,
                                Sql.and(
                                        Sql.equals(TelematicDatabaseContract.Telematic.COLUMN_NAME_ACCOUNT_ID, accountId),
                                        Sql.equals(TelematicDatabaseContract.Telematic.COLUMN_NAME_VEHICLE_ID, vehicleId),
                                        Sql.equals(TelematicDatabaseContract.Telematic.COLUMN_NAME_CHANNEL, channel)),

                                new String[] {
                                        TelematicDatabaseContract.Telematic.COLUMN_NAME_ACCOUNT_ID,
                                        TelematicDatabaseContract.Telematic.COLUMN_NAME_VEHICLE_ID,
                                        TelematicDatabaseContract.Telematic.COLUMN_NAME_CHANNEL,
                                        TelematicDatabaseContract.Telematic.COLUMN_NAME_VALUE,
                                        TelematicDatabaseContract.Telematic.COLUMN_NAME_VALUE_JSON,
                                        TelematicDatabaseContract.Telematic.COLUMN_NAME_WHEN_UPDATED
                                }, null);
            }
            default:
                throw new UnsupportedOperationException("query not supported for " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete not supported for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    static {
        // Patterns are tried against one authority. "*" matches a single path segment, so account,
        // vehicle and channel are read by position in query.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.renrorel.drive.telematic.provider", null, URI_TABLE_TELEMATIC);
        URI_MATCHER.addURI("com.renrorel.drive.telematic.provider", "*/*/", URI_TABLE_TELEMATIC_ACCOUNT_VEHICLE);
        URI_MATCHER.addURI("com.renrorel.drive.telematic.provider", "*/*/channel/*", URI_TABLE_TELEMATIC_CHANNEL);
    }
}

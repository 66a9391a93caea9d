/*
 * Serves read-only account data through a content provider: a one-row registration view built from
 * the account the URI resolves to, and policy values read from the policy table of that account's
 * MasterDatabase. The UriMatcher maps each URI pattern to a code, getTableName turns the code into
 * a table name, and doQuery takes that table name and picks the policy or the registration path.
 * Insert, update and delete all throw, so the provider only answers queries. syncNow and
 * enableSync pass this provider's authority to the BaseProvider methods of the same name.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDetailsProvider extends BaseProvider {
    private static final Logger log = LoggerFactory.getLogger(AccountDetailsProvider.class);

    //todo is this the correct way?
    public static final String AUTHORITY = "com.renrorel.drive.account.provider";

    /**
     * Matches only URIs under AUTHORITY; any other URI gives NO_MATCH. It is shared by every
     * instance and filled once in the static block.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static final int URI_TABLE_REGISTRATION = 1;
    public static final int URI_TABLE_POLICY = 3;
    public static final int URI_TABLE_POLICY_ID = 4;


    public static final String TABLE_NAME_REGISTRATION = "registration";

    /**
     * Column order matters: queryPolicy reads column 0 as the policy id and column 1 as its value.
     */
    public static final String[] policyProjection = new String[]{
        "id", "value"
    };

    static {
        URI_MATCHER.addURI(AUTHORITY, "*", URI_TABLE_REGISTRATION);
        URI_MATCHER.addURI(AUTHORITY, "*/policy", URI_TABLE_POLICY);
        URI_MATCHER.addURI(AUTHORITY, "*/policy/*", URI_TABLE_POLICY_ID);
    }

    public AccountDetailsProvider() {
        // Database helpers come from the MasterDatabase factory, which keeps one cached helper per
        // account id.
        super(URI_MATCHER, MasterDatabase.getFactory());
    }

    public static void syncNow(Context context) {
        syncNow(context, AUTHORITY);
    }

    public static void enableSync(Context context) {
        enableSync(context, AUTHORITY);
    }

    @Override
    protected Cursor doQuery(Uri uri, String tableToQuery, String where, String[] args, String[] projection, String sortOrder) {
        // For policy queries the projection lists policy ids, not columns. A null or empty
        // projection returns every policy row as id/value pairs, and only that case uses the
        // caller's where clause and args.
        if ("policy".equals(tableToQuery)) {
            if (projection == null || projection.length == 0) {
                // return with default projection
                return super.doQuery(uri, tableToQuery, where, args, policyProjection, sortOrder);
            } else {
                return this.queryPolicy(uri, tableToQuery, projection);
            }
        }
        // Every other table, registration included, is served from the account object rather than
        // from the database.
        return queryRegistration(uri, projection);
    }

    /**
     * Turns the requested ids into one pivoted row. For projection {"a","b"} it queries with where
     * "id IN (?, ?)" and args {"a","b"}, maps each id to its value, and returns one row with
     * columns a and b. An id with no stored row gives null in its column.
     */
    private Cursor queryPolicy(Uri uri, String tableToQuery, String[] projection) {
        StringBuilder where = new StringBuilder();
        where.append("id" + " IN (");
        for (int i = 0; i < projection.length; i++) {
            if (i > 0) where.append(", ");
            where.append("?");
        }
        where.append(")");

        // The where clause built above stands in for the caller's, and the sort order is dropped
        // because the output order follows the projection.
        Cursor results = super.doQuery(uri, tableToQuery, where.toString(), projection, policyProjection, null);
        Map<String, String> policies = new HashMap<>();
        try {
            while (results.moveToNext()) {
                policies.put(
                    results.getString(0),
                    results.getString(1)
                );
            }
        } finally {
            // Closed in finally so the database cursor is released even if reading a row throws.
            results.close();
        }

        MatrixCursor output = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = output.newRow();
        for (String id : projection) {
            row.add(policies.containsKey(id) ? policies.get(id) : null);
        }

        return output;
    }

    /**
     * Builds one row from the account that getAccount resolves from the URI. It returns null when
     * no account is found, so the caller gets no cursor.
     */
    private Cursor queryRegistration(Uri uri, String[] projection) {
        Core360Account account = getAccount(uri);
        if (account == null) {
            return null;
        }

        //TODO change this to an object cursor

        if (projection == null) {
            // A null projection means all nine registration columns in this order. An empty array
            // is kept as it is and yields a row with no columns.
            projection = new String[]{
                "_id", "pubnub_subscribe_key", "baseUrl", "secret", "display",
                "account_id", "microserviceAuthUrl", "acc_info", "provisionedVehicleId"
            };
        }

        MatrixCursor output = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = output.newRow();

        // Each requested column name picks one account getter, and values are added in projection
        // order, so row positions follow the caller's column order.
        for (String column : projection) {
            switch (column) {
                case "_id":
                    row.add(account.getId());
                    break;
                case "pubnub_subscribe_key":
                    row.add(account.getSubscriptionKey());
                    break;
                case "baseUrl":
                    row.add(account.getBaseUrl());
                    break;
                case "secret":
                    row.add(account.getSecret());
                    break;
                case "display":
                    row.add(account.getName());
                    break;
                case "account_id":
                    //TODO i'm pretty sure this breaks with the move to android data layer
                    log.warn("reauire account_id projection may not work after refactoring, check this");
                    // account_id is filled from the same getId value as _id.
                    row.add(account.getId());
                    break;
                case "microserviceAuthUrl":
                    row.add(account.getAuthUrl());
                    break;
                case "acc_info":
                    row.add(account.getAccountInfo());
                    break;
                case "provisionedVehicleId":
                    row.add(account.getProvisionedVehicleId());
                    break;
                default:
                    break;
            }
        }

        return output;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getTableName(int code) {
        switch (code) {
            case URI_TABLE_REGISTRATION:
                return TABLE_NAME_REGISTRATION;
            case URI_TABLE_POLICY:
            case URI_TABLE_POLICY_ID:
                return "policy";
            default:
                return null;
        }
    }
}

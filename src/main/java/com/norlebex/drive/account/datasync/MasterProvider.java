/*
 * Exposes master account data through a ContentProvider whose URIs all start with an account-name
 * segment. Site, state-field and user meta URIs are resolved to tables by getTableName and
 * decodeUri and then handed to BaseProvider, which was given the MasterDatabase factory. Vehicle
 * and user reads are instead built in memory from the app component's models into MatrixCursors.
 * Writes go only through update: state-field URIs merge a JSON object into the stored row through
 * setStateFields, and copy-temp URIs promote the temporary anchor. Insert and delete always throw.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norlebex.drive.account.datasync.MasterDatabaseContract.Site;
import com.norlebex.drive.account.datasync.MasterDatabaseContract.UserMeta;
import com.norlebex.drive.account.datasync.MasterDatabaseContract.UserStateFields;
import com.norlebex.drive.account.datasync.MasterDatabaseContract.VehicleStateFields;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Master content provider
 */
public class MasterProvider extends BaseProvider {
    /**
     * Codes returned by URI_MATCHER: odd codes up to 11 are collection URIs, and even codes up to
     * 12 name one item by the last path segment.
     */
    public static final int URI_TABLE_VEHICLE = 1;
    public static final int URI_TABLE_VEHICLE_ID = 2;
    public static final int URI_TABLE_SITE = 3;
    public static final int URI_TABLE_SITE_ID = 4;
    public static final int URI_TABLE_VEHICLE_STATE_FIELDS = 5;
    public static final int URI_TABLE_VEHICLE_STATE_FIELDS_ID = 6;
    public static final int URI_TABLE_USER = 7;
    public static final int URI_TABLE_USER_ID = 8;
    public static final int URI_TABLE_USER_META = 9;
    public static final int URI_TABLE_USER_META_ID = 10;
    public static final int URI_TABLE_USER_STATE_FIELDS = 11;
    public static final int URI_TABLE_USER_STATE_FIELDS_ID = 12;
    // URIs that copy the temporary state field anchors into the current ones
    public static final int URI_TABLE_USER_STATE_FIELDS_COPY_TEMP = 13;
    public static final int URI_TABLE_VEHICLE_STATE_FIELDS_COPY_TEMP = 14;
    public static final String TAG = MasterProvider.class.getName();
    private static final Logger log = LoggerFactory.getLogger(MasterProvider.class);
    /**
     * Used to decode an incoming URI to find the redirected table name and ID parameter
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Column order matches the row arrays built in queryUsers and queryUser; a new column needs
     * its value at the same index in both.
     */
    private static final String[] COLUMN_NAMES_CURSOR_USER = new String[]{
            "id",
            "name",
            "email",
            "driverLicense",
            "pin",
            "dallasId",
            "dallasPin"
    };
    /**
     * Column order matches the rows built in queryVehicles and queryVehicle.
     */
    private static final String[] COLUMN_NAMES_CURSOR_VEHICLE = new String[]{
            "id",
            "display",
            "type",
            "icon"
    };

    static {
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/vehicle/stateFields", URI_TABLE_VEHICLE_STATE_FIELDS);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/vehicle/stateFieldsCopyTemp", URI_TABLE_VEHICLE_STATE_FIELDS_COPY_TEMP);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/vehicle/stateFields/*", URI_TABLE_VEHICLE_STATE_FIELDS_ID);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/vehicle", URI_TABLE_VEHICLE);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/vehicle/*", URI_TABLE_VEHICLE_ID);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/user/stateFields", URI_TABLE_USER_STATE_FIELDS);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/user/stateFieldsCopyTemp", URI_TABLE_USER_STATE_FIELDS_COPY_TEMP);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/user/stateFields/*", URI_TABLE_USER_STATE_FIELDS_ID);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/user/*/meta", URI_TABLE_USER_META);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/site", URI_TABLE_SITE);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/site/*", URI_TABLE_SITE_ID);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/user", URI_TABLE_USER);
        URI_MATCHER.addURI("com.renrorel.drive.master.provider", "*/user/*", URI_TABLE_USER_ID);
    }

    public MasterProvider() {
        // BaseProvider receives the matcher and the factory that opens MasterDatabase for an
        // account.
        super(URI_MATCHER, MasterDatabase.getFactory());
    }

    public static void syncNow(ContextWrapper context) {
        // Both overloads pass this provider's authority to BaseProvider.syncNow; they differ only
        // in the parameter type.
        BaseProvider.syncNow(context, "com.renrorel.drive.master.provider");
    }

    public static void syncNow(Context context) {
        BaseProvider.syncNow(context, "com.renrorel.drive.master.provider");
    }

    @SuppressWarnings("SameParameterValue")
    public static void enableSync(Context context) {
        BaseProvider.enableSync(context, "com.renrorel.drive.master.provider");
    }

    @Override
    protected Object decodeUri(Uri uri, String selection, String[] selectionArgs, DecodeUriCallback callback) {
        // Only the user meta URI is rewritten here; every other code is decoded by BaseProvider.
        switch (uriMatcher.match(uri)) {
            default:
                return super.decodeUri(uri, selection, selectionArgs, callback);
            case URI_TABLE_USER_META: {
                List<String> segments = uri.getPathSegments();
                // The path is account/user/{userId}/meta, so the user id is the second-to-last
                // segment; Uri.decode turns escapes such as %20 back into characters before the id
                // is bound as parentId.
                String userId = Uri.decode(segments.get(segments.size() - 2));

                String mutableSelection;
                String[] mutableSelectionArgs;
                // A null or empty caller selection becomes just the parent filter, with the user
                // id as its only argument.
                if (selection == null || selection.isEmpty()) {
                    mutableSelection = "parentId = ?";
                    mutableSelectionArgs = new String[]{
                            userId
                    };
                } else {
                    // The caller's clause is wrapped in parentheses so that an OR inside it cannot
                    // widen the match beyond this user. The user id takes argument slot 0 because
                    // its placeholder now comes first. Example: selection "id = ?" with args ["a"]
                    // becomes "(parentId = ?) AND (id = ?)" with args [userId, "a"].
                    int argCount = selectionArgs == null ? 0 : selectionArgs.length;
                    mutableSelection = "(parentId = ?) AND (" + selection + ")";
                    mutableSelectionArgs = new String[argCount + 1];
                    mutableSelectionArgs[0] = userId;
                    if (argCount > 0) {
                        System.arraycopy(selectionArgs, 0, mutableSelectionArgs, 1, argCount);
                    }
                }

                return callback.onDecoded(
                        UserMeta.TABLE_NAME,
                        null,
                        mutableSelection,
                        mutableSelectionArgs);
            }
        }
    }

    @Override
    protected String getTableName(int table) {
        // Vehicle, user and copy-temp codes have no entry and get null; vehicle and user reads are
        // answered in query without a table, and the copy-temp codes are handled in update.
        switch (table) {
            case URI_TABLE_SITE:
            case URI_TABLE_SITE_ID:
                return Site.TABLE_NAME;
            case URI_TABLE_VEHICLE_STATE_FIELDS_ID:
            case URI_TABLE_VEHICLE_STATE_FIELDS:
                return VehicleStateFields.TABLE_NAME;
            case URI_TABLE_USER_STATE_FIELDS_ID:
            case URI_TABLE_USER_STATE_FIELDS:
                return UserStateFields.TABLE_NAME;
            case URI_TABLE_USER_META:
            case URI_TABLE_USER_META_ID:
                return UserMeta.TABLE_NAME;
        }

        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // These four codes are answered from the app models and ignore projection, selection and
        // sortOrder, so the cursor always has the fixed column set. Every other code, including
        // meta and state-field URIs, goes to BaseProvider.
        switch (uriMatcher.match(uri)) {
            case URI_TABLE_VEHICLE_ID: {
                return queryVehicle(uri);
            }
            case URI_TABLE_VEHICLE: {
                return queryVehicles(uri);
            }
            case URI_TABLE_USER_ID: {
                return queryUser(uri);
            }
            case URI_TABLE_USER: {
                return queryUsers(uri);
            }
        }

        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    private Cursor queryVehicles(Uri uri) {
        // Segment 0 is the account name from the wildcard prefix of every pattern.
        String accountName = uri.getPathSegments().get(0);
        if (accountName == null) {
            return null;
        }

        MatrixCursor cursor = new MatrixCursor(COLUMN_NAMES_CURSOR_VEHICLE);

        // toList collects the model's stream, and blockingGet waits on the calling thread until
        // the stream completes. doOnError only logs, so an error still comes out of blockingGet to
        // the caller of query.
        List<Vehicle> vehicles = LegacyApplication.getAppComponent(getContext()).assignmentModel().getCurrentVehicles(LegacyApplication.getAppComponent(getContext()).accountModel().getAccountLegacy(accountName))
                .toList()
                .doOnError(error -> log.error("get vehicles error: " + error))
                .blockingGet();

        // No vehicles yields an empty cursor that still carries the column names, not null.
        if (vehicles == null || vehicles.size() == 0)
            return cursor;

        for (Vehicle item : vehicles) {
            // Returns the vehicle information
            Object[] row = new Object[]{
                    item.getId(),
                    item.getDisplay(),
                    item.getType(),
                    item.getIcon()
            };

            cursor.addRow(row);
        }

        return cursor;
    }

    private Cursor queryVehicle(Uri uri) {
        String vehicleId = uri.getLastPathSegment();
        String accountName = uri.getPathSegments().get(0);
        if (accountName == null || vehicleId == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMN_NAMES_CURSOR_VEHICLE);

        // getVehicleLegacy is given only the vehicle id; the account name from the path is used
        // only in the null check above.
        Vehicle vehicle = LegacyApplication.getAppComponent(getContext()).vehicleModel().getVehicleLegacy(vehicleId);
        // Unlike the list query, a missing vehicle returns null rather than an empty cursor.
        if (vehicle == null) {
            return null;
        }

        cursor.addRow(
                new Object[]{
                        vehicle.getId(),
                        vehicle.getDisplay(),
                        vehicle.getType(),
                        vehicle.getIcon()
                }
        );

        return cursor;
    }

    private Cursor queryUsers(Uri uri) {
        String accountName = uri.getPathSegments().get(0);
        if (accountName == null) {
            return null;
        }

        MatrixCursor cursor = new MatrixCursor(COLUMN_NAMES_CURSOR_USER);

        AccountModel accountModel = LegacyApplication.getAppComponent(getContext()).accountModel();

        // Same blocking collection as queryVehicles: an error is logged and then thrown from
        // blockingGet.
        List<Core360User> users = LegacyApplication.getAppComponent(getContext()).driverModel().getDriversData(accountModel.getAccountLegacy(accountName))
                .toList()
                .doOnError(error -> log.error("get drivers data error: " + error))
                .blockingGet();

        // An empty driver list gives an empty cursor, not null.
        if (users == null || users.size() == 0)
            return cursor;

        for (Core360User item : users) {
            // Returns the user information
            Object[] row = new Object[]{
                    item.getUserId(),
                    item.getName(),
                    item.getEmail(),
                    item.getDriverLicenseNumber(),
                    item.getPin(),
                    item.getDallasId(),
                    item.getDallasPin()
            };

            cursor.addRow(row);
        }

        return cursor;
    }

    private Cursor queryUser(Uri uri) {
        String userId = uri.getLastPathSegment();
        String accountName = uri.getPathSegments().get(0);
        if (accountName == null || userId == null) {
            return null;
        }

        MatrixCursor cursor = new MatrixCursor(COLUMN_NAMES_CURSOR_USER);

        AccountModel accountModel = LegacyApplication.getAppComponent(getContext()).accountModel();
        // Unlike queryVehicle, this lookup is scoped to the account named in the path as well as
        // to the id.
        Core360User user = LegacyApplication.getAppComponent(getContext()).userModel().getUserLegacy(accountModel.getAccountLegacy(accountName), userId);
        // A missing user gives null, not an empty cursor.
        if (user == null) {
            return null;
        }

        cursor.addRow(
                new Object[]{
                        user.getUserId(),
                        user.getName(),
                        user.getEmail(),
                        user.getDriverLicenseNumber(),
                        user.getPin(),
                        user.getDallasId(),
                        user.getDallasPin()
                }
        );

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The account is resolved from the URI before the match, so each branch writes to that
        // account's database.
        Core360Account account = getAccount(uri);
        switch (uriMatcher.match(uri)) {
            case URI_TABLE_VEHICLE_STATE_FIELDS_ID: {
                // getId supplies the row id from the URI; the row must already exist, because
                // setStateFields never inserts.
                String vehicleId = getId(uri);

                try {
                    setStateFields(
                            getContext(),
                            account,
                            VehicleStateFields.TABLE_NAME,
                            vehicleId,
                            new JSONObject(values.getAsString("stateFieldsJson")));
                } catch (JSONException e) {
                    log.error("Unable to parse state fields", e);
                    return 0;
                }

                // 0 is returned only when the incoming stateFieldsJson fails to parse. 1 is
                // returned even if no row matched or the stored JSON was unreadable, since
                // setStateFields reports neither.
                return 1;
            }
            case URI_TABLE_USER_STATE_FIELDS_ID: {
                String userId = getId(uri);

                try {
                    setStateFields(
                            getContext(),
                            account,
                            UserStateFields.TABLE_NAME,
                            userId,
                            new JSONObject(values.getAsString("stateFieldsJson")));
                } catch (JSONException e) {
                    log.error("Unable to parse state fields", e);
                    return 0;
                }

                return 1;
            }
            case URI_TABLE_USER_STATE_FIELDS_COPY_TEMP: {
                copyTemporaryStateFieldsToStateFields(getContext(), account, UserStateFields.TABLE_NAME, selection, selectionArgs);
                // Returns 1 whatever number of rows the raw update touched; the caller's selection
                // chooses which rows get their anchor copied.
                return 1;
            }
            case URI_TABLE_VEHICLE_STATE_FIELDS_COPY_TEMP: {
                copyTemporaryStateFieldsToStateFields(getContext(), account, VehicleStateFields.TABLE_NAME, selection, selectionArgs);
                return 1;
            }
        }

        // Every other code, including collection, site, meta and unmatched URIs, ends here.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Merges stateFields into the stored JSON of the row with this id, one top-level key at a
     * time. Keys in both objects take the new value, keys only in the stored object are kept, and
     * nested objects are replaced whole. Example: stored {"a":1,"b":{"x":1}} with incoming
     * {"b":{"y":2},"c":3} becomes {"a":1,"b":{"y":2},"c":3}.
     */
    public static void setStateFields(Context context, Core360Account account, String tableName, String id, JSONObject stateFields) throws JSONException {
        log.trace("setStateFields " + tableName + "=" + id + " " + stateFields);

        // Opens the account's database through the factory rather than through a provider
        // instance, which lets this static method be called directly.
        MasterDatabase db = (MasterDatabase) MasterDatabase.getFactory().create(
                context,
                account);

        Query query = Sql.equals("id", id);
        String[] columns = {"stateFieldsJson"};

        JSONObject currentStateFields = null;

        Cursor cursor = db.query(tableName, query, columns, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // A NULL column starts the merge from an empty object. A stored value that
                    // fails to parse is reported through RemoteLog and leaves currentStateFields
                    // null.
                    currentStateFields = cursor.isNull(0) ? new JSONObject() : new JSONObject(cursor.getString(0));
                }
            } catch (JSONException e) {
                RemoteLog.e(TAG, "Parsing JSON step", e);
            } finally {
                cursor.close();
            }
        }

        // Null here means either no row with this id or unreadable stored JSON; in both cases
        // nothing is written.
        if (currentStateFields != null) {
            Iterator<String> iter = stateFields.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = stateFields.get(key);
                currentStateFields.put(key, value);
            }

            ContentValues values = new ContentValues();
            values.put("stateFieldsJson", currentStateFields.toString());
            // The whole merged object replaces the column value of the row with this id.
            db.update(tableName, id, values);
        }
    }

    /**
     * Copies the version stored in temporary fields to the current state
     */
    private static void copyTemporaryStateFieldsToStateFields(Context context, Core360Account account, String tableName, String selection, String[] selectionArgs) {
        MasterDatabase db = (MasterDatabase) MasterDatabase.getFactory().create(
                context,
                account);
        // The caller's selection and args pick the rows unchanged. The raw SET expression copies
        // each row's own stateFieldsAnchorTemp into stateFieldsAnchor inside SQLite, so no values
        // are read back first.
        BuiltQuery query = new BuiltQuery(selection, selectionArgs);
        db.updateRaw(tableName, query, "stateFieldsAnchor=stateFieldsAnchorTemp");
    }
}

package com.norlebex.drive.account.security;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants.ORIGIN_TYPE;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
Provider for convert origins id, example if you need IbdUserId on core360, call Uri
> content://com.renrorel.drive.origin.provider/core360_ibd/user/Core360_userId

and IbdUserId provides as id of column id in MatrixCursor

for correct mapping origins need sync accounts, users and vehicles
 */
public class OriginProvider extends ContentProvider {

    private static final Logger log = LoggerFactory.getLogger(OriginProvider.class);

    public static final String AUTHORITY = "com.renrorel.drive.origin.provider";
    private static final String SEPARATOR = "/";
    private static final String COLUMN_ID = "id";

    /**
     * In a UriMatcher pattern "*" matches one path segment of any text, so each pattern accepts
     * exactly three segments ending in the id; deeper or shallower paths get NO_MATCH.
     */
    private static final String PATH_ALL = "*";
    private static final String PATH_CORE360_TO_IBD = "core360_ibd";
    private static final String PATH_IBD_TO_CORE360 = "ibd_core360";

    private static final String PATH_ACCOUNT = "account";
    private static final String PATH_USER = "user";
    private static final String PATH_VEHICLE = "vehicle";

    private static final String PATH_CORE360_TO_IBD_ACCOUNT = PATH_CORE360_TO_IBD + SEPARATOR + PATH_ACCOUNT;
    private static final String PATH_CORE360_TO_IBD_USER = PATH_CORE360_TO_IBD + SEPARATOR + PATH_USER;
    private static final String PATH_CORE360_TO_IBD_VEHICLE = PATH_CORE360_TO_IBD + SEPARATOR + PATH_VEHICLE;

    private static final String PATH_IBD_TO_CORE360_ACCOUNT = PATH_IBD_TO_CORE360 + SEPARATOR + PATH_ACCOUNT;
    private static final String PATH_IBD_TO_CORE360_USER = PATH_IBD_TO_CORE360 + SEPARATOR + PATH_USER;
    private static final String PATH_IBD_TO_CORE360_VEHICLE = PATH_IBD_TO_CORE360 + SEPARATOR + PATH_VEHICLE;

    /**
     * Match codes returned by URI_MATCHER and switched on in query.
     */
    public static final int URI_CORE360_TO_IBD_ACCOUNT = 0;
    public static final int URI_CORE360_TO_IBD_USER = 1;
    public static final int URI_CORE360_TO_IBD_VEHICLE = 2;

    public static final int URI_IBD_TO_CORE360_ACCOUNT = 3;
    public static final int URI_IBD_TO_CORE360_VEHICLE = 4;
    public static final int URI_IBD_TO_CORE360_USER = 5;

    private static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, PATH_CORE360_TO_IBD_ACCOUNT + SEPARATOR + PATH_ALL, URI_CORE360_TO_IBD_ACCOUNT);
        URI_MATCHER.addURI(AUTHORITY, PATH_CORE360_TO_IBD_USER + SEPARATOR + PATH_ALL, URI_CORE360_TO_IBD_USER);
        URI_MATCHER.addURI(AUTHORITY, PATH_CORE360_TO_IBD_VEHICLE + SEPARATOR + PATH_ALL, URI_CORE360_TO_IBD_VEHICLE);

        URI_MATCHER.addURI(AUTHORITY, PATH_IBD_TO_CORE360_ACCOUNT + SEPARATOR + PATH_ALL, URI_IBD_TO_CORE360_ACCOUNT);
        URI_MATCHER.addURI(AUTHORITY, PATH_IBD_TO_CORE360_USER + SEPARATOR + PATH_ALL, URI_IBD_TO_CORE360_USER);
        URI_MATCHER.addURI(AUTHORITY, PATH_IBD_TO_CORE360_VEHICLE + SEPARATOR + PATH_ALL, URI_IBD_TO_CORE360_VEHICLE);

    }

    /**
     * Filled once in onCreate from the app component and read by query.
     */
    private UserModel userModel;
    private AccountModel accountModel;
    private VehicleModel vehicleModel;

    @Override
    public boolean onCreate() {
        userModel = LegacyApplication.getAppComponent(this.getContext()).userModel();
        accountModel = LegacyApplication.getAppComponent(this.getContext()).accountModel();
        vehicleModel = LegacyApplication.getAppComponent(this.getContext()).vehicleModel();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The last segment is the source id, e.g. "abc" in core360_ibd/user/abc.
        String id = uri.getLastPathSegment();

        // Looked up on every query, even in the account and vehicle cases that ignore it; errors
        // are logged and swallowed, so blockingGet yields null both when there is no current
        // account and when the lookup fails.
        Core360Account currentAccount = accountModel.mayCurrentAccount()
                .doOnError(error -> log.error("get current account error: ", error))
                .onErrorComplete()
                .blockingGet();

        switch (URI_MATCHER.match(uri)){
            case URI_CORE360_TO_IBD_ACCOUNT:
                Core360Account account = accountModel.getAccountLegacy(id);
                // A missing account yields a cursor whose single row holds null, not an empty
                // cursor; every case below behaves the same way.
                return createIdCursor(account != null ? account.getIbrightId() : null);

            case URI_CORE360_TO_IBD_VEHICLE:
                Vehicle vehicle = vehicleModel.getVehicleLegacy(id);
                // In this direction the vehicle's display value is returned as the translated id.
                return createIdCursor(vehicle != null ? vehicle.getDisplay() : null);

            case URI_CORE360_TO_IBD_USER:
                Core360User core360User = userModel.getUserLegacy(currentAccount, id);
                // Uses currentAccount, which may be null; the user's id for ORIGIN_TYPE.IBRIGHT is
                // returned.
                return createIdCursor(core360User != null ? core360User.getIdBySource(ORIGIN_TYPE.IBRIGHT) : null);

            case URI_IBD_TO_CORE360_ACCOUNT:
                // blockingGet holds the calling thread until the lookup ends; an error is logged
                // with the id and treated as not found.
                Core360Account core360Account = accountModel.getAccountByOrigin(id, ORIGIN_TYPE.IBRIGHT)
                        .doOnError(error -> log.error("get accountByOrigin error with account id: " + id + " origin: " + ORIGIN_TYPE.IBRIGHT.toString() ,error))
                        .onErrorComplete()
                        .blockingGet();
                return createIdCursor(core360Account != null ? core360Account.getId() : null);

            case URI_IBD_TO_CORE360_VEHICLE:
                Vehicle coreVehicle = vehicleModel.getVehicleByOrigin(id, ORIGIN_TYPE.IBRIGHT)
                        .doOnError(error -> log.error("getVehicleByOrigin error with id : "+ id +" origin: " + ORIGIN_TYPE.IBRIGHT, error))
                        .onErrorComplete()
                        .blockingGet();
                return createIdCursor(coreVehicle != null ? coreVehicle.getId() : null);

            case URI_IBD_TO_CORE360_USER:
                // The one reverse lookup that also takes the current account; the trailing true is
                // passed through unchanged.
                Core360User user = userModel.getUserByOrigin(currentAccount, id, ORIGIN_TYPE.IBRIGHT, true)
                        .doOnError(error -> log.error("get userByOrigin error with user id : "+ id +" origin : " + ORIGIN_TYPE.IBRIGHT, error))
                        .onErrorComplete()
                        .blockingGet();
                return createIdCursor(user != null ? user.getUserId() : null);

            default:
                // Reached for any URI the matcher doesn't recognize, such as another authority or
                // an extra path segment.
                throw new UnsupportedOperationException("query not supported for " + uri);
        }


    }

    /**
     * Callers read column id, or column 0, and must treat a null value as no mapping.
     */
    private MatrixCursor createIdCursor(String id){
        MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_ID});
        cursor.addRow(new Object[] {id});
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // insert, delete and update all throw, so the provider can only be read.
        throw new UnsupportedOperationException("query not supported for " + uri);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("query not supported for " + uri);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("query not supported for " + uri);
    }
}

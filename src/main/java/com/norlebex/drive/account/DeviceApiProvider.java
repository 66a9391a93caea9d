/*
 * Read-only content provider that forwards a query URI to an HTTP GET for the current account and
 * returns the reply as a one-row cursor. query blocks the calling thread on a latch until the
 * request's onFinish fires or 30 seconds pass. The row's columns hold the status code, the
 * response body, an error tag and a message. Success leaves the error columns null; failures and
 * timeouts fill them with "web-error", "timeout" or "wait-interrupted". Insert, update and delete
 * throw; getType returns null.
 */
package com.norlebex.drive.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.http.HttpErrorException;
import com.norlebex.drive.lib.http.StringCallback;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceApiProvider extends ContentProvider {

    private static final Logger log = LoggerFactory.getLogger(DeviceApiProvider.class);

    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_JSON = "json";
    public static final String COLUMN_ERROR = "error";
    public static final String COLUMN_ERROR_MESSAGE = "message";

    private AccountModel accountModel;

    @Override
    public boolean onCreate() {
        // The account model is read at query time, so each query uses whichever account is current
        // then.
        accountModel = LegacyApplication.getAppComponent(getContext()).accountModel();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Context context = getContext();
        // Without a context no cursor is produced.
        if (context == null) return null;
        // Path and query become a relative request path: "/vehicles" with query "limit=5" gives
        // "vehicles?limit=5".
        String fullPath = uri.getPath();
        final String query = uri.getQuery();
        if (query != null) fullPath += ("?" + query);
        if (fullPath.startsWith("/")) fullPath = fullPath.substring(1, fullPath.length());
        final Core360Account account = accountModel.getCurrentAccountLegacy();
        final MatrixCursor cursor = new MatrixCursor(
                new String[]{
                        COLUMN_CODE,
                        COLUMN_JSON,
                        COLUMN_ERROR,
                        COLUMN_ERROR_MESSAGE
                });
        final CountDownLatch latch = new CountDownLatch(1);
        log.info("Making Data API request " + fullPath);
        new InternalApiRestClient(context, account).get(
                fullPath,
                new StringCallback() {
                    @Override
                    public void onSuccess(int httpStatusCode, String response) {
                        cursor.addRow(new Object[]{httpStatusCode, response, null, null});
                    }

                    @Override
                    public void onFailure(Request request, String response, Exception e) {
                        log.error("Error getting Data API response", e);
                        // The status code comes from HttpErrorException, or is 0 for other
                        // failures; the response body is kept either way.
                        cursor.addRow(new Object[]{e instanceof HttpErrorException ? ((HttpErrorException) e).responseCode : 0, response, "web-error", e.getMessage()});
                    }

                    @Override
                    public void onFinish() {
                        // Only onFinish releases the latch; the success and failure callbacks only
                        // add rows.
                        latch.countDown();
                    }
                });
        // Block until the request finishes so the result can be returned synchronously
        try {
            // A timeout or interrupt adds its own row with code 0 and a null body, and the cursor
            // is returned at once.
            if (!latch.await(30, TimeUnit.SECONDS))
                cursor.addRow(new Object[]{0, null, "timeout", "Response was not returned in a timely manner"});
        } catch (InterruptedException e) {
            cursor.addRow(new Object[]{0, null, "wait-interrupted", "Interrupted while waiting for response"});
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Issues raw GETs against a path resolved by the inherited getAbsoluteUrl, using the inherited
     * client and the account passed in.
     */
    private class InternalApiRestClient extends RestClient {
        public InternalApiRestClient(@NonNull final Context context, @NonNull final Core360Account currentAccount) {
            super(context, currentAccount);
        }

        public void get(@NonNull final String fullPath, @NonNull final StringCallback callback) {
            client.get(getAbsoluteUrl(fullPath), "application/json", callback);
        }

        /**
         * Requests are built from fullPath, so getUrl always throws.
         */
        @Override
        public String getUrl() {
            throw new UnsupportedOperationException("InternalApiRestClient does not use the RestClient patterns");
        }
    }

}

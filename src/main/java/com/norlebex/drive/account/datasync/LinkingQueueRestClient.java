/*
 * Pushes queued linking changes from the account's "linkingQueue" table to the server.
 * getChangeCursor reads the oldest queued rows, and readChange turns each row into the JSON shape
 * the server takes. sendToServer posts a batch to linking/history, and markAsSynced deletes the
 * rows whose ids it is given.
 */
package com.norlebex.drive.account.datasync;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.util.Log;

import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.LinkingRestClient;
import com.norlebex.drive.lib.ParcelableUtil;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.datasync.PushSyncRestClient;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkingQueueRestClient extends PushSyncRestClient {
    private static final String TAG = "linking-rest";
    public LinkingQueueRestClient(Context context, Core360Account account) {
        super(context, account, MasterDatabase.getFactory(), "linkingQueue");
    }

    @Override
    protected Cursor getChangeCursor(int limit) {
        // Column order is fixed because readChange reads these columns by index, 0 to 4.
        String[] projection = new String[] {
            "id",
            "whenChanged",
            "assignment",
            "currentUsers",
            "previousPrimaryVehicleId"
        };

        // The limit is appended to the ORDER BY text so the oldest changes come first. For
        // example, a limit of 50 gives "whenChanged LIMIT 50".
        String sort = "whenChanged" + " LIMIT " + limit;
        return helperFactory.create(context, account)
            .query(
                tableName,
                Sql.all(),
                projection,
                sort
            );
    }

    @Override
    protected Change readChange(Cursor cursor) {
        // Returns null if building the JSON throws a JSONException; the error is logged remotely.
        try {
            JSONObject update = new JSONObject();
            String id = cursor.getString(0);
            update.put("_id", id);
            long whenChangedMillis = cursor.getLong(1);
            // Stored as epoch milliseconds and sent as an ISO UTC string. whenSent is the time the
            // change is read here, not the time it was queued.
            update.put("whenChanged", DateHelper.formatIsoUtcDate(new Date(whenChangedMillis)));
            update.put("whenSent", DateHelper.formatIsoUtcDate(new Date()));

            // The assignment is stored as a parcel blob and the users as a JSON array, so each
            // needs its own decoding.
            Assignment assignment = ParcelableUtil.unmarshall(cursor.getBlob(2), Assignment.CREATOR);
            CurrentUser[] users = GsonHelper.getDefaultGson().fromJson(cursor.getString(3), CurrentUser[].class);

            update.put("whenAssigned", DateHelper.formatIsoUtcDate(assignment.whenAssigned));
            update.put("primaryVehicleId", assignment.primaryVehicleId);
            String previousId = cursor.getString(4);
            update.put("previousPrimaryVehicleId", previousId);

            JSONArray trailerIds = new JSONArray();
            for (String trailerId : assignment.trailerIds) {
                trailerIds.put(trailerId);
            }
            update.put("trailerIds", trailerIds);

            JSONArray usersArray = new JSONArray();
            for (CurrentUser user : users) {
                if (user.id == null) // skip entries without a user id
                    continue;

                Date whenSignedIn = user.whenSignedIn;
                // Users whose sign-in time lies outside the LinkingRestClient bounds are left out.
                // A time equal to either bound is kept.
                if (whenSignedIn.getTime() < LinkingRestClient.WHEN_SIGNED_IN_MIN.getTime()
                    || whenSignedIn.getTime() > LinkingRestClient.WHEN_SIGNED_IN_MAX.getTime())
                    continue;

                JSONObject userObj = new JSONObject();
                userObj.put("_id", user.id);
                userObj.put("whenSignedIn", DateHelper.formatIsoUtcDate(user.whenSignedIn));
                usersArray.put(userObj);
            }
            update.put("users", usersArray);

            return new Change(id, update);
        }
        catch (JSONException e) {
            RemoteLog.e(TAG, "Parsing JSON", e);
        }
        return null;
    }

    @Override
    protected void sendToServer(String table, JSONArray items, JSONCallback callback)
        throws JSONException, UnsupportedEncodingException
    {
        // The table argument is replaced by getUrl, so every batch goes to linking/history.
        super.sendToServer(getUrl(), items, callback);
    }

    @Override
    protected void markAsSynced(String[] changeIds, JSONObject changeResult, SyncResult syncResult) {
        // Removes the sent rows from the queue by id. A deleted count lower than the number of ids
        // means some ids matched no row.
        int deleted = helperFactory.create(context, account).delete(tableName, changeIds);
        Log.d(tableName, "markAsSynced deleted " + deleted + " of " + changeIds.length);
    }

    @Override
    public String getUrl() {
        return "linking/history";
    }
}

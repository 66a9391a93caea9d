package com.norlebex.drive.account.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.norlebex.drive.account.Notification;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.lib.datasync.PushSyncRestClient;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app polls for missing notifications, sends confirmations to the server, and stores a history
 * of received notifications.
 */

public class NotificationRestClient extends PushSyncRestClient {

	/**
	 * Rows in "notifications" double as the record of handled notifications and as the upload
	 * queue. A row with no whenConfirmed and no syncing flag is still waiting to be confirmed to
	 * the server.
	 */
	private static final Logger log = LoggerFactory.getLogger(NotificationRestClient.class);

	public NotificationRestClient(Context context, Core360Account account) {
		super(context, account, MasterDatabase.getFactory(), "notifications");
	}

	/**
	 * Ensures that if the app receives a notification it is sent to server as receipt.
	 * @param uuid
	 */
	public void confirmNotification(String uuid, Date notificationTime)
	{
		// use current time if notification came in without a timestamp
		if (notificationTime == null)
		{
			notificationTime = new Date();
		}

		// store values and create important client side timestamps
		log.trace("confirmNotification " + uuid);
		// The row is inserted without whenConfirmed, so getChangeCursor picks it up on the next
		// sync. whenCreated comes from the notification and whenReceived from the device clock.
		ContentValues values = new ContentValues();
		values.put("id", uuid);
		values.put("whenCreated", DateHelper.getUtcTime(notificationTime));
		values.put("whenReceived", DateHelper.getUtcTime(new Date()));

		// The helper is created per call from the shared factory, with this client's context and
		// account.
		MasterDatabase databaseHelper =  (MasterDatabase) MasterDatabase.getFactory().create(context, account);
		databaseHelper.insert("notifications", values);

		// trigger upload
		sendConfirmations();
	}

	/**
	 * This asks for an immediate sync of only the notifications table under the queue provider
	 * authority. The authority must match the one QueueProvider registers.
	 */
	public void sendConfirmations() {
		BaseProvider.syncNow(context, "com.renrorel.drive.queue.provider", "notifications");
	}

	/**
	 * Returns whether a notification with given id exists in notifications table.
	 * Use this to prevent notification from being handled twice.
	 * @param uuid
	 */
	public boolean exists(String uuid)
	{
		// Rows whose whenReceived is older than seven days are removed after every successful
		// confirmation, so duplicates are only caught within that window.
		MasterDatabase databaseHelper =  (MasterDatabase) MasterDatabase.getFactory().create(context, account);
		return databaseHelper.exists("notifications", uuid);
	}

	/**
	 * Reads all notifications with no confirmation date.
	 */
	@Override
	protected Cursor getChangeCursor(int maxCount) {
		String[] projection = new String[] { "id" };
		// Rows marked as syncing are skipped so an upload still in flight is not sent twice.
		Query.And query = Sql.and(Sql.isNull("whenConfirmed"), Sql.isNull("syncing"));
		// LIMIT is passed through the order clause, so it returns at most maxCount rows, oldest
		// received first.
		String order = "whenReceived LIMIT " + maxCount;
		return helperFactory.create(context, account).query("notifications", query, projection, order);
	}

	@Override
	protected Change readChange(Cursor cursor) {
		String uuid = cursor.getString(0);
		// The notification id is passed as both Change arguments.
		return new Change(uuid, uuid);
	}

	@Override
	protected void sendToServer(String url, final JSONArray array, final JSONCallback finishCallback) throws JSONException, UnsupportedEncodingException {
		// The url argument is ignored. Confirmations always go to getUrl().
		super.sendToServer(getUrl(), array, finishCallback);
	}

	@Override
	protected void markAsSyncing(String[] idList) {
		ContentValues values = new ContentValues();
		// This flag keeps these rows out of getChangeCursor until the upload reports success or
		// failure.
		values.put("syncing", 1);
		helperFactory.create(context, account).update("notifications", idList, values);
	}

	@Override
	protected void markAsNotSynced(String[] idList, JSONObject response, SyncResult syncResult) {
		ContentValues values = new ContentValues();
		// Clearing the flag only, with whenConfirmed still null, puts the rows back in the queue
		// for the next sync.
		values.putNull("syncing");
		helperFactory.create(context, account).update("notifications", idList, values);
	}

	/**
	 * Stores date of confirmation from server.
	 */
	@Override
	protected void markAsSynced(String[] idList, JSONObject response, SyncResult syncResult) {
		DatabaseHelper databaseHelper =  helperFactory.create(context, account);

		// Clearing syncing and stamping whenConfirmed together removes these rows from the queue
		// for good. Afterwards, every row received more than seven days ago is deleted, confirmed
		// or not. Seven days is 7 * DateHelper.MILLISECONDS_PER_DAY = 604,800,000 ms.
		ContentValues values = new ContentValues();
		values.putNull("syncing");
		values.put("whenConfirmed", DateHelper.getUtcTime(new Date()));
		databaseHelper.update("notifications", idList, values);

		// clean up old records
		databaseHelper.delete("notifications", Sql.lessThan("whenReceived", DateHelper.getUtcTime(new Date()) - 7 * DateHelper.MILLISECONDS_PER_DAY));
	}

	@Override
	public String getUrl() {
		return "notification/confirm";
	}


	/**
	 * Convenience entry that looks back five days on every channel. JSON and encoding errors are
	 * logged, not thrown.
	 */
	public void retrieveAndProcessMissingNotifications() {
        // 5 days back, same date for all 3 query options
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH,-5);
        Date prime = cal.getTime();
        try {
            retrieveAndProcessMissingNotifications(prime,prime,prime);
        } catch (JSONException | UnsupportedEncodingException e) {
            log.error("retrieveAndProcessMissingNotifications", e);
        }
    }

    /**
     * Builds one request covering four channels. Both account channels use lastMissingAccount.
     * Synchronized on this client, so concurrent callers go one at a time.
     */
    public synchronized void retrieveAndProcessMissingNotifications(Date lastMissingGlobal,Date lastMissingAccount,Date lastMissingDevice) throws JSONException, UnsupportedEncodingException{
        log.info("retrieveAndProcessMissingNotifications");
        // A device with no account yet has no server to ask.
        if (account == null) return;

        JSONArray changes = new JSONArray();
        JSONObject c;

        c = new JSONObject();
        c.put("channel","global");
        c.put("since",DateHelper.formatIsoUtcDate(lastMissingGlobal));
        changes.put(c);

        c = new JSONObject();
        // Channel keyed by the account's iBright id.
        c.put("channel","account-"+account.getIbrightId());
        c.put("since",DateHelper.formatIsoUtcDate(lastMissingAccount));
        changes.put(c);

        c = new JSONObject();
        // Channel keyed by the account's own id, with the same since date as above.
        c.put("channel","account-"+account.getId());
        c.put("since",DateHelper.formatIsoUtcDate(lastMissingAccount));
        changes.put(c);

        c = new JSONObject();
        c.put("channel", "device-" + account.getDeviceId());
        c.put("since",DateHelper.formatIsoUtcDate(lastMissingDevice));
        changes.put(c);

        // send all the channels to server in one list
        super.sendToServer("notification/changes", changes, new JSONCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    JSONArray jsonList = response.getJSONArray(PullSyncRestClient.KEY_CHANGE_SYNC);
                    log.trace("received {} notifications", jsonList.length());
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject kv = jsonList.getJSONObject(i);
                        // This client is passed in so the handler can check exists() and call
                        // confirmNotification().
                        Notification.get(context).onNotification(NotificationRestClient.this, kv);
                    }
                    boolean more = response.optBoolean("more", false);
                    if (more) {
                        log.warn("TODO trigger next round of retrieving notification");
                    }
                } catch (JSONException jex) {
                    // A decoding error stops the loop, so later items in the list are not handled.
                    log.error("error decoding notification changes", jex);
                }
            }

            @Override
            public void onFailure(Request request, JSONObject response, Exception exception) {
                // Network errors are logged as warnings without a stack trace. Anything else is
                // logged with it.
                if (exception instanceof IOException) {
                    log.warn("error retrieving notifications : " + exception.getMessage());
                } else {
                    log.error("error retrieving notifications ", exception);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
}

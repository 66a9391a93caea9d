/*
 * Pushes captures recorded on the device to the server. Unsent rows created on the device are read
 * oldest first, and each row is rebuilt as a JSON payload with its id and timestamps. Once the
 * server accepts a batch, those rows are deleted. Job anchors held in temporary columns under the
 * same capture ids are then promoted.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.datasync.PushSyncRestClient;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureRestClient extends PushSyncRestClient {
	public CaptureRestClient(ContextWrapper context, Core360Account account) {
		super(context, account, JobsDatabase.getFactory(), "capture");
	}

	@Override
	protected Cursor getChangeCursor(int limit) {
		// A null synced column together with direction 0 selects captures written by createCapture
		// that have not been pushed yet.
		Query predicate = Sql.and(
				Sql.isNull("synced"),
				Sql.equals("direction", 0L));
		// readChange reads these columns by position (0 to 3), so their order must stay as it is.
		String[] columns = new String[] { "id", "captureJson", "vehicleId", "whenCaptured", "anchor" };
		// Sorts by whenCaptured so the oldest captures go first, and caps each batch at limit
		// rows.
		String sortAndLimit = "whenCaptured LIMIT " + limit;
		return helperFactory.create(context, account).query(tableName, predicate, columns, sortAndLimit);
	}

	@Override
	protected PushSyncRestClient.Change readChange(Cursor cursor) {
		try {
			JSONObject json = new JSONObject(cursor.getString(1));
			String id = cursor.getString(0);
			json.put("_id", id);
			if (!cursor.isNull(2))
				json.put("vehicleId", cursor.getString(2));
			// whenCaptured is stored as epoch milliseconds and sent as an ISO UTC string; whenSent
			// is the time of reading.
			String whenCaptured = DateHelper.formatIsoUtcDate(new Date(cursor.getLong(3)));
			json.put("whenCaptured", whenCaptured);
			String whenSent = DateHelper.formatIsoUtcDate(new Date());
			json.put("whenSent", whenSent);
			return new Change(id, json);
		} catch (JSONException err) {
			RemoteLog.e(TAG, "Parsing JSON", err);
			// Malformed stored JSON yields null rather than an exception.
			return null;
		}
	}

	@Override
	protected void markAsSynced(String[] ids, JSONObject data, SyncResult syncResult) {
		int deleted = helperFactory.create(context, account).delete(tableName, ids);
		Log.d(tableName, "markAsSynced deleted " + deleted + " of " + ids.length);

		// On job rows whose temporary anchor equals one of the accepted capture ids, the temporary
		// value is copied into the real anchor column.
		Query idQuery = Sql.in("stateFieldsAnchorTemp", ids);
		JobsDatabase jobsDb = (JobsDatabase) JobsDatabase.getFactory().create(context, account);
		jobsDb.updateRaw("job", idQuery, "stateFieldsAnchor=stateFieldsAnchorTemp");

		Query idQuery2 = Sql.in("stateAnchorTemp", ids);
		jobsDb.updateRaw("job", idQuery2, "stateAnchor=stateAnchorTemp");

		// The built stateFieldsAnchorTemp predicate is passed unchanged to both state-field copy
		// URIs below.
		BuiltQuery q = idQuery.build();

		Uri uri = ContentUri.getVehicleStateFieldsCopyTempUri(account);
		ContentValues nullValues = new ContentValues();
		context.getContentResolver().update(uri, nullValues, q.query(), q.queryArgs());

		uri = ContentUri.getUserStateFieldsCopyTempUri(account);
		context.getContentResolver().update(uri, nullValues, q.query(), q.queryArgs());
	}

	public static final String TAG = "capture-rest";
}

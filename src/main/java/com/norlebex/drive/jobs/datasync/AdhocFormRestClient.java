/*
 * Pulls ad hoc form records from the server into the adhocForm table. While mapping each record,
 * it makes sure the form URL the record points to also has a row in the form table.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;

import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.modules.account.Core360Account;

import org.json.JSONException;
import org.json.JSONObject;

public class AdhocFormRestClient extends PullSyncRestClient {
	public AdhocFormRestClient(ContextWrapper context, Core360Account account) {
		super(context, account, JobsDatabase.getFactory(), "com.renrorel.drive.form.provider", "adhocForm");
	}

	@Override
	protected void mapJSONObjectToContentValues(JSONObject obj, ContentValues values) throws JSONException {
		// The "_id" and "form" keys are required, and getString throws JSONException when either
		// is missing; display and imageUri may be absent.
		values.put("id", obj.getString("_id"));
		values.put("display", JsonHelper.optString(obj, "display"));
		String formUrl = obj.getString("form");
		values.put("form", formUrl);
		values.put("imageUri", JsonHelper.optString(obj, "imageUri"));

		// ensureExists inserts a bare row keyed by the URL, but only when the URL is absolute and
		// not already stored.
		FormProvider.ensureExists((JobsDatabase) JobsDatabase.getFactory().create(context, account), formUrl);
	}
}

/*
 * Base for pull clients that store a per-item stateFields object as JSON text keyed by the item
 * id. The constructor builds anchor and label strings from valueName, and confirmChanges reports
 * the whole batch back to endpoint/confirm, listing each change as deleted or created.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContentValues;
import android.content.Context;

import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StateFieldsRestClient extends PullSyncRestClient {

	public StateFieldsRestClient(Context context, Core360Account account, String endpoint, String valueName ) {
		// For valueName "user" the format calls give "userStateFields" and "user (state fields)".
		super(context, account, MasterDatabase.getFactory(), "com.renrorel.drive.master.provider",
				endpoint, "stateFieldsAnchor", String.format("%sStateFields", valueName),
				"state-fields-anchor", String.format("%s (state fields)", valueName));

		// Turns off the inherited anchor check for every state-fields client.
		checkAnchors = false;
	}

	@Override
	protected void mapJSONObjectToContentValues(JSONObject json, ContentValues values) throws JSONException {
		String uuid = json.getString("_id");

		JSONObject stateFields = json.optJSONObject("stateFields");

		values.put("id", uuid);
		// A missing or non-object stateFields is stored as "{}", so the column always holds a JSON
		// object text.
		values.put("stateFieldsJson", stateFields != null ? stateFields.toString() : "{}");
	}

	@Override
	protected void confirmChanges(List<Change> changes, JSONCallback finishCallback) throws JSONException, UnsupportedEncodingException {
		JSONArray actions = new JSONArray();

		for (Change item : changes) {
			// Deleted items are confirmed by id alone, while the others also carry their anchor
			// under the inherited anchorName key.
			if (item.wasDeleted) {
				JSONObject action = new JSONObject();

				JSONObject specs = new JSONObject();
				specs.put("_id", item.itemId);

				action.put("deleted", specs);
				actions.put(action);
			} else {
				JSONObject action = new JSONObject();

				JSONObject specs = new JSONObject();
				specs.put("_id", item.itemId);
				specs.put(anchorName, item.anchor);

				action.put("created", specs);
				actions.put(action);
			}
		}

		// For the endpoint "userStateFields" this posts one JSON array to userStateFields/confirm,
		// and finishCallback receives the outcome.
		client.post(getAbsoluteUrl(endpointName + "/confirm"), actions.toString(), finishCallback);
	}
}

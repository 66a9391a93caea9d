/*
 * Pulls site records from the "site" endpoint into the master database under the master provider
 * authority. Each record is flattened into an id, a display text and an optional geofence id taken
 * from a nested mapping object.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;

import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.modules.account.Core360Account;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteRestClient extends PullSyncRestClient {

    public SiteRestClient(ContextWrapper context, Core360Account account) {
        super(context, account, MasterDatabase.getFactory(), "com.renrorel.drive.master.provider",
                "site");
    }

    @Override
    protected void mapJSONObjectToContentValues(JSONObject json, ContentValues values) throws JSONException {
        values.put("id", json.getString("_id"));
        values.put("display", JsonHelper.optString(json, "display"));

        // extract ibright mapping field
        JSONObject mapping = json.optJSONObject("mapping");
        // A site without a mapping object still gets an explicit null for the column, so the key
        // is present in the values in both branches.
        if (mapping != null)
        {
        	values.put("ibrightGeofenceId", JsonHelper.optString(mapping, "ibrightGeofenceId"));
        }
        else
        {
        	// The cast selects the put(String, String) overload; a bare null would be ambiguous
        	// among the ContentValues.put overloads.
        	values.put("ibrightGeofenceId", (String)null);
        }
    }

}

/*
 * Pulls policy records from the "policy" endpoint into the master database under the policy
 * provider authority, storing each JSON item as an id and an optional value.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.net.Uri;

import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.modules.account.Core360Account;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyRestClient extends PullSyncRestClient {

    public PolicyRestClient(ContextWrapper context, Core360Account account) {
        super(context, account, MasterDatabase.getFactory(), "com.renrorel.drive.policy.provider",
                "policy");
    }

    @Override
    public Uri getContentUri() {
        return Uri.parse("content://" + authority + "/" + account.getId());
    }

    @Override
    protected void mapJSONObjectToContentValues(JSONObject json, ContentValues values) throws JSONException {
        values.put("id", json.getString("_id"));
        // A missing "value" is stored as SQL NULL, since getString would throw a JSONException on
        // an absent key.
        values.put("value", json.has("value") ? json.getString("value") : null);
    }

}

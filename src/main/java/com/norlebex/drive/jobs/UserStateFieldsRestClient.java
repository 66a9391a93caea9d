/*
 * Builds REST calls for user state fields on top of RestClient, using its HTTP client, context and
 * absolute URL builder. One method fetches a single user's fields with a GET, and the other POSTs
 * a JSON array of converted user ids to the collection endpoint.
 */
package com.norlebex.drive.jobs;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.norlebex.drive.dashboard.helpers.IdTransferHelper;
import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.http.GenericCallback;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.user.Core360User;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserStateFieldsRestClient extends RestClient {
    private static final Logger log = LoggerFactory.getLogger(UserStateFieldsRestClient.class);

    public UserStateFieldsRestClient(@NonNull Context context, @NonNull Core360Account account) {
        super(context, account);
    }

    public void getForUser(@NonNull String userId, @NonNull JSONCallback callback) {
        // The id is URI-encoded so characters such as slashes or spaces stay inside one path
        // segment.
        String url = getAbsoluteUrl("user/" + Uri.encode(userId) + "/stateFields");
        client.get(url, callback);
    }

    public void getForUsers(@NonNull String[] userIds, @NonNull GenericCallback<JSONArray> callback) {
        try {
            // Ids are converted through IdTransferHelper, using the IBRIGHT origin type and
            // Core360User, before they are sent.
            String[] newUserIds = IdTransferHelper.convertIds(userIds, context, OriginSourceConstants.ORIGIN_TYPE.IBRIGHT, Core360User.class);
            JSONArray jsonArray = JsonHelper.toJsonArray(newUserIds);

            client.post(getAbsoluteUrl(getUrl()),
                    jsonArray.toString(),
                    callback);
        } catch (JSONException e) {
            // On a JSON failure only an error is logged; the callback is never invoked, so callers
            // receive no result.
            log.error("unable to convert userIds to JSON array", e);
        }
    }

    @Override
    public String getUrl() {
        return "userStateFields";
    }
}

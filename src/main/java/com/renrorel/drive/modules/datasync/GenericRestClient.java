/*
 * Posts a batch of DataSyncable items as one JSON array to the URL built from getUrl, and delivers
 * the server's JSON reply through a Single. Subclasses fix the item type and the endpoint, while
 * the inherited HTTP client and getAbsoluteUrl do the transport.
 */
package com.renrorel.drive.modules.datasync;

import android.content.Context;

import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A REST client that can send generic data to a MS
 *
 * @param <T> The kind of data this instance is able to synchronize
 */
@Deprecated
public abstract class GenericRestClient<T extends DataSyncable> extends RestClient {

    public GenericRestClient(Context context, Core360Account account) {
        super(context, account);
    }

    /**
     * Wraps the item in a one-element list, so the server always receives an array, even for one
     * item.
     */
    public Single<JSONObject> send(final T syncible) {

        return send(Arrays.asList(syncible));
    }

    public Single<JSONObject> send(final List<T> toSend) {

        // The body runs once per subscription, so subscribing twice sends two POST requests.
        return Single.create(subscriber -> {

            final JSONArray body;
            // All items are serialized before anything is sent; one failing getDataJson errors the
            // Single and no request goes out.
            try {
                final JSONArray content = new JSONArray();
                for (T item : toSend) {
                    content.put(item.getDataJson());
                }
                body = content;

            } catch (JSONException e) {
                subscriber.onError(e);
                return;
            }

            // An empty list is still posted, as the body "[]".
            client.post(getAbsoluteUrl(getUrl()), body.toString(), new JSONCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject body) {
                    subscriber.onSuccess(body);
                }

                @Override
                public void onFailure(Request request, JSONObject errorResponse, Exception e) {
                    // Only the exception reaches the subscriber; the parsed error response body is
                    // dropped.
                    subscriber.onError(e);
                }
            });

        });

    }

}

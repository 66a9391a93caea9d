/*
 * Uploads one JSON log message to the Loggly HTTP input, tagged with android and the given tag,
 * and reports the outcome through LogglyCallback. Success requires a 2xx status and a JSON body
 * whose response field is ok. A network error, another status, an unparseable body or any other
 * value is a failure. Callbacks run on OkHttp's thread.
 */
package com.norlebex.drive.lib.logging;

import android.net.Uri;

import com.norlebex.drive.lib.helpers.JsonHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Loggly {
    private final static String LOGGLY_URL = "https://logs-01.loggly.com/inputs/";
    private final static String LOGGLY_TOKEN = "YOUR_LOGGLY_TOKEN";
    /** Setting that points the log input at another URL, such as a stand-in on this machine. */
    public static final String URL_PROPERTY = "loggly.url";
    private static final Logger log = LoggerFactory.getLogger(Loggly.class);
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface LogglyCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Sends a message to Loggly.
     *
     * @param json
     *            - JSON to send
     * @param callback
     *            - callback to inform of the status
     */
    public static void send(final String tag, final String json, final LogglyCallback callback) {
        // Each send builds its own client from the com.squareup.okhttp package, so no connection
        // pool or settings are shared between messages.
        OkHttpClient client = new OkHttpClient();

        Request.Builder request = new Request.Builder()
                .url(System.getProperty(URL_PROPERTY, LOGGLY_URL) + LOGGLY_TOKEN + "/tag/android," + Uri.encode(tag))
                .post(RequestBody.create(JSON, json));

        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                log.error("Error sending log " + e.getMessage());
                callback.onFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check so that unsuccessful responses can be
                // logged with their text.
                String bodyString = response.body().string();
                if (!response.isSuccessful()) {
                    log.warn("Request unsuccessful " + bodyString);
                    callback.onFailure();
                    return;
                }
                try {
                    JSONObject body = new JSONObject(bodyString);

                    // Anything but exactly ok, including a missing field, counts as a failure.
                    if ("ok".equals(JsonHelper.optString(body, "response")))
                        callback.onSuccess();
                    else {
                        log.error("Loggly returned failed response " + bodyString);
                        callback.onFailure();
                    }
                } catch (JSONException e) {
                    log.error("Error parsing response " + bodyString);
                    callback.onFailure();
                }
            }
        });
    }
}

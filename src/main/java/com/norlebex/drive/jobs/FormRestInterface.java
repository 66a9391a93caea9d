/*
 * Lets a form page make HTTP requests through native code. ajax reads a JSON request description
 * and routes it: URLs starting with ~/ go to the app's own API through a RestClient for the
 * account, and everything else goes through OkHttp. Every result comes back asynchronously as a
 * call to the page function named by response, delivered through FormInterfaceHelper with the
 * handler and WebView given at construction.
 */
package com.norlebex.drive.jobs;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.http.GenericCallback;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.http.ParseCallback;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormRestInterface {

    private static final Logger log = LoggerFactory.getLogger(FormRestInterface.class);

    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_AUTHORIZATION = "Authorization";

    /**
     * Marks a URL as relative to the app's API; the prefix is stripped before the call.
     */
    private static final String API_PREFIX = "~/";
    private final Context context;
    private Core360Account account;
    @NonNull
    private final Handler handler;
    @NonNull
    private final WebView webView;

    public FormRestInterface(final Context context, final Core360Account account, @NonNull Handler handler, final @NonNull WebView webView) {
        this.context = context;
        this.account = account;
        this.handler = handler;
        this.webView = webView;
    }

    @JavascriptInterface
    public void ajax(final String ajaxJson, final String response) throws JSONException {
        final JSONObject json = new JSONObject(ajaxJson);
        final String method = json.getString("method");
        final String url = json.getString("url");
        if (url.startsWith(API_PREFIX))
            internalApi(method,url.substring(API_PREFIX.length(), url.length()),response);
        else
            externalApi(method, url, json, response);
    }

    private void externalApi(final String method, final String absoluteUrl, final JSONObject json, final String response) throws JSONException {
        // auth names a policy, not a header; the header value is read from that policy.
        final String auth_header = getAuthFromPolicy(json.optString("auth", null));
        final String accept = json.optString("accept", null);

        RequestBody body = null;
        String data = json.optString("body", null);
        // optString without a default gives an empty string rather than null, so a body is
        // attached whenever body is present.
        String contentType = json.optString("contentType");
        if (data != null && contentType != null)
            body = RequestBody.create(MediaType.parse(contentType), data);

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(absoluteUrl).method(method, body);
        if (accept != null)
            requestBuilder.header(HEADER_ACCEPT, accept);
        if (auth_header != null)
            requestBuilder.header(HEADER_AUTHORIZATION, auth_header);

        final Request request = requestBuilder.build();
        // A new client per request; enqueue runs the call off the calling thread, and the result
        // returns to the page through callResponse.
        final OkHttpClient client = new OkHttpClient();
        final Call call = client.newCall(request);
        call.enqueue(new ParseCallback<String>(new GenericCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String content) {
                callResponse(response, null, content);
            }

            @Override
            public void onFailure(Request request, String content, Exception e) {
                callResponse(response, e, content);
            }
        }) {
            @Override
            protected String parse(String responseString) throws Exception {
                return responseString;
            }
        });
    }

    private String getAuthFromPolicy(String policy) {
        if (policy != null) {
            // Example: auth basic reads policy com.norlebex.drive.policy.FORM_REST_API_AUTH_basic;
            // without auth no Authorization header is sent.
            return Policy.getPolicy(context,account,"com.norlebex.drive.policy.FORM_REST_API_AUTH_"+policy);
        }
        return null;
    }

    /**
     * Only GET is handled; for any other method the call is logged and the page's response
     * function is never called.
     */
    private void internalApi(String method, String relativeUrl, String response) {
        if (method.equals("GET")) {
            internalApiGet(relativeUrl, response);
        }
        else {
            log.info(String.format("Internal Api call using unsupported method %s",method));
        }
    }

    private void internalApiGet(String relativeUrl, final String response) {
        final InternalApiRestClient restClient = new InternalApiRestClient(context,account);
        restClient.get(relativeUrl, new JSONCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject userObject) {
                // The JSON object is appended as its own JSON text, so the page receives an object
                // rather than a string.
                callResponse(response, null, userObject);
            }

            @Override
            public void onFailure(Request request, JSONObject errorResponse, Exception e) {
                callResponse(response, e, errorResponse);
            }
        });
    }

    private synchronized void callResponse(final String response, final Exception e, final Object... otherArgs) {
        FormInterfaceHelper.callResponse(handler, webView, response, e, otherArgs);
    }

    /**
     * Used only to reach the inherited client and getAbsoluteUrl for relative paths.
     */
    private class InternalApiRestClient extends RestClient {
        public InternalApiRestClient(@NonNull Context context, @NonNull Core360Account account) {
            super(context, account);
        }

        public void get(@NonNull String relativeUrl, @NonNull JSONCallback responseHandler) {
            client.get(getAbsoluteUrl(relativeUrl), responseHandler);
        }

        @Override
        public String getUrl() {
            // Throws because this client issues only ad hoc GETs through get.
            throw new UnsupportedOperationException("InternalApiRestClient does not use the RestClient patterns",null);
        }
    }
}

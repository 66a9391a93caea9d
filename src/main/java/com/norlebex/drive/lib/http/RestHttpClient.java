/*
 * Wraps a shared OkHttpClient with asynchronous JSON and text requests. Each method builds a
 * Request, enqueues it and supplies a ParseCallback whose parse turns the body into a JSONObject
 * or a JSONArray, or leaves it as text. Results reach the caller's callback, or the subscriber for
 * the Single-returning post, on OkHttp's dispatcher threads. Callers that need the main thread
 * must switch to it themselves.
 */
package com.norlebex.drive.lib.http;

import android.support.annotation.NonNull;

import io.reactivex.Single;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestHttpClient {
    /**
     * Content type for every JSON POST body; OkHttp encodes the string in the declared UTF-8
     * charset.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_VALUE_TEXT_HTML = "text/html";
    public static final String HEADER_VALUE_APPLICATION_JSON = "application/json";
    private final OkHttpClient base;

    public RestHttpClient(OkHttpClient base) {
        this.base = base;
    }

    /**
     * Asks for JSON through the Accept header and parses the body as a single JSON object, so a
     * top-level array or a non-JSON body goes to onFailure.
     */
    public void get(String url, @NonNull JSONCallback callback) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header(HEADER_ACCEPT, HEADER_VALUE_APPLICATION_JSON);

        base.newCall(builder.build()).enqueue(new ParseCallback<JSONObject>(callback) {
            protected JSONObject parse(String content) throws Exception {
                return new JSONObject(content);
            }
        });
    }

    /**
     * Sends the given Accept value, for example HEADER_VALUE_TEXT_HTML, and passes the body text
     * through unchanged. Parsing therefore cannot fail, and only the status decides between
     * onSuccess and onFailure.
     */
    public void get(String url, @NonNull String contentType, @NonNull StringCallback callback) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header(HEADER_ACCEPT, contentType);

        base.newCall(builder.build()).enqueue(new ParseCallback<String>(callback) {
            protected String parse(String content) throws Exception {
                return content;
            }
        });
    }

    public Single<JsonResultContainer> post(String url, String jsonString) {
        // Nothing is sent until subscription, and each subscription builds and enqueues a new
        // request, so subscribing twice posts twice.
        return Single.create(subscriber -> {
                    Request request = new Request.Builder()
                            .url(url)
                            .post(RequestBody.create(JSON, jsonString))
                            .build();

                    base.newCall(request).enqueue(new ParseCallback<JSONObject>(new JSONCallback() {
                        public void onSuccess(int responseCode, JSONObject object) {
                            subscriber.onSuccess(new JsonResultContainer(object, responseCode));
                        }

                        // A non-null content means the body parsed but the status was not 2xx. It
                        // is wrapped in JsonResultError so subscribers can read the error body
                        // through getJsonResponse; otherwise the exception is passed as is.
                        public void onFailure(Request request, JSONObject content, Exception exception) {
                            if (content == null) {
                                subscriber.onError(exception);
                            } else {
                                subscriber.onError(new JsonResultError(content, exception));
                            }
                        }
                    }) {
                        protected JSONObject parse(String content) throws Exception {
                            return new JSONObject(content);
                        }
                    });
                }
        );
    }

    public void post(String url, String jsonString, @NonNull JSONCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, jsonString))
                .build();

        base.newCall(request).enqueue(new ParseCallback<JSONObject>(callback) {
            protected JSONObject parse(String content) throws Exception {
                return new JSONObject(content);
            }
        });
    }

    /**
     * Works like the JSONCallback overload, except that the body must be a top-level JSON array.
     */
    public void post(String url, String jsonString, @NonNull GenericCallback<JSONArray> callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, jsonString))
                .build();

        base.newCall(request).enqueue(new ParseCallback<JSONArray>(callback) {
            protected JSONArray parse(String content) throws Exception {
                return new JSONArray(content);
            }
        });
    }
}

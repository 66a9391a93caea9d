/*
 * Mutable builder for one HTTP call. Its methods set method and body, headers, path segments and
 * query parameters, each returning this for chaining. Nothing is sent until the getResponse Single
 * is subscribed; makeRequest then appends segments and parameters to the base URL, and the client
 * from OkHttpClientHelper executes the call. A 2xx response is wrapped in a RestResponse; any
 * other status closes the response and becomes a RequestError with that code. Exceptions while
 * building or executing arrive as Single errors.
 */
package com.renrorel.drive.modules.datasync.base;

import android.net.Uri;

import com.renrorel.drive.modules.datasync.data.BulkCreateResponse;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.helpers.ArrayHelper;

import io.reactivex.Single;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestRequest {

    /**
     * Read by RestResponse.parse, which with debug set reads the whole body as a string and logs
     * it before parsing.
     */
    public boolean debug = false;

    public static final String PARAM_UPSERT = "upsert";
    public static final String PARAM_SOURCE_ID = "sourceId";
    public static final String PARAM_SOURCE_ORIGIN = "sourceOrigin";

    public static final MediaType HEADER_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType HEADER_TEXT = MediaType.parse("application/text; charset=utf-8");

    private static final Logger log = LoggerFactory.getLogger(RestRequest.class);

    private final Uri baseUrl;

    private List<String> urlParts = new ArrayList<>();

    private Map<String, Object> queryParams = new HashMap<>();

    private final Request.Builder requestBuilder;

    /**
     * When set, getResponse fails with this exception without building or sending anything.
     */
    private Exception forceError;

    public RestRequest(Uri baseUrl) {
        this.baseUrl = baseUrl;

        this.requestBuilder = new Request.Builder();
    }

    /**
     * Each body setter replaces the method and body set before, so the last call decides what is
     * sent; the Json variants serialize with the default Gson.
     */
    public RestRequest postJson(Object data) {
        requestBuilder.post(RequestBody.create(HEADER_JSON, GsonHelper.getDefaultGson().toJson(data)));
        return this;
    }

    public RestRequest post(JSONObject data) {
        requestBuilder.post(RequestBody.create(HEADER_JSON, data.toString()));
        return this;
    }

    public RestRequest post(String data) {
        requestBuilder.post(RequestBody.create(HEADER_TEXT, data));
        return this;
    }

    /**
     * Force a post method on the query, sending anyway an empty body
     */
    public RestRequest post() {
        requestBuilder.post(RequestBody.create(HEADER_TEXT, ""));
        return this;
    }

    public RestRequest putJson(Object data) {
        requestBuilder.put(RequestBody.create(HEADER_JSON, GsonHelper.getDefaultGson().toJson(data)));
        return this;
    }

    public RestRequest put(JSONObject data) {
        requestBuilder.put(RequestBody.create(HEADER_JSON, data.toString()));
        return this;
    }

    public RestRequest put(String data) {
        requestBuilder.put(RequestBody.create(HEADER_TEXT, data));
        return this;
    }

    /**
     * Force a put method on the query, sending anyway an empty body
     */
    public RestRequest put() {
        requestBuilder.put(RequestBody.create(HEADER_TEXT, ""));
        return this;
    }

    /**
     * Force a get method on the query
     */
    public RestRequest get() {
        requestBuilder.get();
        return this;
    }

    public RestRequest delete() {
        requestBuilder.delete();
        return this;
    }

    public RestRequest header(String name, String value) {
        requestBuilder.header(name, value);
        return this;
    }

    /**
     * Appends one path segment after the base URL; the order of calls is the order in the URL.
     */
    public RestRequest addUrlPart(String path) {
        if (urlParts == null) {
            urlParts = new ArrayList<>();
        }
        urlParts.add(path);
        return this;
    }

    /**
     * Clears every segment added before, so urlParts("a", "b") yields <base>/a/b.
     */
    public RestRequest urlParts(String... part) {
        urlParts.clear();
        ArrayHelper.addAllToCollection(urlParts, part);
        return this;
    }

    /**
     * An entry whose name already exists overwrites the earlier value.
     */
    public RestRequest queryParams(Map<String, String> params) {
        queryParams.putAll(params);
        return this;
    }

    /**
     * Add a query parameter, it is not mandatory to pass a String in value
     * <p>
     * If it is a Collection of element, it will be add as multiple param
     */
    public RestRequest queryParam(String name, Object value) {
        queryParams.put(name, value);
        return this;
    }

    public RestRequest forceError(Exception e) {
        this.forceError = e;
        return this;
    }

    public RestRequest debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    private static OkHttpClient getClient() {
        return OkHttpClientHelper.getOkHttpClient();
    }


    private Request makeRequest() {

        Uri.Builder uriBuilder = baseUrl.buildUpon();

        // appendPath encodes each segment, so a part containing '/' stays one segment.
        for (String part : urlParts) {
            uriBuilder.appendPath(part);
        }

        // Parameters come out in HashMap order, which is not fixed. A Collection value expands
        // into repeated names, e.g. ids=[1,2] gives ids=1&ids=2. Any other value uses toString, so
        // a null value throws here and getResponse reports it as an error.
        for (Map.Entry<String, Object> param : queryParams.entrySet()) {


            if (param.getValue() instanceof Collection) {
                for (Object paramValue : (Collection) param.getValue()) {
                    uriBuilder.appendQueryParameter(param.getKey(), paramValue.toString());
                }
            } else {
                uriBuilder.appendQueryParameter(param.getKey(), param.getValue().toString());
            }
        }

        Request request = requestBuilder.url(uriBuilder.build().toString()).build();

        return request;
    }

    public Single<RestResponse> getResponse() {

        if (forceError != null) {
            return Single.error(forceError);
        }

        // defer builds and executes the call again on each subscription; the blocking execute runs
        // on the subscribing thread, and only downstream work moves to the io scheduler.
        return Single.defer(new Callable<Single<RestResponse>>() {
            @Override
            public Single<RestResponse> call() throws Exception {

                Response response = null;

                try {
                    Request request = makeRequest();

                    Uri uri = Uri.parse(request.url().toString());

                    log.trace("start the query on {}", uri);
                    response = getClient().newCall(request).execute();

                    if (response.isSuccessful()) {
                        return Single.just(new RestResponse(RestRequest.this, uri, response));
                    } else {
                        // The body is closed before the error so the connection is released; the
                        // caller only gets the status code, message and URL.
                        response.close();
                        return Single.error(
                                new RequestError(response.code(), response.message(), uri.toString()));

                    }
                } catch (Exception e) {

                    // Closes the body when execute returned but a later step threw.
                    if (response != null) {
                        response.body().close();
                    }

                    return Single.error(e);
                }
            }
        }).observeOn(Schedulers.io());


    }

    /**
     * Exception carrying an HTTP or bulk status code, read through getStatusCode.
     */
    public static class RequestError extends Exception {

        private final int statusCode;

        public RequestError(int statusCode, String message, String requestUri) {
            super("Error " + statusCode + " for '" + requestUri + "' : '" + message + "'");
            this.statusCode = statusCode;
        }

        public RequestError(String message, BulkCreateResponse.BulkError bulkError) {
            super("Error " + bulkError.statusCode + " error '" + bulkError.error + "' : '" + message + "'");
            this.statusCode = bulkError.statusCode;
        }

        /**
         * Takes the first error's status code and wraps every error as a cause in a
         * CompositeException; an empty list makes errors.get(0) throw.
         */
        public RequestError(String message, List<BulkCreateResponse.BulkError> errors) {
            super("Error " + errors.get(0).statusCode + " error composite: '" + message + "'",
                    buildExceptions(message, errors));
            this.statusCode = errors.get(0).statusCode;
        }

        private static CompositeException buildExceptions(String message, List<BulkCreateResponse.BulkError> errors) {
            List<Throwable> exceptionList = new ArrayList<>();
            for (BulkCreateResponse.BulkError bulkError : errors) {
                exceptionList.add(new RequestError(message, bulkError));
            }
            Throwable[] exceptions = new Throwable[exceptionList.size()];
            return new CompositeException(exceptionList.toArray(exceptions));
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}

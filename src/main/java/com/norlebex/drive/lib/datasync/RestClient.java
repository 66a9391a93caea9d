/*
 * Gives subclasses an OkHttp-backed RestHttpClient whose requests are rewritten for one account
 * before they are sent. ConvertIdInterceptor is an application interceptor, so it runs first: it
 * maps IDs in the URL and the JSON body from CORE360 to IBRIGHT form, and maps IDs in the JSON
 * response back to CORE360. DeviceAuthInterceptor is a network interceptor, so it sees the already
 * converted request. It adds the device query parameter and signs the method, URL, body and
 * account secret into the X-Digest header. Both interceptors pass requests through untouched when
 * the account is null.
 */
package com.norlebex.drive.lib.datasync;

import android.content.Context;
import android.net.Uri;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.datasync.mapping.LegacyIdMapper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.http.RestHttpClient;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants.ORIGIN_TYPE;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RestClient {
    private static final Logger log = LoggerFactory.getLogger(RestClient.class);
    private static final String HEADER_DIGEST = "X-Digest";
    private static final String METHOD_TYPE_POST = "POST";
    private static final String METHOD_TYPE_PUT = "PUT";
    protected final Context context;
    protected final Core360Account account;
    protected final RestHttpClient client;

    /**
     * Taken from the app component in the constructor and used only by ConvertIdInterceptor.
     */
    private LegacyIdMapper idMapper;

    public abstract String getUrl();

    public RestClient(Context context, Core360Account account) {
        this.context = context;
        this.account = account;
        idMapper = LegacyApplication.getAppComponent(context).legacyIdMapper();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkHttp runs application interceptors before network ones whatever the order of these
        // calls, so the digest is always computed over the converted IDs.
        builder.addNetworkInterceptor(new DeviceAuthInterceptor());
        builder.addInterceptor(new ConvertIdInterceptor());
        this.client = new RestHttpClient(builder.build());
    }

    protected String getAbsoluteUrl(String relativeUrl) {
        return account.getBaseUrl() + relativeUrl;
    }

    /**
     * Same concatenation, but only for this client's own account: throws when this client has no
     * account or Core360Account.equals reports a different one.
     */
    protected String getAbsoluteUrl(Core360Account account, String relativeUrl) throws Exception {
        if (this.account == null || !this.account.equals(account)) {
            throw new Exception("No matching accounts found");
        }
        return this.account.getBaseUrl() + relativeUrl;
    }

    private class DeviceAuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            if (account == null) {
                return chain.proceed(chain.request());
            }
            Request request = chain.request();
            String method = request.method();
            String url = request.url().toString();
            Uri uri = Uri.parse(url);
            // A relative URL is resolved against the account base URL before it is signed.
            if (uri.isRelative()) {
                uri = Uri.parse(getAbsoluteUrl(url));
            }
            // Rebuilds the URL from its parts so the signed string and the URL that is sent are
            // identical. Uri.Builder re-encodes each query value, and a repeated key keeps only
            // its first value because getQueryParameter returns the first.
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(uri.getScheme());
            uriBuilder.encodedAuthority(uri.getAuthority());
            uriBuilder.path(uri.getPath());
            for (String key: uri.getQueryParameterNames()) {
                uriBuilder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
            // The device parameter is added only when absent, so a value supplied by the caller is
            // signed as given.
            if (uri.getQueryParameter("device") == null) {
                uriBuilder.appendQueryParameter("device", account.getDeviceId());
            }
            String signedUrl = uriBuilder.build().toString();

            StringBuilder digestText = new StringBuilder();
            digestText.append(method).append(" ").append(signedUrl).append("\n");
            if (method.equals("POST") || method.equals("PUT")) {
                Buffer buffer = new Buffer();
                // writeTo copies the body into a Buffer only for hashing; the same RequestBody is
                // attached again below, so it is written a second time when sent.
                request.body().writeTo(buffer);
                InputStream inputStream = buffer.inputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while (null != (line = reader.readLine())) {
                    digestText.append(line);
                }
                reader.close();
                inputStream.close();
                digestText.append("\n");
            }
            digestText.append(account.getSecret());
            // A null hash is sent as an empty X-Digest value; the header is never omitted.
            String digest = StringHelper.SHA1(digestText.toString());
            // The new request uses the signed URL, so what is sent matches exactly what was
            // hashed.
            request = chain.request().newBuilder()
                    .url(signedUrl)
                    .header(HEADER_DIGEST, digest != null ? digest : "")
                    .header("Accept", "application/json")
                    .method(request.method(), request.body())
                    .build();
            return chain.proceed(request);
        }
    }

    private class ConvertIdInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            if (account == null) {
                return chain.proceed(chain.request());
            }
            Request request = chain.request();
            String method = request.method();
            // absoluteUri comes from the incoming request and is the key for both the request and
            // the response conversion.
            Uri absoluteUri = Uri.parse(request.url().toString());
            if (absoluteUri.isRelative()) {
                absoluteUri = Uri.parse(getAbsoluteUrl(request.url().toString()));
            }
            Request.Builder builder = request.newBuilder();
            // The URL is converted for every method, not only for POST and PUT.
            builder.url(idMapper.convertIdsForUrl(absoluteUri, ORIGIN_TYPE.IBRIGHT));
            Request converted = builder.build();
            // Only a body whose media type equals "application/json; charset=utf-8" exactly counts
            // here; any other content type keeps its body unchanged.
            boolean isJsonRequest = request.body() != null &&
                    request.body().contentType().equals(MediaType.parse("application/json; charset=utf-8"));
            //body is json object
            if ((METHOD_TYPE_POST.equals(method) || METHOD_TYPE_PUT.equals(method)) &&
                    isJsonRequest) {
                RequestBody body = request.body();
                try {
                    JSONTokener tokener = new JSONTokener(StringHelper.bodyToString(request));
                    Object json = tokener.nextValue();
                    // The return value of convertIds is not used; the new body is json.toString()
                    // of the same parsed value.
                    idMapper.convertIds(absoluteUri, json, ORIGIN_TYPE.CORE360, ORIGIN_TYPE.IBRIGHT);
                    converted = converted.newBuilder().method(request.method(),
                            RequestBody.create(body.contentType(), json.toString())).build();
                } catch (JSONException e) {
                    // After this warning the request goes out with the converted URL but the
                    // original body.
                    error("intercept failed", ORIGIN_TYPE.CORE360, ORIGIN_TYPE.IBRIGHT, e);
                }
            }
            Response response = chain.proceed(converted);
            ResponseBody body = response.body();
            if (body != null) {
                // read once: the returned response gets a new body made from this text
                final String text = body.string();
                try {
                    JSONTokener tokener = new JSONTokener(text);
                    Object json = tokener.nextValue();
                    // Response IDs are converted the other way, from IBRIGHT to CORE360.
                    idMapper.convertIds(absoluteUri, json, ORIGIN_TYPE.IBRIGHT, ORIGIN_TYPE.CORE360);
                    return response.newBuilder().body(
                            ResponseBody.create(body.contentType(), json.toString())).build();
                } catch (JSONException e) {
                    error("Transfer response body to json failed", ORIGIN_TYPE.IBRIGHT,
                            ORIGIN_TYPE.CORE360, e);
                    // A body that does not parse as JSON is returned as the original text with its
                    // original content type.
                    return response.newBuilder().body(ResponseBody.create(body.contentType(), text)).build();
                }finally {
                    // The original body is closed in every case, since its content is already held
                    // in text.
                    body.close();
                }
            }
            // A response without a body is returned as received.
            return response;
        }
    }

    /**
     * Logs a warning naming the direction, for example "intercept failed from CORE360 to IBRIGHT".
     */
    private void error(String tag, ORIGIN_TYPE from, ORIGIN_TYPE to, Throwable t) {
        log.warn(tag + " from " + from + " to " + to, t);
    }
}

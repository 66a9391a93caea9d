package com.renrorel.drive.modules.datasync.base;

import android.net.Uri;

import com.norlebex.drive.lib.GsonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.internal.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps an OkHttp response whose body is still open. A body can be read once, so use exactly one
 * of parse, bodyString, bodyByteStream or close.
 */
public class RestResponse {

    private static final Logger log = LoggerFactory.getLogger(RestResponse.class);

    private final Response response;
    private final RestRequest request;
    private final Uri requestUrl;

    public RestResponse(RestRequest request, Uri requestUrl, Response response) {
        this.request = request;
        this.requestUrl = requestUrl;

        this.response = response;
    }

    public InputStream bodyByteStream() {
        return response.body().byteStream();

    }

    public String bodyString() {
        try {
            return response.body().string();
        } catch (IOException e) {
            log.error("bodyString building ", e);
            // Returns null on a read error. In debug parsing, Gson then gets null and returns
            // null.
            return null;
        }
    }

    public String header(String name) {
        return response.header(name, null);
    }

    public int statusCode() {
        return response.code();
    }


    /**
     * http status code valid between 200 and 300
     *
     * @return true if query success
     */
    public boolean isSuccess() {
        // 2xx only: 200 is included and 300 is not.
        return (response.code() >= 200 && response.code() < 300);
    }

    public Response getResponse() {
        return response;
    }

    /**
     *
     * @param classOfT class to parse to
     * @param <U> type specified of the class
     * @return the class parsed
     * @throws Exception as we could get various exception when parsing data (like JsonSyntaxException, MalformedJsonException...)
     * we cannot predict all so throw a standard Exception
     */
    public <U> U parse(Class<U> classOfT) throws Exception {

        // Debug mode reads the whole body into memory to log it. string() also closes the body.
        if (request.debug) {
            String body = bodyString();

            log.debug(requestUrl + " parse " + body);
            return GsonHelper.getCore360Gson().fromJson(body, classOfT);
        }

        InputStream inputStream = bodyByteStream();

        // Uses the platform default charset, which is UTF-8 on Android.
        InputStreamReader inReader = new InputStreamReader(inputStream);

        try {
            return GsonHelper.getCore360Gson().fromJson(inReader, classOfT);
        } finally {

            try {
                // Closing the reader closes the body stream and frees the connection, even when
                // parsing throws.
                inReader.close();
            } catch (Exception e) {
                log.error("parse error ", e);
            }

            Util.closeQuietly(inReader);
        }

    }


    /**
     *
     * @param classOfT class type to parse to
     * @param <U> type it parse to
     * @return the parse class
     * @throws Exception as we could get various exception when parsing data (like JsonSyntaxException, MalformedJsonException...)
     * we cannot predict all so throw a standard Exception
     */
    public <U> U parse(Type classOfT) throws Exception {

        if (request.debug) {
            String body = bodyString();

            log.debug(requestUrl + " parse " + body);

            return GsonHelper.getCore360Gson().fromJson(body, classOfT);
        }

        InputStream inputStream = bodyByteStream();

        InputStreamReader inReader = new InputStreamReader(inputStream);

        try {
            return GsonHelper.getCore360Gson().fromJson(inReader, classOfT);
        } finally {

            try {
                inReader.close();
            } catch (Exception e) {
                log.error("parse error ", e);
            }

            Util.closeQuietly(inReader);
        }
    }


    /**
     * Frees the body of a response that will not be parsed.
     */
    public void close() {
        response.body().close();
    }
}

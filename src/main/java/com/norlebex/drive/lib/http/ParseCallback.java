/*
 * Adapts an OkHttp Callback to a GenericCallback. It reads the body as text and hands it to the
 * subclass's parse. onSuccess is reported only for a 2xx status whose parse did not throw. Every
 * other outcome becomes onFailure, with the parsed value when there is one, followed by onFinish.
 * All hooks run on OkHttp's callback thread.
 */
package com.norlebex.drive.lib.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ParseCallback<T> implements Callback {
    private final GenericCallback<T> callback;

    public ParseCallback(GenericCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(final Call call, IOException e) {
        try {
            callback.onFailure(call.request(), null, e);
        } finally {
            callback.onFinish();
        }
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        String rawResponse;
        try {
            rawResponse = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        T parsed;

        try {
            parsed = parse(rawResponse);
        } catch (Exception e) {
            // A body that fails to parse on an error status is reported as an HttpErrorException
            // with the status code and message; for example, a 404 HTML page becomes code 404. On
            // a 2xx status the parse exception itself is passed.
            if (!response.isSuccessful()) {
                callback.onFailure(call.request(), null, new HttpErrorException(response.code(),
                        response.message()));
            } else {
                callback.onFailure(call.request(), null, e);
            }
            callback.onFinish();
            return;
        }

        // Parsed error bodies are passed along so callers can read them. For example, a 400 with a
        // JSON error object yields that object and the message "Request failed with code 400".
        if (!response.isSuccessful()) {
            callback.onFailure(response.request(), parsed, new HttpErrorException(response.code(),
                    "Request failed with code " + response.code()));
            callback.onFinish();
            return;
        }

        // The earlier failure paths call onFinish directly, but here finally makes onFinish run
        // even if onSuccess throws.
        try {
            callback.onSuccess(response.code(), parsed);
        } finally {
            callback.onFinish();
        }
    }

    /**
     * Parses the raw response body.
     *
     * @throws Exception a parse exception
     */
    protected abstract T parse(String content) throws Exception;
}

package com.pelviza.wva.async;

/** Stand-in for the WVA library (not served): the result of an asynchronous call, or its error. */
public interface WvaCallback<T> {
    void onResponse(Throwable error, T response);
}

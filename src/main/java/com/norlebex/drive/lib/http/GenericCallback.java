/*
 * No-op hooks that ParseCallback calls: onSuccess or onFailure, then onFinish.
 */
package com.norlebex.drive.lib.http;

import okhttp3.Request;

public class GenericCallback<T> {

    public void onSuccess(int responseCode, T response) {}

    public void onFailure(Request request, T response, Exception e) {}

    public void onFinish() {}
}

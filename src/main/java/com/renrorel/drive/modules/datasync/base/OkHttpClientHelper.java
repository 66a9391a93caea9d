/*
 * Holds one OkHttpClient for RestRequest, built lazily with GzipRequestInterceptor plus whatever
 * an optional OkHttpBuilderPlugin adds. Setting a plugin rebuilds the client at once. Later
 * getOkHttpClient calls get the new setup, while clients already handed out keep the old one.
 */
package com.renrorel.drive.modules.datasync.base;

import okhttp3.OkHttpClient;

/**
 * This is the one and only central okhttpclient.
 *
 */
public final class OkHttpClientHelper {
    private OkHttpClientHelper() {
    }

    private static OkHttpClient okHttpClient;

    private static OkHttpBuilderPlugin pluginBuilder;

    public static OkHttpClient getOkHttpClient() {

        if (okHttpClient == null) {
            // Double-checked, so only the first caller that still finds it null builds the client.
            synchronized (OkHttpClientHelper.class) {
                if (okHttpClient == null) {
                    initOkHttpClient();
                }
            }
        }

        return okHttpClient;
    }

    public static void setOkBuilderPlugin(OkHttpBuilderPlugin pluginBuilder) {
        OkHttpClientHelper.pluginBuilder = pluginBuilder;

        initOkHttpClient();
    }

    private static void initOkHttpClient() {
        /** create one */
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Added before the plugin runs, so it comes first in the interceptor list.
        okHttpBuilder.addInterceptor(new GzipRequestInterceptor());

        if (pluginBuilder != null) {
            pluginBuilder.processBuilder(okHttpBuilder);
        }

        okHttpClient = okHttpBuilder.build();
    }
}

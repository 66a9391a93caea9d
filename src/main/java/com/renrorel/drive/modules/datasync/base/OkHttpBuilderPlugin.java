package com.renrorel.drive.modules.datasync.base;

import okhttp3.OkHttpClient;

/**
 * interface to allow complete process a OKHttpClient.Builder
 *
 */
public interface OkHttpBuilderPlugin {
    /**
     * Runs on every rebuild of the shared client, after the gzip interceptor has been added.
     */
    void processBuilder(OkHttpClient.Builder builder);
}

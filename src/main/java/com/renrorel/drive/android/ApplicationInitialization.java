/*
 * Static steps with no shared state, each callable on its own; the guard in imageLoader makes a
 * repeated call harmless. Nothing here enforces an order between the calls.
 */
package com.renrorel.drive.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrorel.drive.modules.datasync.base.DataSpyInterceptor;
import com.renrorel.drive.modules.datasync.base.OkHttpClientHelper;

import io.reactivex.plugins.RxJavaPlugins;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide set-up steps that DriveApplication runs around super.onCreate.
 */
public final class ApplicationInitialization
{
    private static final Logger log = LoggerFactory.getLogger(ApplicationInitialization.class);

    private ApplicationInitialization()
    {
    }

    public static void imageLoader(Application application)
    {
        // Checked first, so a second call keeps the existing configuration.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(application));
    }

    /**
     * The shared OkHttp client counts the data of each call in the network log.
     */
    public static void restClient()
    {
        // Added as a network interceptor, so it sees each request as actually sent over the
        // network, redirects and retries included.
        OkHttpClientHelper.setOkBuilderPlugin(builder -> builder.addNetworkInterceptor(new DataSpyInterceptor()));
    }

    /**
     * Errors that reach no subscriber (after dispose) are logged instead of crashing the process.
     */
    public static void rxInitialize()
    {
        // Replaces RxJava's default, which passes such errors to the thread's uncaught-exception
        // handler. The handler is process-wide, and a later setErrorHandler call replaces it.
        RxJavaPlugins.setErrorHandler(e -> log.warn("Undeliverable Rx error", e));
    }

    public static void strictMode(Application application)
    {
        // no strict mode checks in this build
    }

    public static void leakCanary(Application application)
    {
        // no leak detection in this build
    }
}

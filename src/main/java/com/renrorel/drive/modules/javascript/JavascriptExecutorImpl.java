/*
 * Runs a script in a fresh HtmlHost and delivers its JSON result as a Single. Each subscription
 * builds three pieces: a Callback that parses the result with Gson, a JavascriptWebViewClient that
 * serves overrideMain and the resolver files, and a host loaded with a fixed page of loader
 * scripts that import main.js. The host is the subscription's disposable, so disposing the Single
 * or timing out releases it. A timeout is reported as a plain Exception.
 */
package com.renrorel.drive.modules.javascript;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavascriptExecutorImpl implements JavascriptExecutor {

    private static final Logger log = LoggerFactory.getLogger(JavascriptExecutorImpl.class);
    private static final Gson gson = new Gson();
    private static final JavascriptWebChromeClient chromeClient = new JavascriptWebChromeClient();
    private static final String RESOURCE_BASE = "https://intercept-me/";
    /**
     * Loads the polyfill and loader scripts in order, then imports main.js; any import failure is
     * passed to done.
     */
    private static final String JAVASCRIPT =
            "<script type=\"text/javascript\" src=\"./lib/polyfills/promise.min.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"./system.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"./system-config.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"./util.js\"></script>\n" +
            "<script type=\"text/javascript\">\nSystemJS.import('./main.js').catch(done);</script>";

    private final HtmlHostFactory runnerFactory;
    private final String baseUrl;
    private final FileResolver[] resolvers;

    public JavascriptExecutorImpl(@NonNull HtmlHostFactory runnerFactory) {
        this(runnerFactory, new FileResolver[0]);
    }

    public JavascriptExecutorImpl(@NonNull HtmlHostFactory runnerFactory, @NonNull FileResolver... resolvers) {
        this(runnerFactory, RESOURCE_BASE, resolvers);
    }

    public JavascriptExecutorImpl(@NonNull HtmlHostFactory runnerFactory, @Nullable String baseUrl,
                                  @NonNull FileResolver... resolvers) {
        this.runnerFactory = runnerFactory;
        this.baseUrl = baseUrl;
        this.resolvers = resolvers;
    }

    @Override
    public <T> Single<T> run(@NonNull Class<T> type, @NonNull String overrideMain, long timeout, @NonNull TimeUnit unit) {
        log.trace("run");
        return Single.<T>create(emitter -> {
            try {

                Callback callback = new Callback() {
                    @Override
                    @JavascriptInterface
                    protected void onCallback(@Nullable String error, @Nullable String result) {
                        // A callback arriving after dispose, timeout or an earlier result is
                        // dropped, so only the first result counts.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        try {
                            if (error != null) {
                                emitter.onError(new JavascriptError(error));
                            } else {
                                // Gson turns a null result into a null value, and RxJava reports
                                // that as an error because a Single cannot carry null.
                                T value = gson.fromJson(result, type);
                                emitter.onSuccess(value);
                            }
                        } catch (Throwable t) {
                            emitter.onError(t);
                        }
                    }
                };

                // Each run gets its own web view client, while the chrome client is shared by all
                // runs.
                HtmlHost runner = runnerFactory.create(baseUrl, new JavascriptWebViewClient(overrideMain, resolvers), chromeClient, callback);
                runner.load(JAVASCRIPT);
                // Once set, disposing the Single, including through timeout, disposes the host.
                emitter.setDisposable(runner);
            } catch (Throwable err) {
                emitter.onError(err);
            }
        })
                .timeout(timeout, unit)
                .onErrorResumeNext(err -> {
                    Throwable throwable = err;
                    // With timeout 30 and SECONDS the message reads "took more than 30 to
                    // complete", without the unit; the TimeoutException is kept as the cause.
                    if (err instanceof TimeoutException) {
                        throwable = new Exception("JavascriptExecutor took more than " + timeout + " to complete", err);
                    }
                    return Single.<T>error(throwable);
                });
    }


}

/*
 * Serves the page's files from memory for requests to the intercept-me host. For that host the
 * favicon gets no answer, main.js comes from overrideMain when it is set, and any other path goes
 * to the resolvers in order. Requests for other hosts get default handling, and load errors are
 * logged.
 */
package com.renrorel.drive.modules.javascript;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavascriptWebViewClient extends WebViewClient {

    /**
     * Must match the host in JavascriptExecutorImpl's base URL for its scripts to be served here.
     */
    public static final String HOST_INTERCEPT = "intercept-me";
    public static final String MAIN = "/main.js";
    public static final String FAVICON = "/favicon.ico";

    private static final Logger log = LoggerFactory.getLogger(JavascriptWebViewClient.class);

    private final String overrideMain;
    private final FileResolver[] resolvers;

    public JavascriptWebViewClient(@Nullable String overrideMain, @NonNull FileResolver... resolvers) {
        this.overrideMain = overrideMain;
        this.resolvers = resolvers;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!HOST_INTERCEPT.equals(uri.getHost())) {
            return super.shouldInterceptRequest(view, url);
        }
        if (FAVICON.equals(uri.getPath())) {
            // Returning null lets WebView fetch the URL itself, here and when no resolver has the
            // file.
            return null;
        }
        if (MAIN.equals(uri.getPath()) && (overrideMain != null)) {
            // MIME type and encoding are left null, and the text is encoded with the platform
            // default charset.
            return new WebResourceResponse(null, null, new ByteArrayInputStream(overrideMain.getBytes()));
        }
        // The path keeps its leading slash, e.g. "/util.js", and the first resolver to return a
        // stream wins.
        for (FileResolver resolver : resolvers) {
            InputStream is = resolver.resolve(uri.getPath());
            if (is != null) {
                return new WebResourceResponse(null, null, is);
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // getErrorCode and getDescription are only called on Android M or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            log.error("onReceivedError '{}', '{}'", error.getErrorCode(), error.getDescription());
        } else {
            log.error("onReceivedError {} ", error.toString());
        }
        super.onReceivedError(view, request, error);
    }
}

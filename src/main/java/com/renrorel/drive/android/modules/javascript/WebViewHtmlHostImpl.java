/*
 * Runs HTML pages with JavaScript in a WebView created at construction. The given callback object
 * is exposed to page scripts under the name "host", and content is loaded as data against an
 * optional base URL. Disposal is queued on a Handler bound to the constructing thread's Looper, so
 * the WebView is destroyed on that thread. isDisposed turns true only once that posted task has
 * run, and loads throw after that point.
 */
package com.renrorel.drive.android.modules.javascript;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrorel.drive.modules.javascript.Callback;
import com.renrorel.drive.modules.javascript.HtmlHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewHtmlHostImpl implements HtmlHost {

    private static final Logger log = LoggerFactory.getLogger(WebViewHtmlHostImpl.class);

    private Handler handler;
    private WebView webView;
    private final String baseUrl;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewHtmlHostImpl(Context context, String baseUrl, WebViewClient webViewClient, WebChromeClient webChromeClient, Callback callback) {
        this.baseUrl = baseUrl;
        // Captures the constructing thread's Looper so that dispose can later post the destroy
        // back to this same thread; the thread must therefore have a Looper.
        handler = new Handler(Looper.myLooper());
        log.info("Creating WebView");
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Scripts in pages loaded from file URLs may read other file URLs and may reach content
        // from any origin.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Page scripts reach the callback through a global JavaScript object named host.
        webView.addJavascriptInterface(callback, "host");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void dispose() {
        // The destroy runs later on the handler's thread. Until it runs, isDisposed stays false
        // and loads still go to the live WebView.
        handler.post(() -> {
            log.info("Cleaning up WebView");
            webView.destroy();
            webView = null;
        });
    }

    @Override
    public boolean isDisposed() {
        return webView == null;
    }

    @Override
    public void load(String html) {
        log.info("Loading javascript for run");
        // Goes through loadData, so it throws IllegalStateException once the posted disposal has
        // cleared the WebView.
        loadData(html, "text/html");
    }

    /**
     * With a baseUrl, relative references in the data resolve against it; without one, the data
     * is loaded with no base URL. Throws once the WebView is destroyed.
     */
    public void loadData(String data, String mimetype) {
        if (webView != null) {
            if (baseUrl != null) {
                // Encoding and history URL are left null in both branches.
                this.webView.loadDataWithBaseURL(baseUrl, data, mimetype, null, null);
            } else {
                this.webView.loadDataWithBaseURL(null, data, mimetype, null, null);
            }
        } else {
            throw new IllegalStateException("Unable to access when destroyed");
        }
    }
}

/*
 * Creates WebView-backed HTML hosts, giving each one the Context captured at construction along
 * with the base URL, clients and JavaScript callback passed to create.
 */
package com.renrorel.drive.android.modules.javascript;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.renrorel.drive.modules.javascript.Callback;
import com.renrorel.drive.modules.javascript.HtmlHost;
import com.renrorel.drive.modules.javascript.HtmlHostFactory;

public class HtmlHostFactoryImpl implements HtmlHostFactory {

    private final Context context;

    public HtmlHostFactoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public HtmlHost create(String baseUrl, WebViewClient webViewClient, WebChromeClient webChromeClient, Callback callback) {
        // Each call builds a fresh WebView on the calling thread, and that thread needs a Looper
        // because the host binds its dispose Handler to it.
        return new WebViewHtmlHostImpl(context, baseUrl, webViewClient, webChromeClient, callback);
    }

}

/*
 * Builds an HtmlHost on the main thread from an optional base URI, the page and chrome clients,
 * and the Callback that receives script results.
 */
package com.renrorel.drive.modules.javascript;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public interface HtmlHostFactory {

    @MainThread
    HtmlHost create(
            @Nullable String fileUri,
            @NonNull WebViewClient client,
            @NonNull WebChromeClient chromeClient,
            @NonNull Callback callback
    );

}

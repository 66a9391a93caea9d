/*
 * Bridges a two-string script callback into onCallback, turning the literal text "null" in either
 * argument into Java null first.
 */
package com.renrorel.drive.modules.javascript;

import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

public abstract class Callback {

    public Callback() {
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public final void callback(String error, String result) {
        // A genuine result whose text is "null" also arrives as null.
        onCallback("null".equals(error) ? null : error, "null".equals(result) ? null : result);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    protected abstract void onCallback(@Nullable String error, @Nullable String result);

}

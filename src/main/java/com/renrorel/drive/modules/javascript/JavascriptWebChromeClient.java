/*
 * Keeps a page with no visible window from waiting on dialogs, and logs what it would have shown.
 * Alert, confirm, prompt and before-unload requests are confirmed at once and reported as handled,
 * so no dialog appears and the script carries on. Permission and geolocation events are logged and
 * left to the default handling, and console output goes to trace logging.
 */
package com.renrorel.drive.modules.javascript;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavascriptWebChromeClient extends WebChromeClient {

    private static final Logger log = LoggerFactory.getLogger(JavascriptWebChromeClient.class);

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        log.debug("onJsAlert " + message);
        // Returning true after confirm tells WebView the dialog was handled, so none is shown and
        // the script's alert call returns.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        log.debug("onJsConfirm " + message);
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        log.debug("onJsPrompt " + message);
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Confirming here lets the page unload without asking anyone.
        log.debug("onJsBeforeUnload " + message);
        result.confirm();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        log.debug("onGeolocationPermissionsShowPrompt");
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        log.debug("onGeolocationPermissionsHidePrompt");
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequestCanceled(PermissionRequest request) {
        log.debug("onPermissionRequestCanceled");
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        log.trace("onConsoleMessage {}", consoleMessage.message());
        // Delegating keeps the default return value, so WebView still applies its own console
        // handling.
        return super.onConsoleMessage(consoleMessage);
    }
}

/*
 * Turns a JavaScript function name, an optional exception and any extra values into a call
 * evaluated in a WebView, so that native results reach the page asynchronously.
 */
package com.norlebex.drive.jobs;

import android.os.Handler;
import android.webkit.WebView;

import com.norlebex.drive.lib.helpers.ArrayHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to support WebView Javascript interfaces.  This class can be used as a shared
 * implementation across different Javascript interfaces, such as REST helpers and form helpers.
 */
public class FormInterfaceHelper {

    private static final Logger log = LoggerFactory.getLogger(FormInterfaceHelper.class);

    private FormInterfaceHelper(){}

    /**
     * Does nothing without a function name. The error becomes an object with type and message, or
     * null. Strings are JSON-quoted and other values appended by toString. Example: response done
     * with no error and args ok and 5 gives javascript:done(null,"ok",5);
     */
    public static synchronized void callResponse(Handler handler, final WebView webView, final String response, final Exception e, final Object... otherArgs) {
        if (response == null)
            return;

        if (e != null)
            FormActivity.logConsole.error(response+": "+e);

        if (otherArgs != null)
            FormActivity.logConsole.info(response+": "+ ArrayHelper.toString(otherArgs));

        // Posted to the handler so loadUrl runs on the handler's thread, not the caller's; a
        // WebView must be driven from its UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append(response);
                sb.append("(");
                if (e != null) {
                    try {
                        JSONObject errObj = new JSONObject();
                        errObj.put("type", e.getClass().getSimpleName());
                        errObj.put("message", e.getMessage());
                        sb.append(errObj);
                    } catch (JSONException e2) {
                        log.error(e2.getMessage());
                        // Fallback literal so the page still receives an error object when
                        // building the JSON fails.
                        sb.append("{type:'JSONException',message:'Error compiling Exception JSON'}");
                    }
                } else {
                    sb.append("null");
                }
                if (otherArgs != null) {
                    for (Object arg : otherArgs) {
                        sb.append(",");
                        if (arg instanceof String) {
                            sb.append(JSONObject.quote((String) arg));
                        } else {
                            sb.append(arg);
                        }
                    }
                }
                sb.append(")");
                try {
                    webView.loadUrl("javascript:" + sb + ";");
                } catch (Exception e) {
                    log.error(String.format("Error calling %s", sb), e);
                }

            }
        });
    }
}

/*
 * Reads a URL from the clipboard, derives a short site name from a URL's host, and checks URL
 * syntax with java.net.URL.
 */
package com.norlebex.drive.lib.helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public final class UrlHelper {
    private UrlHelper() {}
    public static String getUrlFromClipboard(ContextWrapper contextWrapper) {
        ClipboardManager clipboardManager = (ClipboardManager) contextWrapper.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        // Only the first clip item's text is used; anything that java.net.URL rejects gives null.
        if (clipData == null || clipData.getItemCount() == 0 || clipData.getItemAt(0).getText() == null)
            return null;

        String text = clipData.getItemAt(0).getText().toString();

        return isValidUrl(text) ? text : null;
    }

    public static String extractWebsiteTitle(String webUrl) {
        try {
            URL url = new URL(webUrl);
            String host = url.getHost();

            return getWebsiteName(host);
        } catch (MalformedURLException ignored) {
        }

        return null;
    }

    private static String getWebsiteName(String host) {
         return host
            .replaceFirst(Pattern.quote("www."), "")
            .replaceFirst(Pattern.quote(".com"), "")
            .replaceFirst(Pattern.quote("m."), "")
            .replaceFirst(Pattern.quote(".co.nz"), "");
    }

    public static boolean isValidUrl(String url) {
        // Only URL parsing is checked: any string with a known protocol such as http passes, and
        // no host or network check is made.
        Boolean isValidURL = true;
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            isValidURL = false;
        }
        return isValidURL;
    }
}

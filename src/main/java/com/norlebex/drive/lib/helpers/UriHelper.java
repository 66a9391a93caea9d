/*
 * Returns the path segment at index, or null when out of range: index 1 of /a/b/c gives "b".
 */
package com.norlebex.drive.lib.helpers;

import android.net.Uri;

import java.util.List;

public class UriHelper {
    public static String getPart(Uri uri, int index) {
        List<String> segments = uri.getPathSegments();
        if (index < 0 || index >= segments.size())
            return null;
        return segments.get(index);
    }
}

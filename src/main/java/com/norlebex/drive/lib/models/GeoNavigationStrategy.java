/*
 * Builds a view intent for a geo: URI made from the coordinates in Java's default double
 * formatting. The intent carries the default category, and the strategy has priority 5.
 */
package com.norlebex.drive.lib.models;

import android.content.Intent;
import android.net.Uri;

public class GeoNavigationStrategy extends NavigationStrategy {

    private static final String KEY = "com.norlebex.drive.nav.geo";

    protected Intent getIntent(double latitude, double longitude) {
        String uri = "geo:" + latitude + "," + longitude;
        Uri navigateUri = Uri.parse(uri);
        // The anonymous Intent subclass adds CATEGORY_DEFAULT in its instance initializer.
        return new Intent(Intent.ACTION_VIEW, navigateUri) {
            {
                addCategory(CATEGORY_DEFAULT);
            }
        };
    }

    protected String getKey() {
        return KEY;
    }

    protected int getPriority() {
        return 5;
    }

}

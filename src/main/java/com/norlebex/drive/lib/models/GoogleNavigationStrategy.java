/*
 * Builds a view intent with the default category for a google.navigation: URI that gives the query
 * as "lat,lon". Priority 6 outranks the geo strategy for an activity that handles both.
 */
package com.norlebex.drive.lib.models;

import android.content.Intent;
import android.net.Uri;

public class GoogleNavigationStrategy extends NavigationStrategy {

    private static final String KEY = "com.norlebex.drive.nav.google-navigation";

    protected Intent getIntent(double latitude, double longitude) {
        String uri = "google.navigation:q=" + latitude + "," + longitude;
        Uri navigateUri = Uri.parse(uri);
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
        return 6;
    }

}

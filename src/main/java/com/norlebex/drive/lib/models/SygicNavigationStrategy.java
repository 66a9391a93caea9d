/*
 * Builds a view intent for an http URI that packs longitude, then latitude, then "drive",
 * separated by pipes. Priority 10 ranks it just below the highest registered strategy.
 */
package com.norlebex.drive.lib.models;

import android.content.Intent;
import android.net.Uri;

public class SygicNavigationStrategy extends NavigationStrategy {

    private static final String KEY = "com.sygic.aura";

    protected Intent getIntent(double latitude, double longitude) {
        // Longitude comes before latitude in this URI, the reverse of the other strategies.
        String uri = "http://com.sygic.aura/coordinate|" + longitude + "|" + latitude + "|drive";
        Uri navigateUri = Uri.parse(uri);
        return new Intent(Intent.ACTION_VIEW, navigateUri);
    }

    protected String getKey() {
        return KEY;
    }

    protected int getPriority() {
        return 10;
    }
}

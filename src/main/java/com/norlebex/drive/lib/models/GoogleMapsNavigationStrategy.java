/*
 * Builds a view intent for a maps web URL at zoom 18, with the point given as loc:lat+lon. Its
 * priority of 0 is the lowest, so any other strategy that resolves the same activity replaces it.
 */
package com.norlebex.drive.lib.models;

import android.content.Intent;
import android.net.Uri;

public class GoogleMapsNavigationStrategy extends NavigationStrategy {

    private static final String KEY = "com.google.android.apps.maps";

    protected Intent getIntent(double latitude, double longitude) {
        String uri = "http://maps.google.com/maps?z=18&t=m&q=loc:" + latitude + "+" + longitude;
        Uri navigateUri = Uri.parse(uri);
        return new Intent(Intent.ACTION_VIEW, navigateUri);
    }

    protected String getKey() {
        return KEY;
    }

    protected int getPriority() {
        return 0;
    }

}

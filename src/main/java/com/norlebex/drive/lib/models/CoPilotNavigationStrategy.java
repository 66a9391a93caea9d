/*
 * Turns a coordinate into a view intent for an http URI that carries a fixed type, a fixed action
 * and the latitude and longitude as query parameters. It sits in the NavigationStrategy registry
 * under its key.
 */
package com.norlebex.drive.lib.models;

import android.content.Intent;
import android.net.Uri;

public class CoPilotNavigationStrategy extends NavigationStrategy {

    private static final String KEY = "com.alk.copilot";

    private static final String SCHEME = "http";
    private static final String AUTHORITY = "www.copilotlive.com";
    private static final String PATH = "/copilot/android";
    private static final String TYPE = "type";
    private static final String TYPE_VALUE = "LOCATION";
    private static final String ACTION = "action";
    private static final String ACTION_VALUE = "VIEW";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "long";

    protected Intent getIntent(double latitude, double longitude) {

        // The coordinates are scaled to whole millionths of a degree, and the cast truncates
        // toward zero. For example, 45.5 becomes "45500000" and -73.25 becomes "-73250000".
        String lat = Integer.toString((int) (latitude * 1E6));
        String lon = Integer.toString((int) (longitude * 1E6));

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(SCHEME).authority(AUTHORITY).path(PATH);
        uriBuilder.appendQueryParameter(TYPE, TYPE_VALUE);
        uriBuilder.appendQueryParameter(ACTION, ACTION_VALUE);
        uriBuilder.appendQueryParameter(LATITUDE, lat);
        uriBuilder.appendQueryParameter(LONGITUDE, lon);

        Uri navigateUri = uriBuilder.build();
        return new Intent(Intent.ACTION_VIEW, navigateUri);
    }

    protected String getKey() {
        return KEY;
    }

    /**
     * Priority 11 is the highest of the five registered strategies. So when an activity also
     * resolves for another strategy, listNavigationPackageDetail keeps this one.
     */
    protected int getPriority() {
        return 11;
    }
}

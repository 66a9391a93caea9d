package com.renrorel.drive.lib.helper;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener for callers that only care about new fixes.
 */
public abstract class LocationChangedListener implements LocationListener {
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

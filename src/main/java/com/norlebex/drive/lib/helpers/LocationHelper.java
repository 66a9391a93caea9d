/*
 * Finds the best recent position for a vehicle from up to three sources, and formats accuracy and
 * speed in metric or imperial units. getLastKnownLocation collects a telematics fix only when that
 * vehicle's telematics data reports a connection. It then adds the last GPS and network fixes from
 * enabled providers and passes all three to bestLocation. bestLocation keeps whichever fix wins
 * pairwise isBetterLocation comparisons, and any source may be null. The formatters check the
 * device locale through LocaleHelper on every call.
 */
package com.norlebex.drive.lib.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocationHelper {
    private static final Logger log = LoggerFactory.getLogger(LocationHelper.class);

    /**
     * Number of feet in one yard. Multiplied by 12, it also gives the 36-foot threshold used in
     * formatAccuracy.
     */
    public static final float YARDS_TO_FEET = 3.f;
    public static final float METERS_TO_FEET = 3.28084f;
    public static final float METERS_PER_SECOND_TO_KM_PER_HOUR = 3.6f;
    public static final double METER_TO_MILES = 0.000621371f;
    public static final double MILE_TO_METERS = 1609.34d;
    /**
     * 120000 ms, the same unit as Location.getTime.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    public static final float KM_TO_MILES = 0.621371f;

    private LocationHelper() {
    }

    /**
     * returns best last known location
     */
    public static Location getLastKnownLocation(final Context context,
                                                final Core360Account account,
                                                final String vehicleId) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Location coreTelematicLocation = isTelematicsConnected(context, account, vehicleId)
            ? getTelematicLocation(context, account, vehicleId)
            : null;
        final Location gpslocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        final Location networkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;

        // The telematics fix is compared first, so a later fix replaces it only by winning
        // isBetterLocation. If time and accuracy are both equal, the earlier fix is kept.
        final Location lastKnownLocation = bestLocation(coreTelematicLocation, networkLocation, gpslocation);
        log.trace("locationManager: result {}", lastKnownLocation);
        return lastKnownLocation;
    }

    /**
     * Returns false without a lookup when the account or vehicle id is missing. Absent data, or an
     * empty boolean, also counts as not connected.
     */
    private static boolean isTelematicsConnected(final Context context,
                                                 final Core360Account account,
                                                 final String vehicleId) {
        if (account == null || vehicleId == null) {
            return false;
        }

        final TelematicData telData = TelematicDataHelper
            .getTelematicData(context, account, vehicleId, "IsTelematicsConnected");
        if (telData == null) {
            return false;
        }
        return telData.getBoolean().orElse(false);
    }

    private static Location getTelematicLocation(final Context context,
                                                 final Core360Account account,
                                                 final String vehicleId) {
        final TelematicData telData =
            TelematicDataHelper.getTelematicData(context, account, vehicleId, "Location");
        if (telData == null) {
            return null;
        }
        return telData.getLocation();
    }

    // get the best last known location from all last locations
    protected static Location bestLocation(final Location... locations) {
        // isBetterLocation returns true whenever the current best is null, so a null seed is
        // always replaced by the next fix. A null later fix never displaces a real one. With all
        // inputs null, the result is null.
        Location mLocation = null;
        for (final Location location : locations) {
            if (isBetterLocation(location, mLocation)) {
                mLocation = location;
            }
        }
        return mLocation;
    }

    /**
     * see {@link android.location.Location}
     */
    protected static boolean isBetterLocation(final Location location, final Location currentBestLocation) {
        // Fixes more than two minutes apart are decided by time alone, so a fix three minutes
        // newer wins at any accuracy. Closer fixes are judged on accuracy, a radius where lower is
        // better. Example: a fix 60 s newer with accuracy 50 against 20 has a delta of 30, so it
        // is less accurate. It wins only if it comes from the same provider and is no more than
        // 200 worse.
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        if (location == null) {
            return false;
        }

        // Check whether the new location fix is newer or older
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(location.getProvider(),
                                                          currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate
               || isNewer && !isLessAccurate
               || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(final String provider1, final String provider2) {
        // A null provider matches only another null provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Imperial output uses whole feet below 36 feet and whole yards otherwise, and fractions are
     * truncated. For example, 10 m is 32.8 ft, shown as 32 feet. 20 m is 65.6 ft, which is 21.87
     * yd, shown as 21 yards. Metric output shows truncated metres.
     */
    public static String formatAccuracy(final Context context, final float accuracyInMeters) {
        if (LocaleHelper.isImperial()) {
            final float accuracyInFeet = accuracyInMeters * METERS_TO_FEET;
            if (accuracyInFeet < (YARDS_TO_FEET * 12)) {
                return LocaleHelper.formatQuantity(context, R.plurals.foot, (int) accuracyInFeet);
            } else {
                final float accuracyInYards = accuracyInFeet / YARDS_TO_FEET;
                return LocaleHelper.formatQuantity(context, R.plurals.yard, (int) accuracyInYards);
            }
        } else {
            return LocaleHelper.formatQuantity(context, R.plurals.meter, (int) accuracyInMeters);
        }
    }

    /**
     * For example, 10 m/s is 36 km/h. Under an imperial locale that is 36 × 0.621371 ≈ 22.37,
     * shown as 22 mph.
     */
    public static String formatSpeed(final Context context, final float speedInMps) {
        final float speedInKph = speedInMps * METERS_PER_SECOND_TO_KM_PER_HOUR;
        if (LocaleHelper.isImperial()) {
            final float speedInMph = speedInKph * KM_TO_MILES;
            return LocaleHelper.formatQuantity(context, R.plurals.mph, (int) speedInMph);
        } else {
            return LocaleHelper.formatQuantity(context, R.plurals.kmph, (int) speedInKph);
        }
    }

    /**
     * Location.distanceBetween fills index 0 with the distance in metres, 1 with the initial
     * bearing and 2 with the final bearing.
     */
    public static float[] computeDistanceAndBearing(final double lat1, final double lon1, final double lat2, final double lon2) {
        final float[] ret = new float[3];
        Location.distanceBetween(lat1, lon1, lat2, lon2, ret);
        return ret;
    }
}

/*
 * Declares the location API: one-shot reads as Single or Maybe, synchronous getters for callers
 * outside Rx, update streams as Observable, and address and geolocation-key lookups for a
 * Location.
 */
package com.renrorel.drive.modules.location;

import android.location.Location;

import com.renrorel.drive.modules.eld.data.GnisAddress;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Set;

/**
 * The location model provides continuous local data updates for location based data.
 */
public interface LocationModel {

    Single<Location> getLocation();

    Single<Long> getGpsTime();

    /**
     * Maybe form of the last known fix, for callers that must handle having none without a null
     * check.
     */
    Maybe<Location> getLastKnownLocationMaybe();

    Location getLastKnownLocation();

    Set<String> getEnabledProviders();

    Observable<Location> getLocationUpdates(long minTime, float minDistance, boolean highAccuracy);

    /**
     * Adds a sharedLocationProvider flag to the three-argument overload above.
     */
    Observable<Location> getLocationUpdates(long minTime, float minDistance, boolean highAccuracy, boolean sharedLocationProvider);

    Observable<Long> getGpsTimeUpdates(long minTime, float minDistance, boolean highAccuracy);

    String getGeolocationKey(Location location);

    Single<String> getAddressSingle(Location location);

    String getAddress(Location location);

    Single<String> getGnisAddressText(Location location);

    Single<GnisAddress> getGnisAddress(Location location);

    /**
     * Also takes a geolocation key string, such as one produced by getGeolocationKey.
     */
    Single<GnisAddress> getGnisAddress(Location location, String geolocationKey);

}

/*
 * Serves device location for the app. Last known fixes are resolved through the current account
 * and its primary vehicle; streams and single fixes come from the platform LocationManager; street
 * addresses come from the platform Geocoder; and nearest-city descriptions come from a cities
 * database. Single fixes from getLocation are kept in lastLocation and reused as the first
 * emission of location streams while they are under two minutes old. Locations are bucketed on a
 * grid of about 0.007 degrees, and each bucket's key indexes a ten-entry LRU cache of nearest-city
 * results, so nearby queries skip the database.
 */
package com.renrorel.drive.android.modules.location;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.LocationChangedListener;
import com.renrorel.drive.lib.helper.RxLocation;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.CityLocation;
import com.renrorel.drive.modules.eld.data.GnisAddress;
import com.renrorel.drive.modules.location.LocationModel;
import com.norlebex.drive.R;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.lib.helpers.LocationHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationModelImpl implements LocationModel {
    private static final Logger log = LoggerFactory.getLogger(LocationModelImpl.class);
    private final Application application;
    private final LocationManager locationManager;
    private final Criteria criteria;
    private final Criteria criteriaLow;
    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;
    private final DatabaseFactory databaseFactory;
    /**
     * Latest fix delivered to getLocation. It is volatile so that a value written from that
     * listener is seen by the stream readers in getLocationUpdates.
     */
    private volatile Location lastLocation;

    /**
     * Stored fixes younger than this many whole minutes are served as the first item of a location
     * stream instead of asking a provider.
     */
    public final static double LAST_LOCATION_MAX_AGE_MINUTES = 2;
    // grid size in degrees used to group nearby locations
    private static final double LOCATION_DEGREE_SAME_BUFFER = 0.007;

    /**
     * Holds the ten most recently used nearest-city results, keyed by the grid cell string from
     * getGeolocationKey.
     */
    private LruCache<String, GnisAddress> cachedGnisAddress = new LruCache<>(10);

    public LocationModelImpl(Application application,
                             AccountModel accountModel,
                             AssignmentModel assignmentModel,
                             DatabaseFactory databaseFactory) {
        this.application = application;
        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
        this.databaseFactory = databaseFactory;
        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setBearingRequired(true);

        criteriaLow = new Criteria();
        criteriaLow.setAccuracy(Criteria.ACCURACY_FINE);
        criteriaLow.setSpeedRequired(true);
        criteriaLow.setBearingRequired(true);
    }

    private static double getAgeMinutes(Location location) {
        long now = new Date().getTime();
        long then = location.getTime();
        // The long division truncates to whole minutes before widening to double: 119 s gives 1
        // and 150 s gives 2, so the comparison with 2 accepts only fixes under 120 seconds old.
        return (now - then) / 60000;
    }

    @Override
    public Maybe<Location> getLastKnownLocationMaybe() {
        Location location = getLastKnownLocation();
        if (location == null) {
            return Maybe.empty();
        }
        return Maybe.just(location);
    }

    @Override
    public Location getLastKnownLocation() {
        // With a signed-in account, the lookup is scoped to that account's assigned primary
        // vehicle; without one, both are passed as null.
        Core360Account account = accountModel.getCurrentAccountLegacy();
        if (account != null) {
            com.norlebex.drive.lib.Assignment assignment = assignmentModel.getAssignment(account);
            return LocationHelper.getLastKnownLocation(application, account, assignment.primaryVehicleId);
        } else {
            return LocationHelper.getLastKnownLocation(application, null, null);
        }
    }


    @Override
    public Observable<Long> getGpsTimeUpdates(long minTime, float minDistance, boolean returnFirst) {
        // Streams the fix timestamp of each GPS provider update, requested with the given minimum
        // interval and distance.
        return RxLocation.create(locationManager,
                (manager, listener) -> manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener)
        ).map(Location::getTime);
    }

    @Override
    public Observable<Location> getLocationUpdates(long minTime, float minDistance, boolean returnFirst) {
        return getLocationUpdates(minTime, minDistance, returnFirst, true);
    }

    @Override
    public Observable<Location> getLocationUpdates(long minTime, float minDistance, boolean returnFirst, boolean highAccuracy) {
        // Chooses which Criteria object picks the provider, both for the initial reader and for
        // the update request.
        Criteria queryCriteria = highAccuracy ? criteria : criteriaLow;
        // Supplies the initial location: a recent cached fix, otherwise the provider's last known one
        Function<LocationManager, Location> reader = locationManager -> {
            if (!returnFirst) {
                return null;
            }
            final Location previous = lastLocation;
            // A fix that getLocation stored less than two minutes ago wins over asking any
            // provider.
            if (previous != null && getAgeMinutes(previous) < LAST_LOCATION_MAX_AGE_MINUTES) {
                return previous;
            }
            // With enabledOnly set to true, getBestProvider picks only among the currently enabled
            // providers that match the criteria.
            String provider = locationManager.getBestProvider(queryCriteria, true);
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                return lastKnown;
            }
            return null;
        };
        // Updates are requested through the criteria and delivered on the main Looper, whatever
        // thread subscribes.
        return RxLocation.create(locationManager,
                reader,
                (manager, listener) -> manager.requestLocationUpdates(minTime, minDistance, queryCriteria, listener, Looper.getMainLooper())
        );
    }

    @Override
    public Single<Long> getGpsTime() {
        return Single.create(s -> {
            LocationChangedListener listener = new LocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    s.onSuccess(location.getTime());
                }
            };
            // One GPS fix is requested and its time is emitted as the single value; the listener
            // is called on the main Looper.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper());
        });
    }

    @Override
    public Single<Location> getLocation() {
        return Single.create(s -> {
            LocationChangedListener listener = new LocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    log.trace("single location: {}", location);
                    // Storing the fix here is what lets getLocationUpdates reuse it as a starting
                    // value.
                    lastLocation = location;
                    s.onSuccess(location);
                }
            };
            // Uses the high-accuracy criteria and delivers through the subscribing thread's
            // Looper, so subscription must happen on a thread that has one.
            locationManager.requestSingleUpdate(criteria, listener, Looper.myLooper());
        });
    }

    @Override
    public Single<String> getAddressSingle(Location location) {
        // The lookup is deferred until subscription, so the blocking Geocoder call runs on
        // whatever scheduler the caller subscribes on.
        return Single.fromCallable(() -> getAddress(location));
    }

    @Override
    public String getAddress(Location location) {
        if (location == null) {
            // A null location yields the localized unknown text without touching the Geocoder.
            return application.getString(R.string.unknown);
        }

        Geocoder geocoder;
        String address = "";
        geocoder = new Geocoder(application.getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses;
            // Asks for at most one match for the coordinates.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            // A null or empty result list leaves the empty string as the answer, not the unknown
            // text.
            if (!CollectionHelper.nullOrEmpty(addresses)) {
                log.trace("getAddress {}", addresses.get(0).toString());

                Address address1 = addresses.get(0);

                String addressLine;
                // getMaxAddressLineIndex is inclusive, hence the <=; it is -1 when the address has
                // no lines, which skips the loop. For example, lines "1 Main St" and "Springfield"
                // join as "1 Main St, Springfield".
                for (int i = 0, l = address1.getMaxAddressLineIndex(); i <= l; i++) {
                    addressLine = address1.getAddressLine(i);
                    if (addressLine != null) {
                        if (i == 0) {
                            address = addressLine;
                        } else {
                            address = address + ", " + addressLine;
                        }
                    }
                }
            }

            return address;
        } catch (IOException ex) {
            log.error("getAddress failed ", ex);
        }

        return application.getString(R.string.unknown);
    }

    @Override
    public Set<String> getEnabledProviders() {
        return new HashSet<>(locationManager.getProviders(true));
    }

    /**
     * Compares plain degree offsets with both sides squared to avoid a square root. For example,
     * offsets of 0.003 and 0.004 give 0.000025, which equals the square of a 0.005 threshold, so
     * the result is true.
     */
    private boolean compareCoordinateDistance(double lat1, double lng1, double lat2, double lng2, double distanceThreshold) {
        // For performance, we use the distance squared, so we here square
        // the distance threshold.
        double distanceThreshold2 = Math.pow(distanceThreshold, 2);
        double distance2 = Math.pow(lat1 - lat2, 2) + Math.pow(lng1 - lng2, 2);
        return distance2 <= distanceThreshold2;
    }

    @Override
    public String getGeolocationKey(Location location) {
        // Rounds each coordinate to the nearest multiple of 0.007 degrees. For example, latitude
        // 40.0 gives 5714.29, rounded to 5714, and longitude -74.0 gives -10571.43, rounded to
        // -10571, so the key is "5714:-10571".
        long latitudeCaptureValue = Math.round(location.getLatitude() / LOCATION_DEGREE_SAME_BUFFER);
        long longitudeCaptureValue = Math.round(location.getLongitude() / LOCATION_DEGREE_SAME_BUFFER);
        return latitudeCaptureValue + ":" + longitudeCaptureValue;
    }

    @Override
    public Single<String> getGnisAddressText(Location location) {
        return getGnisAddress(location).map(GnisAddress::getAddress);
    }

    @Override
    public Single<GnisAddress> getGnisAddress(Location location) {
        // A null country code means no country filter is applied to the city search.
        return getGnisAddress(location, null);
    }

    @Override
    public Single<GnisAddress> getGnisAddress(Location location, String countryCode) {
        String key = getGeolocationKey(location);
        GnisAddress address = cachedGnisAddress.get(key);
        // A cached entry counts only when its address text is non-empty; anything else falls
        // through to the database query.
        if (address != null && !TextUtils.isEmpty(address.getAddress())) {
            return Single.just(address);
        }
        return databaseFactory.using("cities.db",
                c -> {
                    // Locale.US keeps a period as the decimal mark in %f whatever the device
                    // locale, so latitude 40.5 becomes "((LATITUDE) - (40.500000))".
                    String longitudeBufferExpression = String.format(Locale.US, "((%1$s) - (%2$f))", "LONGITUDE", location.getLongitude());
                    return c.findRaw(CityLocation.class,
                            (countryCode != null && countryCode.length() > 0) ? String.format("COUNTRY_CODE = '%S' COLLATE NOCASE", countryCode.replace("'", "''")) : null,
                            String.format("(%1$s) * (%1$s) + (%2$s) * (%2$s)",
                            String.format(Locale.US, "((%1$s) - (%2$f))", "LATITUDE", location.getLatitude()),
                            longitudeBufferExpression)
                    );
                }
        ).take(5).map(c -> {
            // Only the first five cities emitted are measured. Element 0 divided by 1000 becomes
            // the distance that distanceKmToString later formats as kilometres, and element 1 is
            // the bearing.
            float distanceAndBearing[] = LocationHelper.computeDistanceAndBearing(
                    c.getLatitude() /* city location */,
                    c.getLongitude() /* city location */,
                    location.getLatitude() /* given location */,
                    location.getLongitude() /* given location */);
            return new GnisAddress(distanceAndBearing[0] / 1000.0f,
                    distanceAndBearing[1], c.getName(),
                    location.getLatitude() /* given location */,
                    location.getLongitude() /* given location */);
        }).toSortedList(
                (lhs, rhs) -> Double.compare(lhs.getDistance(), rhs.getDistance())
        ).map(list -> {
            if (list.size() == 0) {
                // With no city rows, an empty GnisAddress is returned and nothing is cached.
                return new GnisAddress();
            }

            GnisAddress a = list.get(0);
            a.setCountryCode(countryCode);
            // Builds the display text from the formatted distance, the direction and the city name
            // using the distance_bearing_format resource.
            a.setAddress(application.getString(com.renrorel.drive.R.string.distance_bearing_format,
                    DistanceHelper.distanceKmToString(application, a.getDistance(), false),
                    a.getDirection().toString(),
                    a.getCityName()));
            // Cached under the grid key, so any later location in the same cell gets this result,
            // with the distance and bearing computed for this first point.
            cachedGnisAddress.put(key, a);
            return a;
        });
    }
}

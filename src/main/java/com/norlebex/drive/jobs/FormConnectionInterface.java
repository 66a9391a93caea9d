/*
 * Sends device state to the form page: network connectivity, the telematics configured and
 * connected flags for the primary vehicle, and a polled location with a geocoded address; it also
 * fetches vehicle and user state fields on request. The page registers a JavaScript function name
 * per topic, and updates go out through callResponse, which passes the shared Handler and WebView
 * to FormInterfaceHelper. onCreate registers broadcast receivers, the telematics observer and a
 * single-thread location poll, and onDestroy removes them. Cached values are re-sent only when
 * they change. A newly registered listener is answered at once for telematics, and for network and
 * location only once a value exists.
 */
package com.norlebex.drive.jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.jobs.datasync.VehicleStateFieldsRestClient;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.TelematicDataObserver;
import com.norlebex.drive.lib.helpers.LocationHelper;
import com.norlebex.drive.lib.helpers.NetworkHelper;
import com.norlebex.drive.lib.helpers.ObjectHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.http.GenericCallback;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection Interface
 */
public class FormConnectionInterface {
    /**
     * This is the delay between the end of one location check and the start of the next.
     */
    public final static int LOCATION_FREQUENCY_SECONDS = 60;
    @NonNull
    private static final Logger log = LoggerFactory.getLogger(FormConnectionInterface.class);

    @NonNull
    private final Context context;

    @NonNull
    private final Handler handler;

    @NonNull
    private final WebView webView;

    @NonNull
    private final Core360Account account;
    /**
     * Replaced when an assignment-changed broadcast for this account names a different primary
     * vehicle.
     */
    @Nullable
    private String primaryVehicleId;

    /**
     * JavaScript function names registered by the page; each is null until its register method is
     * called.
     */
    @Nullable
    private String telematicConfigurationListenerFunction;
    @Nullable
    private String telematicConnectionListenerFunction;
    @Nullable
    private String networkListenerFunction;
    @Nullable
    private String locationListenerFunction;

    /**
     * These start false, so the first read in registerTelematicConnectionObserver notifies only
     * when a signal reads true.
     */
    private boolean isTelematicsConnected = false;
    private boolean isTelematicsConfigured = false;
    /**
     * Boxed so that null means no connectivity broadcast has arrived yet; registerNetworkListener
     * then waits instead of reporting false.
     */
    @Nullable
    private Boolean isNetworkConnected;

    private final AssignmentModel assignmentModel;
    private final AccountModel accountModel;

    @Nullable
    private TelematicDataObserver telematicDataObserver;
    /**
     * retrieveLocation writes location and address on the executor thread, and
     * callLocationListener reads them.
     */
    private Location location;
    private String address;
    private Geocoder geocoder;

    /**
     * A single thread, so location checks and their blocking geocoder lookups never overlap and
     * stay off the UI thread.
     */
    private final ScheduledExecutorService locationExecutor = Executors.newSingleThreadScheduledExecutor();
    @Nullable
    private ScheduledFuture<?> locationSchedule;

    public FormConnectionInterface(@NonNull Context context, @NonNull Core360Account account, @Nullable String primaryVehicleId, @NonNull Handler handler, @NonNull WebView webView) {
        this.context = context;
        this.account = account;
        this.primaryVehicleId = primaryVehicleId;
        this.handler = handler;
        this.webView = webView;
        this.assignmentModel = LegacyApplication.getAppComponent(context).assignmentModel();
        this.accountModel = LegacyApplication.getAppComponent(context).accountModel();
    }

    /**
     * The geocoder is created before scheduling because the first location run starts immediately
     * (initial delay 0) and retrieveAddress uses it.
     */
    public void onCreate() {
        context.registerReceiver(networkConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // On Android 13 and later the receiver is registered as not exported, so other apps cannot
        // deliver this broadcast to it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(assignmentChangedBroadcastReceiver, new IntentFilter("com.renrorel.drive.ASSIGNMENT_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(assignmentChangedBroadcastReceiver, new IntentFilter("com.renrorel.drive.ASSIGNMENT_CHANGED"));
        }

        registerTelematicConnectionObserver();

        this.geocoder = new Geocoder(context, Locale.getDefault());
        Runnable locationRunnable = () -> {
            log.trace("locationRunnable called");
            retrieveLocation();
        };
        locationSchedule = locationExecutor.scheduleWithFixedDelay(locationRunnable, 0, LOCATION_FREQUENCY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Reverses onCreate; unregisterReceiver throws if onCreate was never called.
     */
    public void onDestroy() {
        context.unregisterReceiver(assignmentChangedBroadcastReceiver);
        context.unregisterReceiver(networkConnectionReceiver);

        if (telematicDataObserver != null) {
            TelematicDataHelper.unregisterObserverToTelematicData(context, telematicDataObserver);
            telematicDataObserver = null;
        }

        if (locationSchedule != null) {
            // cancel(false) lets a check that is already running finish; shutdown then stops
            // further runs without waiting.
            locationSchedule.cancel(false);
        }
        locationExecutor.shutdown();
    }

    private final BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity is checked again on every broadcast; setIsNetworkConnected ignores
            // repeated values.
            boolean isConnected = NetworkHelper.isNetworkAvailable(context);
            setIsNetworkConnected(isConnected);
        }
    };

    private BroadcastReceiver assignmentChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on broadcasts for this form's account, and only when the primary vehicle
            // changes. The old observer is removed before registerTelematicConnectionObserver
            // re-reads the flags for the new vehicle and subscribes again; if the new id is null,
            // no observer is added.
            if (ObjectHelper.isEquals(accountModel.getAccountLegacy(intent), account)) {
                Assignment bundledAssignment = assignmentModel.getAssignmentFromBundle(account, intent.getBundleExtra("targetAssignment"));
                if (StringHelper.equals(primaryVehicleId, bundledAssignment.primaryVehicleId)) return;
                primaryVehicleId = bundledAssignment.primaryVehicleId;

                if (telematicDataObserver != null) {
                    TelematicDataHelper.unregisterObserverToTelematicData(context, telematicDataObserver);
                    telematicDataObserver = null;
                }

                registerTelematicConnectionObserver();
            }
        }
    };

    /**
     * Network
     */

    @JavascriptInterface
    public synchronized void registerNetworkListener(String functionName) {
        // Stores the callback and sends the current state at once if connectivity is already
        // known; otherwise the first broadcast sends it.
        log.info("registerNetworkListener " + functionName);
        networkListenerFunction = functionName;

        if (isNetworkConnected != null) {
            callNetworkListener();
        }
    }

    private void setIsNetworkConnected(boolean isConnected) {
        // Notifies on the first value and on each change, e.g. true, true, false sends true and
        // then false.
        if (this.isNetworkConnected == null || isConnected != this.isNetworkConnected) {
            this.isNetworkConnected = isConnected;
            callNetworkListener();
        }
    }

    private synchronized void callNetworkListener() {
        this.callResponse(
                networkListenerFunction,
                null,
                isNetworkConnected);
    }


    /**
     * Location and Telematics State
     */

    @JavascriptInterface
    public synchronized void registerLocationListener(String functionName) {
        log.info("registerLocationListener " + functionName);
        // Replays the last location right away when one has already been found.
        locationListenerFunction = functionName;

        if (location != null) {
            callLocationListener();
        }
    }

    /**
     * Sends {"position":{"latitude":..,"longitude":..},"address":".."}, leaving out address when
     * geocoding found none. A JSONException goes to the callback as the error, with no parameters.
     */
    private synchronized void callLocationListener() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());

            JSONObject result = new JSONObject();
            result.put("position", jsonObject);
            if (address != null) {
                result.put("address", address);
            }

            this.callResponse(locationListenerFunction, null, result);
        } catch (JSONException e) {
            // The cast makes null the whole varargs array rather than a single null argument.
            this.callResponse(locationListenerFunction, e, (Object[]) null);
            log.error(String.format("Error calling callLocationListener '%s'", locationListenerFunction), e);

        }
    }

    @JavascriptInterface
    public synchronized void registerTelematicConnectionListener(String functionName) {
        log.info("registerTelematicConnectionListener " + functionName);
        telematicConnectionListenerFunction = functionName;

        // Telematics listeners get the cached flag immediately, so before any signal arrives the
        // page sees false.
        callTelematicConnectionListener();
    }

    @JavascriptInterface
    public synchronized void registerTelematicConfigurationListener(String functionName) {
        log.info("registerTelematicConfigurationListener " + functionName);
        telematicConfigurationListenerFunction = functionName;

        callTelematicConfigurationListener();
    }

    private synchronized void callTelematicConfigurationListener() {

        this.callResponse(
                telematicConfigurationListenerFunction,
                null,
                isTelematicsConfigured);
    }

    private synchronized void callTelematicConnectionListener() {

        this.callResponse(
                telematicConnectionListenerFunction,
                null,
                isTelematicsConnected);
    }

    private void registerTelematicConnectionObserver() {
        // Reads the current flags for primaryVehicleId, which may be null, and notifies only if
        // they changed; it subscribes to both signals only when a vehicle is known.
        this.setIsTelematicsConfigured(this.getIsTelematicsConfigured());
        this.setIsTelematicsConnected(this.getIsTelematicsConnected());

        if (primaryVehicleId != null) {
            telematicDataObserver = getTelematicDataObserver();
            TelematicDataHelper.registerObserverToTelematicData(context, account, primaryVehicleId,
                    new String[]{"IsTelematicsConnected", "IsTelematicsConfigured"},
                    telematicDataObserver);
        }
    }

    @NonNull
    private TelematicDataObserver getTelematicDataObserver() {
        return new TelematicDataObserver(context) {
            @Override
            protected void onTelematicDataChanged(String signalName, @NonNull TelematicData data) {
                switch (signalName) {
                    case "IsTelematicsConfigured":
                        // A signal without a boolean value counts as false; other signal names are
                        // ignored.
                        setIsTelematicsConfigured(data.getBoolean().orElse(false));
                        break;
                    case "IsTelematicsConnected":
                        setIsTelematicsConnected(data.getBoolean().orElse(false));
                        break;
                }
            }
        };
    }

    private boolean getIsTelematicsConfigured() {
        TelematicData telematicData = TelematicDataHelper.getTelematicData(context, account, primaryVehicleId, "IsTelematicsConfigured");
        // Missing data or a missing boolean both read as false.
        Boolean isTelematicsConfigured = telematicData != null ? telematicData.getBoolean().orElse(null) : null;

        return (isTelematicsConfigured != null) && isTelematicsConfigured;
    }

    private boolean getIsTelematicsConnected() {
        TelematicData telematicData = TelematicDataHelper.getTelematicData(context, account, primaryVehicleId, "IsTelematicsConnected");
        Boolean isTelematicsConnected = telematicData != null ? telematicData.getBoolean().orElse(null) : null;

        return (isTelematicsConnected != null) && isTelematicsConnected;
    }

    private void setIsTelematicsConnected(boolean isTelematicsConnected) {
        // Only changes reach the page, and the new value is cached before the listener is called.
        if (isTelematicsConnected != this.isTelematicsConnected) {
            this.isTelematicsConnected = isTelematicsConnected;
            this.callTelematicConnectionListener();
        }
    }

    private void setIsTelematicsConfigured(boolean isTelematicsConfigured) {
        if (isTelematicsConfigured != this.isTelematicsConfigured) {
            this.isTelematicsConfigured = isTelematicsConfigured;
            this.callTelematicConfigurationListener();
        }
    }

    /**
     * Vehicle State Fields
     */

    @JavascriptInterface
    public synchronized void getVehicleStateFields(String[] stateFields, final String function) throws JSONException {
        log.info("getVehicleState(" + stateFields + ") " + function);

        // The requested fields are fetched through the REST client. On success the JSONArray goes
        // to function; on failure the exception and the returned data go to it instead.
        VehicleStateFieldsRestClient vehicleStateFieldsRestClient = new VehicleStateFieldsRestClient(this.context, this.account);

        vehicleStateFieldsRestClient.getForVehicles(stateFields, new GenericCallback<JSONArray>() {

            @Override
            public void onSuccess(int responseCode, JSONArray data) {
                callResponse(function, null, data);
            }

            @Override
            public void onFailure(Request request, JSONArray data, Exception e) {
                callResponse(function, e, data);
            }
        });
    }

    /**
     * User State Fields
     */

    @JavascriptInterface
    public synchronized void getUserStateFields(String[] stateFields, final String function) throws JSONException {
        log.info("getUserState(" + stateFields + ") " + function);

        // Mirrors getVehicleStateFields, but uses UserStateFieldsRestClient and getForUsers.
        UserStateFieldsRestClient userStateFieldsRestClient = new UserStateFieldsRestClient(this.context, this.account);

        userStateFieldsRestClient.getForUsers(stateFields, new GenericCallback<JSONArray>() {

            @Override
            public void onSuccess(int responseCode, JSONArray data) {
                callResponse(function, null, data);
            }

            @Override
            public void onFailure(Request request, JSONArray data, Exception e) {
                callResponse(function, e, data);
            }
        });
    }

    /**
     * Helpers
     */

    private synchronized void callResponse(String callbackFunction, @Nullable Exception e, @Nullable Object... parameters) {
        // Every page notification in this class goes through here with the shared Handler and
        // WebView, and is synchronized on this instance.
        FormInterfaceHelper.callResponse(handler, webView, callbackFunction, e, parameters);
    }


    private void retrieveLocation() {
        // Runs on the location executor. A geocode and a push happen only on the first fix or when
        // location.equals reports a new one; with no location available, the cached one stays.
        Location newLocation = LocationHelper.getLastKnownLocation(this.context, this.account, this.primaryVehicleId);

        if (newLocation != null) {
            if (location == null || !location.equals(newLocation)) {
                location = newLocation;
                address = retrieveAddress(location);
                callLocationListener();
            }
        } else {
            log.info("location not available");
        }
    }

    private String retrieveAddress(Location location) {
        String errorMessage;
        List<Address> addresses = null;

        // Returns the first match's lines, or null when no geocoder service exists, the lookup
        // throws, or nothing matches; a null address is left out of the listener payload.
        if (!Geocoder.isPresent()) {
            errorMessage = "Geocoder has not been implemented on this device";
            log.warn(errorMessage);
            return null;
        }

        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            errorMessage = "Error retrieving address " + e.getMessage();
            log.error(errorMessage);
            return null;
        }

        if (addresses != null && addresses.size() != 0) {
            return getAddressLines(addresses.get(0));
        } else {
            return null;
        }
    }

    private String getAddressLines(Address address) {
        List<String> addressFragments = new ArrayList<>();

        // getMaxAddressLineIndex() is the last valid index, -1 when there are no lines
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addressFragments.add(address.getAddressLine(i));
        }

        // Joins the lines with newlines, e.g. two lines give "line0\nline1".
        return TextUtils.join("\n", addressFragments);
    }

}

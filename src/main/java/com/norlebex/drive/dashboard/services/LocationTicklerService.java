/*
 * Keeps the location manager sending updates while at least one driver is signed in on the current
 * account, and picks update settings by whether external power is connected. A dynamically
 * registered receiver sends battery, account/user and power-usage broadcasts into
 * currentUsersChanged, resetWatcher or a direct restart. Each restart path removes the listener's
 * registration before requesting updates again. Fixes are only written to the trace log. If
 * registering fails, a GPS warning card is shown through the card model.
 */
package com.norlebex.drive.dashboard.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.DriverModel;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationTicklerService extends Service implements LocationListener {
    /**
     * Minimum time in milliseconds between updates while plugged in (2 seconds), used with a 10
     * metre minimum distance.
     */
    public static final int UPDATE_TIME_POWER_CONNECTED = 2000;
    /**
     * Minimum time in milliseconds between updates on battery (one minute), used with a 100 metre
     * minimum distance.
     */
    public static final int UPDATE_TIME_NO_POWER_CONNECTED = 60000;
    public static final String ACTION_INCREASE_POWER_USAGE = "android.intent.action.ELD_INCREASE_POWER_USAGE";
    private static final Logger log = LoggerFactory.getLogger(LocationTicklerService.class);

    private AccountModel accountModel;
    private DriverModel driverModel;

    protected LocationManager locationManager;
    /**
     * Signed-in state from the last call to currentUsersChanged. It starts false, so the first
     * call with any driver signed in starts watching.
     */
    protected boolean wasAnyoneSignedIn;
    /**
     * Static, so it is shared by all instances and kept across service restarts in the same
     * process. It starts false, so updates begin in power-saving mode until a battery broadcast
     * reports power.
     */
    protected static boolean isPowerConnected;

    // Receiver for battery, power usage and account/user changes.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;

            switch(intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    // EXTRA_PLUGGED is 0 on battery and non-zero for any power source, so any
                    // charger counts as connected. The watcher is reset only when the value flips,
                    // so other battery-changed broadcasts with the same plug state cause no
                    // restart.
                    boolean newSetting = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
                    if (isPowerConnected != newSetting) {
                        log.info("Power " + (newSetting ? "PLUGGED IN" : "UNPLUGGED"));
                        isPowerConnected = newSetting;
                        resetWatcher();
                    }
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    break;
                // Forces full-accuracy updates whatever the power state, without changing
                // isPowerConnected. The next plug or unplug therefore goes back to the power-based
                // mode through resetWatcher.
                case ACTION_INCREASE_POWER_USAGE:
                    log.info("Disable PowerSaving");
                    stopWatchingLocations();
                    startWatchingLocations(false);
                    break;
                default:
                    // Reached for the account and user change actions registered in onCreate; the
                    // account is read from the broadcast intent.
                    currentUsersChanged(accountModel.getAccountLegacy(intent));
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // look up the models and the location manager
        accountModel = LegacyApplication.getAppComponent(getApplication()).accountModel();
        driverModel = LegacyApplication.getAppComponent(getApplication()).driverModel();
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.renrorel.drive.CURRENT_ACCOUNT_CHANGED");
        filter.addAction("com.renrorel.drive.CURRENT_USERS_CHANGED");
        filter.addAction(ACTION_INCREASE_POWER_USAGE);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // battery state to the receiver, which can then update isPowerConnected.
        registerReceiver(receiver, filter);

        // start watching locations if anyone is signed in
        currentUsersChanged(accountModel.getCurrentAccountLegacy());
    }

    @Override
    public synchronized void onDestroy() {
        // release resources
        stopWatchingLocations();
        // The receiver is unregistered after the location listener is removed and before
        // super.onDestroy, so it is not left registered on a destroyed service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Respond to changes in signed in drivers for this device. */
    protected synchronized void currentUsersChanged(Core360Account account) {
        // check if anyone is signed in
        List<String> userIds = driverModel.getDriverIds(account);
        // A null list and an empty list both count as nobody signed in.
        boolean anyoneSignedIn = ((userIds!=null) && (userIds.size() > 0));

        // XOR is true only when the signed-in state changed: false to true starts watching, and
        // true to false stops it. An unchanged state leaves the current registration alone, so
        // repeated user broadcasts do not re-register.
        if (wasAnyoneSignedIn ^ anyoneSignedIn) {
            // anyone signed in flag changed, start or stop tracking locations
            if (anyoneSignedIn)
                startWatchingLocations(!isPowerConnected);
            else
                stopWatchingLocations();

            wasAnyoneSignedIn = anyoneSignedIn;
        }
    }

    /**
     * Re-registers with settings for the current power state, but only while tracking is active.
     * With nobody signed in, a power change does nothing.
     */
    protected synchronized void resetWatcher() {
        // check if anyone is signed in
        if(wasAnyoneSignedIn) {
            stopWatchingLocations();
            startWatchingLocations(!isPowerConnected);
        }
    }

    /** Register ourselves with the location manager so we can listen for location messages. */
    protected void startWatchingLocations(boolean powerSaving) {
        log.info("startWatchingLocations( PowerSaving:" +(powerSaving?"ON":"OFF")+" )");
        try {
            Criteria fineCriteria = createCriteria(powerSaving);

            // Example: when plugged in, powerSaving is false and updates come at most every 2000
            // ms and 10 m; on battery, every 60000 ms and 100 m. Callbacks arrive on the calling
            // thread's looper, which is the main thread for the receiver and onCreate.
            if(!powerSaving) {
                locationManager.requestLocationUpdates(UPDATE_TIME_POWER_CONNECTED, 10.0f, fineCriteria, this, Looper.myLooper());
            } else {
                locationManager.requestLocationUpdates(UPDATE_TIME_NO_POWER_CONNECTED, 100.0f, fineCriteria, this, Looper.myLooper());
            }

        } catch (Exception e) {
            // Any exception, such as a SecurityException when location permission is missing,
            // shows the GPS warning card and logs the message instead of being rethrown.
            displayGpsWarningCard(this);
            log.error(e.getMessage());
        }
    }

    /**
     * The non-saving branch asks for fine, high-power fixes with high speed and bearing accuracy
     * and requires both values. Both branches allow cost and never require altitude.
     */
    private Criteria createCriteria(boolean powerSavings) {
        Criteria criteria = new Criteria();
        if(!powerSavings) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);

            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);

            criteria.setCostAllowed(true);
            criteria.setAltitudeRequired(false);
            criteria.setSpeedRequired(true);
            criteria.setBearingRequired(true);
        } else {
            // Power saving: medium accuracy at low power, no speed or bearing required.
            criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            criteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);

            criteria.setCostAllowed(true);
            criteria.setAltitudeRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setBearingRequired(false);
        }
        return criteria;
    }

    /** Un-register ourselves with the location manager from listen for location messages. */
    protected void stopWatchingLocations() {
        log.info("stopWatchingLocations");
        // Removes every request made with this listener. Calling it before startWatchingLocations
        // therefore leaves one active request with the new settings.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        log.trace(""+location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String statusName;
        // Turns the provider status constant into its name for the log; an unknown value is logged
        // as its number.
        switch (status) {
            case LocationProvider.AVAILABLE :
                statusName = "AVAILABLE";
                break;
            case LocationProvider.OUT_OF_SERVICE :
                statusName = "OUT_OF_SERVICE";
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE :
                statusName = "TEMPORARILY_UNAVAILABLE";
                break;
            default :
                statusName = Integer.toString(status);
        }
        log.info(provider + " status " + statusName + ", " + extras);
    }

    @Override
    public void onProviderEnabled(final String provider) {
        log.info(provider + " enabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        log.info(provider + " disabled");
    }


    /**
     * Shows a card under the dashboard package name and id 934201. Its priority of 1001 is above
     * the 1000 given to maximum-priority notification cards, and clicking the card removes it. The
     * method is static, so any context can call it.
     */
    public static void displayGpsWarningCard(Context context){
        PendingIntentCard card = new PendingIntentCard(context, "com.norlebex.drive.dashboard", 934201);
        Resources rs = context.getResources();

        card.when = new Date().getTime();
        card.source = "System";
        card.priority = 1001;
        card.title = rs.getString(R.string.card_gps_title);
        card.subtitle = rs.getString(R.string.card_gps_subtitle);
        card.text = rs.getString(R.string.card_gps_text);
        card.color = 0xffffbb33;
        card.clickAction = PendingIntentCard.createRemoveCardAction(context, card);

        LegacyApplication.getAppComponent(context).cardModel().displayCard(card);
    }

}

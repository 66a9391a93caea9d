/*
 * initialize seeds each state stream with a fresh read and then registers the receiver. A second
 * call does nothing until dispose has unregistered the receiver and cancelled the network-loss
 * timer. Battery, airplane, location and system-event changes arrive through the setter methods;
 * network changes drive a timer that reports long outages. The synchronized methods share the okay
 * flag, the timer and the long-loss flag.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.renrorel.drive.modules.system.BatteryInfo;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.DeviceMonitorDriver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device state as streams. SystemReceiver (manifest) pushes the broadcasts in through the
 * DeviceMonitorDriver side; screen on/off and connectivity, which the system only delivers to
 * registered receivers, are registered here on initialize. The state streams start with the
 * current state and emit changes only.
 */
public class DeviceMonitorImpl implements DeviceMonitor, DeviceMonitorDriver {
    private static final Logger log = LoggerFactory.getLogger(DeviceMonitorImpl.class);

    private final Application application;

    /**
     * Behavior subjects hand the latest state to each new subscriber; the two publish subjects
     * below deliver only later events.
     */
    private final Subject<Boolean> airplane = BehaviorSubject.<Boolean>create().toSerialized();
    private final Subject<Boolean> screen = BehaviorSubject.<Boolean>create().toSerialized();
    private final Subject<BatteryInfo> battery = BehaviorSubject.<BatteryInfo>create().toSerialized();
    private final Subject<LocationMode> location = BehaviorSubject.<LocationMode>create().toSerialized();
    private final Subject<String> systemEvents = PublishSubject.<String>create().toSerialized();
    private final Subject<Boolean> networkLoss = PublishSubject.<Boolean>create().toSerialized();

    /**
     * Last battery low/okay verdict, null until one of those broadcasts arrives; it is kept across
     * calls with any other action.
     */
    private Boolean okay;
    private Disposable networkLossTimer;
    /**
     * True from the moment the loss timer fires until the network is back.
     */
    private boolean longLoss;
    private BroadcastReceiver receiver;

    public DeviceMonitorImpl(Application application) {
        this.application = application;
    }

    @Override
    public synchronized void initialize() {
        // Keeps the receiver from being registered twice.
        if (receiver != null)
            return;
        airplane.onNext(Settings.Global.getInt(application.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        PowerManager powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
        // A missing power manager counts as screen on.
        screen.onNext(powerManager == null || powerManager.isInteractive());
        // An intent without an action reads only the sticky status and leaves okay unchanged.
        setBatteryInfo(new Intent());
        location.onNext(readLocationMode());
        // Starts the loss timer at once if the device begins offline.
        setNetworkChanged();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only connectivity and the two screen actions are in the filter, so anything else
                // is a screen event, which is on only for SCREEN_ON.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                    setNetworkChanged();
                else
                    setScreenEvent(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(receiver, filter);
    }

    @Override
    public synchronized void dispose() {
        if (receiver != null) {
            application.unregisterReceiver(receiver);
            receiver = null;
        }
        if (networkLossTimer != null)
            networkLossTimer.dispose();
    }

    @Override
    public boolean isTimeAutomatic() {
        return Settings.Global.getInt(application.getContentResolver(), Settings.Global.AUTO_TIME, 0) != 0;
    }

    @Override
    public Observable<Boolean> airplaneState() {
        return airplane.distinctUntilChanged();
    }

    @Override
    public Observable<Boolean> screenOn() {
        return screen.distinctUntilChanged();
    }

    @Override
    public Observable<BatteryInfo> batteryInfo() {
        // Repeats are dropped as far as BatteryInfo's equality tells them apart.
        return battery.distinctUntilChanged();
    }

    @Override
    public Observable<String> systemEventDistinct() {
        // The same events as systemEvent, with consecutive repeats dropped.
        return systemEvents.distinctUntilChanged();
    }

    @Override
    public Observable<String> systemEvent() {
        return systemEvents;
    }

    @Override
    public Observable<LocationMode> locationMode() {
        return location.distinctUntilChanged();
    }

    /**
     * false once the network has been gone for TIME_LONG_NETWORK_LOSS, true when it comes back
     * after such a loss.
     */
    @Override
    public Observable<Boolean> longNetworkLoss() {
        return networkLoss;
    }

    @Override
    public void onLocationProvidersChanged(String systemEvent) {
        location.onNext(readLocationMode());
    }

    /**
     * Level and plug type come from the sticky battery status; BATTERY_LOW/OKAY set the okay flag
     * and POWER_DISCONNECTED marks the charger as gone.
     */
    @Override
    public synchronized void setBatteryInfo(Intent intent) {
        // A null receiver makes registerReceiver only return the sticky battery status, or null,
        // without registering anything.
        Intent status = application.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        BatteryInfo info = new BatteryInfo();
        if (status != null) {
            int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Example: level 45 on a scale of 200 gives 22.5 percent; a missing level, or a scale
            // of 0, gives -1.
            info.level = level >= 0 && scale > 0 ? level * 100f / scale : -1;
        }
        int plugged = status == null ? 0 : status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        String action = intent.getAction();
        // Order matters: POWER_DISCONNECTED wins even while the sticky status still reports a
        // plug. Other nonzero plug values, or POWER_CONNECTED before the sticky status shows
        // power, give PLUGGED.
        if (Intent.ACTION_POWER_DISCONNECTED.equals(action))
            info.plugged = BatteryInfo.PlugType.DISCONNECTED;
        else if (plugged == BatteryManager.BATTERY_PLUGGED_USB)
            info.plugged = BatteryInfo.PlugType.USB;
        else if (plugged == BatteryManager.BATTERY_PLUGGED_AC)
            info.plugged = BatteryInfo.PlugType.AC;
        else if (plugged != 0 || Intent.ACTION_POWER_CONNECTED.equals(action))
            info.plugged = BatteryInfo.PlugType.PLUGGED;
        else
            info.plugged = BatteryInfo.PlugType.NONE;
        if (Intent.ACTION_BATTERY_LOW.equals(action))
            okay = false;
        else if (Intent.ACTION_BATTERY_OKAY.equals(action))
            okay = true;
        info.okay = okay;
        battery.onNext(info);
    }

    @Override
    public void setAirplaneModeStatus(boolean isEnabled) {
        airplane.onNext(isEnabled);
    }

    @Override
    public void setScreenEvent(boolean isOn) {
        screen.onNext(isOn);
    }

    @Override
    public void setSystemEvent(String systemEvent) {
        systemEvents.onNext(systemEvent);
    }

    @Override
    public synchronized void setNetworkChanged() {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        if (connected) {
            // Reconnecting cancels a pending timer, so an outage shorter than
            // TIME_LONG_NETWORK_LOSS emits nothing.
            if (networkLossTimer != null) {
                networkLossTimer.dispose();
                networkLossTimer = null;
            }
            // true is sent only to close a long loss that was already reported.
            if (longLoss) {
                longLoss = false;
                networkLoss.onNext(true);
            }
        } else if (networkLossTimer == null && !longLoss) {
            // One timer per outage: repeated offline broadcasts do not restart it, and once it has
            // fired none starts until the network is back. It fires onLongNetworkLoss on the
            // computation scheduler after TIME_LONG_NETWORK_LOSS milliseconds.
            networkLossTimer = Observable.timer(TIME_LONG_NETWORK_LOSS, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .subscribe(t -> onLongNetworkLoss(), e -> log.error("network loss timer", e));
        }
    }

    /**
     * Synchronized with setNetworkChanged so that a reconnect and the firing timer cannot
     * interleave.
     */
    private synchronized void onLongNetworkLoss() {
        networkLossTimer = null;
        longLoss = true;
        networkLoss.onNext(false);
    }

    private LocationMode readLocationMode() {
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return LocationMode.NONE;
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Both the GPS and network providers give FULL, one of them gives LIMITED, and neither
        // gives NONE, as does a missing location service.
        return gps && network ? LocationMode.FULL : gps || network ? LocationMode.LIMITED : LocationMode.NONE;
    }
}

/*
 * Routes system broadcasts to the app's DeviceMonitorDriver, fetched from the application
 * component on each broadcast. Location mode and provider changes pass the action string, and
 * connectivity changes only flag a change. Battery and power broadcasts pass the whole intent,
 * while boot, shutdown and time-set map to fixed event names.
 */
package com.renrorel.drive.android.modules.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.modules.system.DeviceMonitorDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(SystemReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceMonitorDriver driver = DriveApplication.getAppComponent(context).deviceMonitorDriver();

        // The switch compares action strings, so a broadcast whose action is null makes it throw
        // NullPointerException.
        switch (intent.getAction()) {
            case LocationManager.MODE_CHANGED_ACTION:
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                // Both location actions share this call, and passing the action lets the driver
                // tell them apart.
                driver.onLocationProvidersChanged(intent.getAction());
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                driver.setNetworkChanged();
                break;
            case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                receiverAirplaneMode(driver, intent);
                break;
            case Intent.ACTION_POWER_CONNECTED:
            case Intent.ACTION_POWER_DISCONNECTED:
            case Intent.ACTION_BATTERY_LOW:
            case Intent.ACTION_BATTERY_OKAY:
                driver.setBatteryInfo(intent);
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                driver.setSystemEvent("boot-completed");
                break;
            case Intent.ACTION_SHUTDOWN:
                driver.setSystemEvent("shut-down");
                break;
            case Intent.ACTION_TIME_CHANGED:
                driver.setSystemEvent("time-set");
                break;
            default:
                // Any other action delivered to this receiver is reported with its raw action
                // string as the event name.
                driver.setSystemEvent(intent.getAction());
                break;
        }
    }

    private void receiverAirplaneMode(DeviceMonitorDriver driver, Intent intent) {
        // Broadcasts lacking the "state" extra are ignored rather than reported as airplane mode
        // off.
        if (intent.hasExtra("state")) {
            log.debug("Air plane state received.");
            driver.setAirplaneModeStatus(intent.getBooleanExtra("state", false));
        }
    }
}

/*
 * Static connectivity checks: whether the active network is connected, and whether airplane mode
 * is on. Airplane mode is read from the system or the global settings table, depending on API
 * level.
 */
package com.norlebex.drive.lib.helpers;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class NetworkHelper {
    private final Application application;

    public NetworkHelper(Application application) {
        this.application = application;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives false, and so does a network that exists but is not yet
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(final Context context) {
        // Before API 17 the flag is in Settings.System and from API 17 on it is in
        // Settings.Global. A missing setting reads as 0, meaning off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                                          Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                                          Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }
}

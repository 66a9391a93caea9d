/*
 * Starts HomeHelperService whenever a broadcast it is registered for arrives, and logs the action
 * at trace level. The broadcast's action and extras are not passed on to the service.
 */
package com.norlebex.drive.dashboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlebex.drive.dashboard.helpers.HomeHelperService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enable the HomeHelper service.
 */
public class EnableHomeCaptureReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(EnableHomeCaptureReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.trace("onHandleIntent {}", intent.getAction());
        Intent i = new Intent(context, HomeHelperService.class);
        context.startService(i);
    }
}

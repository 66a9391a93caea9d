/*
 * Starts JobService with a plain intent that has no action on any broadcast. This creates the
 * service if needed, which registers its observers for the current account.
 */
package com.norlebex.drive.jobs.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoStart extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(AutoStart.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("Starting");
        Intent serviceIntent = new Intent(context, JobService.class);
        context.startService(serviceIntent);
        log.info("Started");
    }
}

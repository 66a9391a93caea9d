/*
 * Starts SuggestSyncService for every broadcast it receives; the incoming intent and its extras
 * are not passed on.
 */
package com.renrorel.drive.modules.account.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrorel.drive.modules.account.datasync.SuggestSyncService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuggestSyncReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(SuggestSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        log.trace("onReceive");

        Intent serviceIntent = new Intent(context, SuggestSyncService.class);
        // startService returns at once, so the sync and linking work runs on the service thread,
        // not in onReceive.
        context.startService(serviceIntent);
    }
}

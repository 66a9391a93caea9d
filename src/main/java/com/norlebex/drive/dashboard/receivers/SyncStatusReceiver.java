package com.norlebex.drive.dashboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlebex.drive.dashboard.services.SyncStatusCardService;

/**
 * Synchronization status card manager - starts the status card service
 */
@Deprecated
public class SyncStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // start the sync status card service
        Intent i = new Intent(context, SyncStatusCardService.class);
        // Every broadcast delivered here starts the service again. Repeated starts reach the same
        // running instance.
        context.startService(i);
    }
}

/*
 * On any broadcast it receives, asks both the job provider and the form provider to sync
 * immediately; the intent is not inspected, only traced in the log.
 */
package com.norlebex.drive.jobs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlebex.drive.jobs.datasync.FormProvider;
import com.norlebex.drive.jobs.datasync.JobProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuggestSyncReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(SuggestSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.trace("onReceive");
        JobProvider.syncNow(context);
        FormProvider.syncNow(context);
    }
}

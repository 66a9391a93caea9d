/*
 * On any broadcast it receives, starts JobService with the update-job-cards action so the in-site
 * cards are redrawn; nothing in the incoming intent is read.
 */
package com.norlebex.drive.jobs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlebex.drive.jobs.services.JobService;

public final class CardServiceStartedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent update = new Intent(context, JobService.class);
        update.setAction(JobService.ACTION_UPDATE_JOB_CARDS);
        context.startService(update);
    }
}

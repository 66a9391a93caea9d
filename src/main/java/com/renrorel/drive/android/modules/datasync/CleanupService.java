/*
 * Runs a periodic cleanup. startMe registers a repeating alarm that starts this service, and
 * onCreate fills the injected fields. Each delivered intent looks up the current account, or uses
 * null when there is none, and hands it to startClean. startClean asks the tracking queue to clean
 * its log using the 12-hour window, then subscribes to the context history cleanup and logs
 * whether it succeeded or failed.
 */
package com.renrorel.drive.android.modules.datasync;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.tracking.data.TrackingQueue;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's launched periodically (every 12 hours) and triggers the tracking log
 * clean with {@link #TIME_CLEANUP}. Also call {@link
 * ContextHistoryModel#cleanupDeleted()}
 */
public class CleanupService extends IntentService {
    private static final Logger log = LoggerFactory.getLogger(CleanupService.class);

    /* 12 hours */
    public static final long TIME_CLEANUP = 43200000;

    @Inject
    protected TrackingQueue trackingModel;

    @Inject
    protected AccountModel accountModel;

    @Inject
    protected ContextHistoryModel contextHistoryModel;

    /**
     * IntentService uses the name passed here to label its worker thread.
     */
    public CleanupService() {
        super("CleanupService");
    }

    public static void startMe(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so 10000 means ten seconds after boot, and the
        // interval of 43200000 ms is 12 × 3600 × 1000. The request code and intent are always the
        // same, so they yield the same PendingIntent, and calling startMe again replaces the
        // existing alarm rather than adding another.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                10000,
                TIME_CLEANUP,
                PendingIntent.getService(context, 0, new Intent(context, CleanupService.class), 0));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The fields must be injected here, before onHandleIntent reads them; without this step
        // they stay null.
        DriveApplication.getAppComponent(this).inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        log.debug("CleanupService started");
        // startClean runs with null when the account source completes, and with the account for
        // each value it emits. An error is only logged, and no cleanup happens for that intent.
        accountModel.mayCurrentAccount()
                .doOnComplete(() -> startClean(null))
                .subscribe(this::startClean,
                        e -> log.error("CleanupService error getting context", e));
    }

    private void startClean(Core360Account account) {
        // The account may be null here, which happens when no current account was found.
        trackingModel.triggerTrackingLogClean(TIME_CLEANUP, account);

        // The result value is ignored; success and failure are only logged.
        contextHistoryModel.cleanupDeleted()
                .subscribe(aLong -> log.info("contextHistoryModel clean"),
                        e -> log.error("contextHistoryModel clean failed ", e));
    }
}

/*
 * Plays a new-message sound repeatedly from a started service until it is told to stop. Callers
 * use the static startBeep and stopBeep, which send START_BEEP or STOP_BEEP intents to the
 * service. onStartCommand routes these to the synchronized instance methods, which schedule or
 * cancel one repeating task on a shared executor. The repeated-beep preference defaults to true
 * and is checked before starting and again on each tick, so turning it off ends the beeping at the
 * next tick.
 */
package com.norlebex.drive.messaging.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.norlebex.drive.lib.helpers.AudioHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageService extends Service {
    public static final String PREFERENCE_REPEATED_BEEP = "com.norlebex.drive.message.REPEATED_BEEP";
    public static final String ACTION_START_BEEP = "com.norlebex.drive.messaging.START_BEEP";
    public static final String ACTION_STOP_BEEP = "com.norlebex.drive.messaging.STOP_BEEP";

    private static final Logger log = LoggerFactory.getLogger(MessageService.class);
    /**
     * Static and single-threaded, so all beep ticks run one after another on one thread.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    /**
     * Non-null exactly while a beep task is scheduled; it is only changed under this instance's
     * lock.
     */
    private ScheduledFuture beepFuture;

    public static void startBeep(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        // With the preference off, no intent is sent and the service is not started.
        if (!sharedPreferences.getBoolean(PREFERENCE_REPEATED_BEEP, true)) return;

        Intent intent = new Intent(context, MessageService.class);
        intent.setAction(ACTION_START_BEEP);
        context.startService(intent);
    }

    public static void stopBeep(Context context) {
        Intent intent = new Intent(context, MessageService.class);
        intent.setAction(ACTION_STOP_BEEP);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopBeep();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return super.onStartCommand(null, flags, startId);
        switch (intent.getAction()) {
            case ACTION_START_BEEP:
                startBeep();
                break;
            case ACTION_STOP_BEEP:
                stopBeep();
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    protected synchronized void startBeep() {
        if (beepFuture != null) return;

        log.trace("startBeep");

        // Save the scheduledFuture, for stopping purposes
        beepFuture = worker.scheduleAtFixedRate(() -> {
            SharedPreferences sharedPreferences = MessageService.this.getSharedPreferences(MessageService.this.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
            // Read on every tick, so a preference change applies without a restart. The first tick
            // comes after 60 s and then every 30 s, giving beeps at 60, 90 and 120 s.
            if (sharedPreferences.getBoolean(PREFERENCE_REPEATED_BEEP, true)) {
                log.trace("beep!");
                AudioHelper.playSoundAsset(MessageService.this, "audio_new_message.ogg");
            } else {
                log.trace("stop beeping");
                stopBeep();
            }
        }, 60, 30, TimeUnit.SECONDS);
    }

    protected synchronized void stopBeep() {
        if (beepFuture == null) return;

        log.trace("stopBeep");

        // cancel(false) lets a running tick finish but stops later ones. Clearing the field lets
        // startBeep schedule again.
        beepFuture.cancel(false);
        beepFuture = null;
    }
}

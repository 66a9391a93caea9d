/*
 * Starts a message sync on every broadcast it receives, whatever the intent's action, and logs
 * each receipt at trace level.
 */
package com.norlebex.drive.messaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.norlebex.drive.messaging.datasync.MessageProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuggestSyncReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(SuggestSyncReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the assignment receiver, sync is requested with only a wrapped context and no
        // second string argument.
        log.trace("onReceive");

        // Launch sync
        MessageProvider.syncNow(new ContextWrapper(context));
    }
}

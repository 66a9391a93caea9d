/*
 * Receives a broadcast and starts NotificationCardListenerService with the
 * load-active-notifications action, so that notifications already on the status bar are turned
 * into dash cards.
 */
package com.norlebex.drive.dashboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlebex.drive.dashboard.services.NotificationCardListenerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deliver notifications to open dash cards.
 * Sending this event will force any active notifications to be checked.
 */
public final class CardServiceStartedReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(CardServiceStartedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("onReceive");
        try {
            Intent i = new Intent(context, NotificationCardListenerService.class);
            i.setAction(NotificationCardListenerService.ACTION_LOAD_ACTIVE_NOTIFICATIONS);
            context.startService(i);
        } catch (NoClassDefFoundError e) {
            log.info(e.getMessage());
        }
    }
}

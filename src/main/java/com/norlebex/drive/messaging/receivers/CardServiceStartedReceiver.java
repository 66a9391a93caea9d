/*
 * On any broadcast it receives, asks the application component's messaging model to check for
 * unread messages, without inspecting the intent.
 */
package com.norlebex.drive.messaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.norlebex.drive.android.LegacyApplication;

public final class CardServiceStartedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        new ContextWrapper(context);

        LegacyApplication.getAppComponent(context).messagingModel().checkUnreadMessages();

    }
}

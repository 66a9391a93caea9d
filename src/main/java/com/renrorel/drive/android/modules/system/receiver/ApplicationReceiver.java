/*
 * Accepts application broadcasts without acting on them, since onReceive does nothing with the
 * context or the intent.
 */
package com.renrorel.drive.android.modules.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(ApplicationReceiver.class);
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

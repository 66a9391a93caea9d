/*
 * Widget instrument whose launch starts one prepared Intent from the Application context;
 * subclasses pass the intent in. If no activity matches, the exception is logged and a short toast
 * is shown.
 */
package com.norlebex.drive.dashboard.objects;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

/**
 * Instruments that trigger an intent
 */
public class IntentShortcutInstrument extends WidgetInstrument {

    protected Application application;

    public Intent intent;

    protected IntentShortcutInstrument(Application application, String packageName, String id, String title, Drawable icon, Fragment fragment, Intent intent) {
        super(packageName, id, title, icon, fragment);
        this.intent = intent;
        this.application = application;
    }
    @Override
    public void launch() {
        try {
            // An Application is not an Activity, so the intent must carry FLAG_ACTIVITY_NEW_TASK;
            // each subclass shown sets it.
            application.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Widget", e.getMessage());
            Toast.makeText(application, "Unable to open the screen", Toast.LENGTH_SHORT).show();
        }
    }
}

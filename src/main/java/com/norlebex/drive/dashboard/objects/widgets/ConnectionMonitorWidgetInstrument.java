/*
 * Shortcut instrument that starts the connection monitor activity in its own package when
 * launched, via the inherited intent launch.
 */
package com.norlebex.drive.dashboard.objects.widgets;

import android.app.Application;
import android.content.Intent;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.fragments.fragmentwidget.ConnectionMonitorShortcutFragment;
import com.norlebex.drive.dashboard.objects.IntentShortcutInstrument;

public class ConnectionMonitorWidgetInstrument extends IntentShortcutInstrument {

    public final static String WIDGET_MESSAGE_ID = "com.norlebex.drive.connectionmonitor";
    private static final String TITLE = "Connection";
    /**
     * One static Intent is shared by every instance and is filled in by the static block before
     * any constructor runs, so changes to it affect them all.
     */
    private static Intent intent = new Intent();
    private static final String PACKAGE_NAME = "com.norlebex.drive.connectionmonitor";

    static {
        intent.setClassName(PACKAGE_NAME, "com.norlebex.drive.connectionmonitor.ConnectionMonitorActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public ConnectionMonitorWidgetInstrument(Application application) {
        super(application, PACKAGE_NAME, WIDGET_MESSAGE_ID, TITLE, application.getResources().getDrawable(R.drawable.ic_dashboard_settings), new ConnectionMonitorShortcutFragment(), intent);
    }

}

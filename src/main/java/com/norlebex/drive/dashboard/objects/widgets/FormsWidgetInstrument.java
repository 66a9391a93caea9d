/*
 * Shortcut instrument that opens the ad hoc form list activity through the inherited intent
 * launch.
 */
package com.norlebex.drive.dashboard.objects.widgets;

import android.app.Application;
import android.content.Intent;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.fragments.fragmentwidget.FormsShortcutFragment;
import com.norlebex.drive.dashboard.objects.IntentShortcutInstrument;

public class FormsWidgetInstrument extends IntentShortcutInstrument {

    public final static String WIDGET_FORMS_ID = "com.norlebex.drive.forms";

    private static final String TITLE = "Forms";
    /**
     * Shared by every instance; the static block sets its explicit target and new-task flag once,
     * when the class is initialised.
     */
    private static Intent intent = new Intent();
    private static final String PACKAGE_NAME = "com.norlebex.drive.jobs";

    static {
        // The intent names the dashboard package as its target; PACKAGE_NAME is used only as the
        // instrument's package name.
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.jobs.AdhocFormListActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public FormsWidgetInstrument(Application application) {
        super(application, PACKAGE_NAME, WIDGET_FORMS_ID, TITLE, application.getResources().getDrawable(R.drawable.ic_dashboard_forms), new FormsShortcutFragment(), intent);
    }

}

/*
 * Shortcut instrument that opens the job list activity through the inherited intent launch; its id
 * is the same string as its package name.
 */
package com.norlebex.drive.dashboard.objects.widgets;

import android.app.Application;
import android.content.Intent;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.fragments.fragmentwidget.JobsShortcutFragment;
import com.norlebex.drive.dashboard.objects.IntentShortcutInstrument;

public class JobsWidgetInstrument extends IntentShortcutInstrument {

    public static final String PACKAGE_NAME = "com.norlebex.drive.jobs";
    public static final String WIDGET_JOBS_ID = PACKAGE_NAME;
    public static final String TITLE = "Jobs";

    /**
     * Single Intent shared by every instance, given its explicit target and new-task flag once in
     * the static block at class initialisation.
     */
    private static Intent baseIntent = new Intent();

    static {
        baseIntent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.jobs.JobListActivity");
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public JobsWidgetInstrument(Application application) {
        super(application, PACKAGE_NAME, WIDGET_JOBS_ID, TITLE, application.getResources().getDrawable(R.drawable.ic_dashboard_jobs), new JobsShortcutFragment(), baseIntent);
    }

}

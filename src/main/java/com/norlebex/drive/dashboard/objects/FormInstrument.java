/*
 * Represents a form shortcut. Launching starts a fixed activity class in the dashboard package
 * with the form string as the intent's data URI, and shows a string-resource message if that
 * activity cannot be found.
 */
package com.norlebex.drive.dashboard.objects;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.objects.enums.InstrumentType;
import com.norlebex.drive.lib.helpers.ActivityHelper;

public class FormInstrument extends Instrument
{
    public InstrumentType getType() {
        return InstrumentType.Form;
    }

    private Application application;
    public final String form;
    public final String imageUrl;

    public FormInstrument(Application application, String id, String title, String form, String imageUrl) {
        // Forms always use the dashboard package and no icon; imageUrl is kept only as a field and
        // launch does not read it.
        super("com.norlebex.drive.dashboard", id, title, null);

        this.application = application;
        this.form = form;
        this.imageUrl = imageUrl;
    }

    @Override
    public void launch()
    {
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.jobs.FormActivity");
        intent.setData(Uri.parse(form));
        // NEW_TASK is required because the intent is started from an Application context rather
        // than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            application.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ActivityHelper.showToast(application, R.string.forms_not_installed);
        }

    }
}

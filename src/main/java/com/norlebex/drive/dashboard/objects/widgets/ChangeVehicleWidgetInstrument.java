/*
 * Widget instrument that shows the change-vehicle fragment on the dashboard and, when launched,
 * hands the change-vehicle flow to SecurityHelper using the stored Application.
 */
package com.norlebex.drive.dashboard.objects.widgets;

import android.app.Application;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.fragments.fragmentwidget.ChangeVehicleFragment;
import com.norlebex.drive.dashboard.objects.WidgetInstrument;
import com.norlebex.drive.lib.helpers.SecurityHelper;

public class ChangeVehicleWidgetInstrument extends WidgetInstrument {

    public static final String WIDGET_CHANGE_VEHICLE_ID = "com.renrorel.drive.DISPLAY_CHANGE_VEHICLE";
    private static final String TITLE = "Change Vehicle";
    private Application application;

    public ChangeVehicleWidgetInstrument(Application application) {
        // Icon and fragment are created once here; WidgetInstrument keeps only the fragment's
        // class.
        super("com.norlebex.drive.dashboard", WIDGET_CHANGE_VEHICLE_ID, TITLE, application.getResources().getDrawable(R.drawable.ic_dashboard_change_vehicle), new ChangeVehicleFragment());
        this.application = application;
    }

    @Override
    public void launch() {
        SecurityHelper.startChangeVehicle(application);
    }
}

/*
 * Widget instrument for inspection history: it shows a history fragment and, when launched, opens
 * the inspection history activity only if the inspection model reports current vehicles, otherwise
 * it shows a toast. The model is fetched from the application's component once, at construction.
 */
package com.norlebex.drive.dashboard.objects.widgets;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.fragments.fragmentwidget.InspectionHistoryWidgetFragment;
import com.norlebex.drive.dashboard.objects.WidgetInstrument;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.modules.dvir.InspectionModelLegacy;

import java.util.Set;

public class InspectionHistoryWidgetInstrument extends WidgetInstrument {

    public static final String WIDGET_INSPECTION_HISTORY_ID = "com.norlebex.drive.DISPLAY_INSPECTION_HISTORY";
    private Application application;
    private InspectionModelLegacy inspectionModel;

    public InspectionHistoryWidgetInstrument(Application application) {
        super("com.norlebex.drive.dashboard",
              WIDGET_INSPECTION_HISTORY_ID,
              getTitle(application),
              application.getResources().getDrawable(R.drawable.ic_dashboard_change_vehicle),
              new InspectionHistoryWidgetFragment());
        this.application = application;
        this.inspectionModel = LegacyApplication.getAppComponent(application).inspectionModelLegacy();
    }

    /**
     * Static because it is called in the argument list of super, before the instance exists; the
     * title comes from a string resource.
     */
    private static String getTitle(Context context) {
        return context.getResources().getString(R.string.inspection_history_widget_fragment_title);
    }

    @Override
    public void launch() {
        Set vehicles = inspectionModel.getCurrentInspectionVehicles();
        // Both a null set and an empty set count as no vehicles, so the user only sees the toast.
        if (vehicles == null || vehicles.size() == 0) {
            ActivityHelper.showToast(application, R.string.toast_message_vehicle_empty);
        }
        else {
            Intent intent = new Intent();
            intent.setClassName("com.norlebex.drive.dashboard",
                                "com.renrorel.drive.android.modules.dvir.activities.InspectionHistoryActivity");
            // Needed because the activity is started from the Application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }
}

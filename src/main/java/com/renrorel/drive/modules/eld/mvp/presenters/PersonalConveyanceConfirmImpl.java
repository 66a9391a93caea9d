/*
 * Reacts to the confirm dialog's negative action. It fetches the primary driver, submits a status
 * change event for that driver with "statusOffDuty" and "auto", and then shows a toast. The lookup
 * and the submit run on the IO scheduler, and the toast runs on the UI scheduler.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.content.Context;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.activities.AlertDialogActivity;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.ActivityHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalConveyanceConfirmImpl implements AlertDialogActivity.AlertDialogListener {

    private static final Logger log = LoggerFactory.getLogger(PersonalConveyanceConfirmImpl.class);

    @Override
    public void onPositiveAction(Context context) {

    }

    @Override
    public void onNegativeAction(Context context) {
        // Dependencies are fetched from the context's app component on each call, so the listener
        // holds no state of its own.
        EldModel eldModel = DriveApplication.getAppComponent(context).eldModel();
        SchedulerProvider scheduler = DriveApplication.getAppComponent(context).schedulerProvider();

        // With no primary driver the Maybe completes empty, so nothing is submitted and no toast
        // appears; errors are only logged.
        DriveApplication.getAppComponent(context).driverModel().mayPrimaryDriver()
                .subscribeOn(scheduler.io())
                .flatMapSingle(user -> eldModel.submitEldEventForDriver(user, "statusChange", "statusOffDuty", "auto"))
                .observeOn(scheduler.ui())
                .subscribe(legacy -> {
                            ActivityHelper.showToast(context, R.string.prompt_driver_to_change_status);
                        }
                        , e -> log.error("Submit eld event error", e));
    }
}

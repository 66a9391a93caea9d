/*
 * Drives the roadside inspection pager. It records data-output events and the end of an inspection
 * for a driver, and reports the primary vehicle of the latest assignment. Both submissions go
 * through eldModel on the io scheduler. Only the end-inspection call goes through prepare and
 * touches the view.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.mvp.views.EldRoadInspecView;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRoadInspecPresenter extends EldDayIdPagerPresenter<EldRoadInspecView> {
    private static final Logger log = LoggerFactory.getLogger(EldRoadInspecPresenter.class);

    private Core360User user;

    private String driverId;
    private TimeZone timeZone;
    private Core360Account currentAccount;
    private Locale locale;

    private final DriverModel driverModel;
    private final AssignmentModel assignmentModel;

    public EldRoadInspecPresenter(DriveAppComponent appComponent) {
        super(appComponent);

        this.driverModel = appComponent.driverModel();
        this.assignmentModel = appComponent.assignmentModel();
    }

    /**
     * A null driverId throws before anything is submitted. The event is stamped with the current
     * time and its result is ignored. It is held in actionDisposables, no view call is made, and
     * errors are only logged.
     */
    public void submitDataOutput(String driverId, String eventCode, String data) {
        if (driverId == null) {
            throw new IllegalArgumentException("Calling submitDataOutput with null driverId is not allowed");
        }

        actionDisposables.add(
                eldModel.submitEldEventForDriver(driverId, eventCode, null, "driver", data, new Date())
                .subscribeOn(scheduler.io())
                .subscribe(eld360Data -> {
                }, e ->
                    log.error("submit data output eld event error :", e)
                ));
    }

    /**
     * The view is closed on both success and failure, so the inspection screen leaves after every
     * attempt to record the end. A failure is only logged.
     */
    public void createEndInspectionEvent(String driverId) {
        disposables.add(
                prepare(eldModel.submitEldEventForDriver(driverId, "inspectionEnd", "driver")).subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(eldEventLegacy -> {
                    getView().close();
                }, e -> {
                    log.error("createEndInspectionEvent error: {}", e);
                    getView().close();
                })
        );
    }

    /**
     * Returns null when there is no latest assignment; otherwise returns that assignment's primary
     * vehicle id.
     */
    public String getPrimaryVehicleId() {
        return assignmentModel.getLatestAssignment() == null ? null : assignmentModel.getLatestAssignment().primaryVehicleId();
    }
}

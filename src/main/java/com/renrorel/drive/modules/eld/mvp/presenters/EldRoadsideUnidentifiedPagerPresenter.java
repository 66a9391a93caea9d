/*
 * Finds the days with unidentified records that can be viewed for one vehicle and hands them to
 * the pager view. loadData runs one chain: current account, then user, locale, time zone, vehicle
 * and viewable days. Each step stores its result in a field through a setter, and later steps and
 * the subscriber read those fields. If the account, user or vehicle is not found, the chain
 * completes empty with a logged warning and the view is left unchanged.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.mvp.views.EldUnidentifiedDayIdPagerView;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRoadsideUnidentifiedPagerPresenter extends EldDayIdPagerPresenter<EldUnidentifiedDayIdPagerView> {

    private static final Logger log = LoggerFactory.getLogger(EldRoadsideUnidentifiedPagerPresenter.class);

    private final AssignmentModel assignmentModel;
    private final VehicleModel vehicleModel;
    private Vehicle vehicle;

    public EldRoadsideUnidentifiedPagerPresenter(final DriveAppComponent appComponent) {
        super(appComponent);

        assignmentModel = appComponent.assignmentModel();
        vehicleModel = appComponent.vehicleModel();
    }

    public void loadData(final String userId, final String vehicleId, final String dayId) {
        log.info("loadData for {} {}", vehicleId, userId);
        // Earlier subscriptions are cleared first, so a repeated call does not leave an older load
        // writing into the view.
        this.disposables.clear();

        this.disposables.add(
                prepare(accountModel.mayCurrentAccount().doOnSuccess(this::setCurrentAccount)
                .observeOn(scheduler.io())
                .flatMap(account -> userModel.getUser(currentAccount, userId)
                        .doOnSuccess(this::setUser))
                .doOnComplete(() -> log.warn("No account or user found in start loading."))
                .flatMapSingle(user -> eldCtxDataAccess.getEldLocale(this.user)
                        .doOnSuccess(this::setLocale))
                .flatMap(locale -> eldDataAccess.getEldTimezone(user)
                        .doOnSuccess(this::setTimeZone))
                .flatMapMaybe(timezone -> {

                    String selectedVehicleId = vehicleId;
                    if (selectedVehicleId == null) {
                        // With no vehicleId given, the primary vehicle of the current account's
                        // assignment is used.
                        selectedVehicleId = assignmentModel.getAssignment(currentAccount).primaryVehicleId;
                    }
                    // A still-null id is only logged; getVehicle is called with it anyway.
                    if (selectedVehicleId == null) {
                        log.warn("No vehicle selected, so no unidentified roadside available");
                    }
                    return vehicleModel.getVehicle(selectedVehicleId).doOnSuccess(this::setVehicle);
                })
                .doOnComplete(() -> log.warn("No account or vehicle found in start loading."))
                .flatMapSingle(vehicle -> this.getViewableEldEventDays(user, timeZone)))
                .subscribe(dayIds -> {
                            getView().setVehicleTitle(vehicle.getDisplay());
                            // setDayIds must run first because the log line and the view call
                            // below both read this.dayIds.
                            setDayIds(dayIds);
                            log.info("dayIds [{}] loaded for '{}'", CollectionHelper.reduceString(this.dayIds), vehicle);
                            String targetDayId = sanitiseTargetDayId(dayId, timeZone);
                            getView().setEldDriverData(user, vehicle, timeZone, locale, this.dayIds, targetDayId);
                        },
                        error -> log.error("start loading error ", error)));
    }

    private void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        // Overridden so that the chain's setTimeZone step stores the zone in the inherited field
        // that the subscriber later reads.
        this.timeZone = timeZone;
    }

    /**
     * Returns null until a load has reached the vehicle step; each loadData call overwrites it.
     */
    public Vehicle getVehicle() {
        return vehicle;
    }

}

/*
 * Keeps a primary vehicle's flag in step with live telematics events. After the base restart, it
 * watches assignment changes through the shared debounce. Each change makes the first assigned
 * vehicle primary, reports removal of a replaced vehicle, restores the stored flag from the
 * database and switches to the telematics stream. Events matching the flag's id and its set or
 * clear type go to checkMalDataType. That method updates the stored flag and calls
 * onMalDataSetOrClear only when the state changes.
 */
package com.renrorel.drive.modules.eld.models.monitor;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.EldHelpers;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.telematicservice.TelematicEldEvent;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EldBaseTelematicMonitorModel extends EldBaseMonitorModelVehicle {
    protected final TelematicModel telematicModel;
    private final Logger log = LoggerFactory.getLogger(getClass());

    public EldBaseTelematicMonitorModel(DatabaseFactory databaseFactory, AccountModel accountModel,
                                        EldDataAccess eldDataAccess, SchedulerProvider scheduler,
                                        AssignmentModel assignmentModel, VehicleModel vehicleModel,
                                        TelematicModel telematicModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel);
        this.telematicModel = telematicModel;
    }

    @Override
    public void startMonitor() {
        super.startMonitor();
        disposables.add(RxHelper.hotErrorSafe(log, "BaseTelematicMonitorModel", () ->
            assignmentModel.observeAssignmentDataChange()
                    .compose(ASSIGNMENT_DEBOUNCE)
                    .switchMap(assignmentList -> {
                        // An empty assignment list drops the primary vehicle. Returning never
                        // makes switchMap cancel the previous telematics stream and emit nothing
                        // until the next assignment.
                        if (assignmentList.size() == 0) {
                            if(primaryVehicle != null) {
                                onVehicleRemoved(primaryVehicle);
                            }
                            primaryVehicle = null;
                            return Observable.never();
                        } else {
                            Vehicle newPrimaryVehicle = assignmentList.get(0);
                            if(primaryVehicle != null && !primaryVehicle.equals(newPrimaryVehicle)) {
                                onVehicleRemoved(primaryVehicle);
                            }
                            primaryVehicle = newPrimaryVehicle;
                            // Runs blocking on the thread that delivers the assignment, before the
                            // new stream is subscribed. It also runs when the same vehicle is
                            // emitted again.
                            restoreExistingMalData(primaryVehicle);
                            return telematicModel.observeTelematicEldEvent();
                        }
            })
            .doOnNext(RxHelper::assertNonUi)
            .filter(telematicEvent -> EldHelpers.isMalfuncDataEventById(telematicEvent, getEventTypeSet(), getEventTypeClear(), getMalDataId())))
            .subscribe(event ->  {
                // Passing the set type for both arguments makes this true only for a set event;
                // the filter above has already let through only set or clear events.
                final boolean isSet = EldHelpers.isMalfuncDataEventById(event, getEventTypeSet(), getEventTypeSet(), getMalDataId());
                checkMalDataType(event, isSet);
            }, err -> RxHelper.logDisposableFatal(log, "BaseTelematicMonitorModel error ", err))
        );
    }

    protected abstract void onVehicleRemoved(@NonNull  Vehicle vehicle);

    protected abstract void onMalDataSetOrClear(boolean isSet);

    protected void checkMalDataType(@NonNull TelematicEldEvent event, boolean isSet) {
        // only update when the event changes the current set/clear state
        final boolean clause =
                (getExistingMalData() == null && isSet) ||
                (getExistingMalData() != null && !isSet);
        if(clause) {
            setExistingMalData(primaryVehicle.getId(), isSet ? getMalDataId() : null);
            onMalDataSetOrClear(isSet);
        }
    }
}

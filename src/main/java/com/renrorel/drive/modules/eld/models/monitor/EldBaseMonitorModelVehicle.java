/*
 * Tracks a malfunction or data-diagnostic flag per vehicle id and exposes the flag of whichever
 * vehicle is currently primary. Subclasses assign primaryVehicle and call restoreExistingMalData.
 * That method blocks on a database lookup of the vehicle's newest set-or-clear event. When the
 * event is a set event, it records the flag and calls the subclass hook.
 */
package com.renrorel.drive.modules.eld.models.monitor;

import android.support.annotation.WorkerThread;

import com.renrorel.drive.lib.helper.DebounceRandomize;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EldBaseMonitorModelVehicle extends EldBaseSubMonitorModelImpl {
    /**
     * Static, so one transformer instance is shared by every subclass that composes it.
     */
    protected static final DebounceRandomize<List<Vehicle>> ASSIGNMENT_DEBOUNCE = new DebounceRandomize<>(2000);
    protected Vehicle primaryVehicle;
    private final Logger log = LoggerFactory.getLogger(getClass());

    // Maps each vehicleId to the MalData that has been set on it
    private HashMap<String, String> vehicleMalDataSet = new HashMap<>();
    final protected AssignmentModel assignmentModel;
    final protected VehicleModel vehicleModel;

    public EldBaseMonitorModelVehicle(DatabaseFactory databaseFactory, AccountModel accountModel,
                                      EldDataAccess eldDataAccess, SchedulerProvider scheduler,
                                      AssignmentModel assignmentModel, VehicleModel vehicleModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler);
        this.assignmentModel = assignmentModel;
        this.vehicleModel = vehicleModel;
    }

    protected abstract void onRestoreExistingMalData(@NonNull Vehicle vehicleId, @NonNull String malDataId);

    @WorkerThread
    protected void restoreExistingMalData(@NonNull Vehicle vehicle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("primaryVehicleId", vehicle.getId());
        map.put(getMalDataColumnName(), getMalDataId());
        // Unlike the driver lookup, this one has no day window. doOnError only logs; blockingGet
        // then rethrows the error, so a failure propagates out of this method to the caller.
        EldEvent existingMal = eldDataAccess
                .mayLatestEventOfTypes(map, getEventTypeSet(), getEventTypeClear())
                .doOnError(t -> log.error("restoreExistingMalData error: ", t))
                .blockingGet();
        // Only a latest set event records the flag; a latest clear event leaves the map unchanged.
        if(existingMal != null && existingMal.getEventType().equals(getEventTypeSet())) {
            setExistingMalData(vehicle.getId(), getMalDataId());
            onRestoreExistingMalData(vehicle, getMalDataId());
        }
    }

    /**
     * Storing null for a vehicle makes it read the same as a vehicle that was never flagged.
     */
    protected synchronized void setExistingMalData(String vehicleId, String malDataEventType) {
        log.trace("setExistingMalData {}", malDataEventType);
        vehicleMalDataSet.put(vehicleId, malDataEventType);
    }

    @Override
    public String getExistingMalData() {
        // With no primary vehicle assigned there is no flag to report.
        if(primaryVehicle == null) return null;
        return vehicleMalDataSet.get(primaryVehicle.getId());
    }

    public String getExistingMalData(@NonNull String vehicleId) {
        return vehicleMalDataSet.get(vehicleId);
    }
}

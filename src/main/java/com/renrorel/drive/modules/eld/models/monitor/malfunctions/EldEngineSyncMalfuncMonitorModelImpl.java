/*
 * Turns telematic engine-sync events into per-vehicle malfunction updates. The telematic base
 * class calls the overridden hooks on vehicle removal, on a restore of stored data, and on set or
 * clear. Each hook emits an EldEngineSyncMalfunction on a BehaviorSubject that
 * observeMalfunctionUpdates exposes on the io scheduler. checkMalDataType filters set requests
 * before passing them to the base. It looks up the latest set or clear event for the vehicle and
 * drops the request if that event is "malfunctionSet", or if any other event type occurred within
 * the last 24 hours. Clear requests always pass through.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.monitor.EldEngineSyncMalfunction;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfunctionTelematicMonitorModelImpl;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.telematicservice.TelematicEldEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldEngineSyncMalfuncMonitorModelImpl
        extends EldMalfunctionTelematicMonitorModelImpl
        implements EldEngineSyncMalfuncMonitorModel {
    private static final Logger log = LoggerFactory.getLogger(EldEngineSyncMalfuncMonitorModelImpl.class);

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. It is then subtracted from a long
     * timestamp.
     */
    private final int ONE_DAY = 24 * 60 * 60 * 1000;

    Subject<EldMalfunction> subject;

    public EldEngineSyncMalfuncMonitorModelImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess,
                                                SchedulerProvider scheduler, AssignmentModel assignmentModel, VehicleModel vehicleModel,
                                                TelematicModel telematicModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel, telematicModel);
        // Created in the constructor, so the subject exists before any base class hook can emit on
        // it.
        subject = BehaviorSubject.create();
    }

    @Override
    public Observable<EldMalfunction> observeMalfunctionUpdates() {
        return subject.observeOn(scheduler.io());
    }

    @Override
    protected void onVehicleRemoved(Vehicle vehicle) {
        // Emits an inactive malfunction for the removed vehicle, so subscribers can drop its
        // state.
        subject.onNext(new EldEngineSyncMalfunction(false, true, false, vehicle));
    }

    @Override
    protected void onRestoreExistingMalData(Vehicle vehicle, String malData) {
        subject.onNext(new EldEngineSyncMalfunction(true, true, false, vehicle));
    }

    @Override
    protected void onMalDataSetOrClear(boolean isSet) {
        // Uses primaryVehicle from the base class, so the update is attributed to whichever
        // vehicle is primary when set or clear happens.
        subject.onNext(new EldEngineSyncMalfunction(isSet, primaryVehicle));
    }

    @Override
    protected void checkMalDataType(TelematicEldEvent eldEvent, boolean isSet) {
        // skip setting if the malfunction is already set or was cleared within the last 24 hours
        if (isSet) {
            // Narrows the lookup to this vehicle's events whose malfunction column holds the
            // engine-sync id.
            final Map<String, String> filter = new HashMap<>();
            filter.put("primaryVehicleId", eldEvent.vehicleId);
            filter.put(getMalDataColumnName(), getMalDataId());
            final EldEvent latestEngineSyncEvent = eldDataAccess
                    .mayLatestEventOfTypes(filter, getEventTypeSet(), getEventTypeClear())
                    .blockingGet();
            if (latestEngineSyncEvent != null) {
                switch (latestEngineSyncEvent.getEventType()) {
                    // The latest event is already a set, so setting again would duplicate it.
                    case "malfunctionSet":
                        return;
                    default:
                        // Any other event type falls here. An event 10 hours old is after the
                        // offset, so the set is skipped; one 30 hours old is before it, so the set
                        // goes ahead.
                        final Date dayOffset = new Date(System.currentTimeMillis() - ONE_DAY);
                        if (latestEngineSyncEvent.getWhenOccurred().after(dayOffset)) return;
                }
            }
        }
        // Reached for every clear and for each set that passes the checks above.
        super.checkMalDataType(eldEvent, isSet);
    }

    @Override
    protected String getMalDataId() {
        return "malfunctionEngineSync";
    }
}

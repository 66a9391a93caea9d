/*
 * Publishes a vehicle-level engine-sync data diagnostic, while the inherited telematic vehicle
 * monitor decides when it is set or cleared. The base class calls the three hooks here on vehicle
 * removal, on restoring a stored value and on each set or clear. Each hook turns that event into
 * an EldEngineSyncDataDiag on one subject, which observeDataDiagUpdates exposes.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.data.monitor.EldEngineSyncDataDiag;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagTelematicMonitorVehicleImpl;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldEngineSyncDataDiagnosticMonitorImpl extends EldDataDiagTelematicMonitorVehicleImpl implements EldEngineSyncDataDiagnosticMonitor {
    private static final Logger log = LoggerFactory.getLogger(EldEngineSyncDataDiagnosticMonitorImpl.class);

    /**
     * BehaviorSubject, so a new observer immediately gets the last diagnostic.
     */
    private final Subject<EldDataDiag> dataDiagSubject = BehaviorSubject.create();

    public EldEngineSyncDataDiagnosticMonitorImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider scheduler, AssignmentModel assignmentModel, VehicleModel vehicleModel, TelematicModel telematicModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel, telematicModel);
    }

    @Override
    protected void onVehicleRemoved(Vehicle vehicle) {
        // A removed vehicle is reported with the malfunction flag false for that vehicle, not for
        // the current primary vehicle.
        dataDiagSubject.onNext(new EldEngineSyncDataDiag(false, true, false, vehicle));
    }

    @Override
    protected void onRestoreExistingMalData(Vehicle vehicle, String existingMalData) {
        // Restore always reports the diagnostic as active; the stored value itself is not
        // inspected, and the third flag is false, as on removal.
        dataDiagSubject.onNext(new EldEngineSyncDataDiag(true, true, false, vehicle));
    }

    @Override
    protected void onMalDataSetOrClear(boolean isMalfunction) {
        // Live changes use the inherited primaryVehicle and set the third flag true, which
        // separates them from restore and removal.
        dataDiagSubject.onNext(new EldEngineSyncDataDiag(isMalfunction, true, true, primaryVehicle));
    }

    @Override
    public Observable<EldDataDiag> observeDataDiagUpdates() {
        return dataDiagSubject.observeOn(scheduler.io());
    }


    @Override
    protected String getMalDataId() {
        return "diagnosticEngineSync";
    }
}

/*
 * Telematics-scoped malfunction base: its constructor passes the assignment, vehicle and telematic
 * models to the telematic monitor base along with the common services. It returns the same set and
 * clear event types and "malfunctionId" column as the other malfunction bases here. Unlike the
 * device, driver and vehicle variants, it declares EldMalfuncModel directly, so concrete
 * subclasses must provide observeMalfunctionUpdates.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseTelematicMonitorModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

public abstract class EldMalfunctionTelematicMonitorModelImpl extends EldBaseTelematicMonitorModel implements EldMalfuncModel {
    public EldMalfunctionTelematicMonitorModelImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider schedulerProvider, AssignmentModel assignmentModel, VehicleModel vehicleModel, TelematicModel telematicModel) {
        super(databaseFactory, accountModel, eldDataAccess, schedulerProvider, assignmentModel, vehicleModel, telematicModel);
    }

    @Override
    protected String getEventTypeClear() {
        return "malfunctionClear";
    }

    @Override
    protected String getEventTypeSet() {
        return "malfunctionSet";
    }

    @Override
    protected String getMalDataColumnName() {
        return "malfunctionId";
    }

}

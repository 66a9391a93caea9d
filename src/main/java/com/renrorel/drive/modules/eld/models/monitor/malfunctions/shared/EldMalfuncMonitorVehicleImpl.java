/*
 * Vehicle-scoped malfunction base: its constructor forwards the assignment and vehicle models,
 * with the common services, to the vehicle monitor base. It returns the same set and clear event
 * types and the same "malfunctionId" column as the device, driver and telematic variants.
 * Subclasses supply only the malfunction-specific id and detection; they do not redefine how
 * records are labelled.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseMonitorModelVehicle;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

public abstract class EldMalfuncMonitorVehicleImpl extends EldBaseMonitorModelVehicle {

    public EldMalfuncMonitorVehicleImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider schedulerProvider, AssignmentModel assignmentModel, VehicleModel vehicleModel) {
        super(databaseFactory, accountModel, eldDataAccess, schedulerProvider, assignmentModel, vehicleModel);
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

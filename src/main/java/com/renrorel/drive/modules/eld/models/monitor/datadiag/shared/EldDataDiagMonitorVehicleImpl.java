/*
 * Supplies the data-diagnostic names for the vehicle-level monitor base class: the set and clear
 * event type strings and the column that holds the diagnostic id. The constructor passes the
 * shared database, account, ELD data access and scheduler dependencies, plus the AssignmentModel
 * and VehicleModel, unchanged to that base. The class is abstract, so it is used only through a
 * subclass.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseMonitorModelVehicle;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

public abstract class EldDataDiagMonitorVehicleImpl
        extends EldBaseMonitorModelVehicle {
    public EldDataDiagMonitorVehicleImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess,
                                         SchedulerProvider scheduler, AssignmentModel assignmentModel, VehicleModel vehicleModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel);
    }

    @Override
    protected String getEventTypeClear() {
        return "dataDiagnosticClear";
    }

    @Override
    protected String getEventTypeSet() {
        return "dataDiagnosticSet";
    }

    @Override
    protected String getMalDataColumnName() {
        return "dataDiagnosticId";
    }
}

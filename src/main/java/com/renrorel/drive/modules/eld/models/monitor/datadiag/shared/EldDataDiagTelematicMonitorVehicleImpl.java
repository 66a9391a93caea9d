/*
 * Supplies the data-diagnostic names for the telematic monitor base class: the set and clear event
 * type strings and the column that holds the diagnostic id. The constructor passes the shared
 * dependencies, the AssignmentModel and VehicleModel, and also the TelematicModel to that base.
 * The class is abstract, so it is used only through a subclass.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseTelematicMonitorModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

public abstract class EldDataDiagTelematicMonitorVehicleImpl
        extends EldBaseTelematicMonitorModel {
    public EldDataDiagTelematicMonitorVehicleImpl(DatabaseFactory databaseFactory, AccountModel accountModel,
                                                  EldDataAccess eldDataAccess,
                                                  SchedulerProvider scheduler, AssignmentModel assignmentModel,
                                                  VehicleModel vehicleModel, TelematicModel telematicModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel, telematicModel);
    }

    @Override
    protected String getEventTypeClear() {
        return "dataDiagnosticClear";
    }

    @Override
    protected String getEventTypeSet() {
        return "dataDiagnosticSet";
    }

    /**
     * Returns the same column name as the device, driver and vehicle data-diagnostic variants, so
     * all four key their diagnostic id on one column.
     */
    @Override
    protected String getMalDataColumnName() {
        return "dataDiagnosticId";
    }
}

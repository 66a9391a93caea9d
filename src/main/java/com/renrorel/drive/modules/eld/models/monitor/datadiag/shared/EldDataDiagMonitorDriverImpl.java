/*
 * Supplies the data-diagnostic names for the driver-level monitor base class: the set and clear
 * event type strings and the column that holds the diagnostic id. The constructor passes the
 * shared database, account, ELD data access and scheduler dependencies, plus the DriverModel and
 * UserModel, straight to that base. The class is abstract, so it is used only through a subclass.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseMonitorModelDriver;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

public abstract class EldDataDiagMonitorDriverImpl
        extends EldBaseMonitorModelDriver {
    public EldDataDiagMonitorDriverImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess,
                                        SchedulerProvider scheduler, DriverModel driverModel, UserModel userModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, driverModel, userModel);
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

/*
 * Supplies the data-diagnostic names that the device-level monitor base class asks for through
 * three overrides: the set event type, the clear event type, and the column that holds the
 * diagnostic id. The constructor only passes its dependencies to that base. The class is abstract,
 * so it is used only through a subclass.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseMonitorModelDevice;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

public abstract class EldDataDiagMonitorDeviceImpl
        extends EldBaseMonitorModelDevice {
    public EldDataDiagMonitorDeviceImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess,
                                        SchedulerProvider scheduler) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler);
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

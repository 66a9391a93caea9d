/*
 * Supplies the event-type names and the stored mal-data column that the inherited driver monitor
 * base uses, so each driver data-diagnostic subclass only adds its own id and detection logic.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseMonitorModelDriver;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

public abstract class EldBaseDataDiagMonitorModelDriverImpl extends EldBaseMonitorModelDriver implements EldDataDiagModel {

    public EldBaseDataDiagMonitorModelDriverImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider scheduler, DriverModel driverModel, UserModel userModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, driverModel, userModel);
    }

    @Override
    protected String getEventTypeClear() {
        return "dataDiagnosticClear";
    }

    /**
     * These two event-type strings are also matched literally in
     * EldMissingDataDiagMonitorModelDriverImpl.shouldCreateDiagnosticSetEvent, so changing one
     * here without updating that query would break its lookup.
     */
    @Override
    protected String getEventTypeSet() {
        return "dataDiagnosticSet";
    }

    @Override
    protected String getMalDataColumnName() {
        return "dataDiagnosticId";
    }

}

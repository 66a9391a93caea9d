/*
 * Device-scoped malfunction base that supplies the set and clear event types and the
 * "malfunctionId" column. Subclasses such as the timing monitor supply getMalDataId and their own
 * detection logic. It does not implement EldMalfuncModel itself, so subclasses take that contract
 * on separately, as the timing monitor does through EldTimeMalfuncMonitorModel.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseMonitorModelDevice;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

public abstract class EldMalfuncMonitorDeviceImpl extends EldBaseMonitorModelDevice {

    public EldMalfuncMonitorDeviceImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider schedulerProvider) {
        super(databaseFactory, accountModel, eldDataAccess, schedulerProvider);
    }

    @Override
    public String getEventTypeClear() {
        return "malfunctionClear";
    }

    @Override
    public String getEventTypeSet() {
        return "malfunctionSet";
    }

    @Override
    protected String getMalDataColumnName() {
        return "malfunctionId";
    }
}

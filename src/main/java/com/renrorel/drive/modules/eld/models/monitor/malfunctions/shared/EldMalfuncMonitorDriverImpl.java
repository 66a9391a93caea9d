/*
 * Driver-scoped malfunction base: its constructor forwards the driver and user models, with the
 * common services, to the driver monitor base. It fixes the event types to "malfunctionSet" and
 * "malfunctionClear" and the column to "malfunctionId", the same strings used by every malfunction
 * base in this package. Records written by any of these bases therefore share event types and a
 * column.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseMonitorModelDriver;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

public abstract class EldMalfuncMonitorDriverImpl extends EldBaseMonitorModelDriver {

    public EldMalfuncMonitorDriverImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider scheduler, DriverModel driverModel, UserModel userModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, driverModel, userModel);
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

/*
 * Abstract malfunction sub-monitor base that fixes the stored column name and the set and clear
 * event type strings. Subclasses name their malfunction through getMalfunctionId. getMalDataId
 * forwards to getMalfunctionId, so whatever id the base sub-monitor stores or looks up comes from
 * the subclass. It also implements EldMalfuncModel, so subclasses must provide
 * observeMalfunctionUpdates.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.EldBaseSubMonitorModelImpl;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

public abstract class EldBaseMalfuncMonitorModelImpl extends EldBaseSubMonitorModelImpl implements EldMalfuncModel {

    public EldBaseMalfuncMonitorModelImpl(DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider schedulerProvider) {
        super(databaseFactory, accountModel, eldDataAccess, schedulerProvider);
    }

    @Override
    protected String getMalDataColumnName() {
        return "malfunctionId";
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
    protected String getMalDataId() {
        return getMalfunctionId();
    }

    protected abstract String getMalfunctionId();
}

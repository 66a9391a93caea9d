/*
 * Restores a malfunction or data-diagnostic flag for the current device when monitoring starts.
 * The device id is read once during construction, so later account changes do not update it.
 * startMonitor first runs the base restart logic, then blocks on a database lookup of the newest
 * set-or-clear event. Only when that newest event is of the set type does it record the flag and
 * call the subclass hook.
 */
package com.renrorel.drive.modules.eld.models.monitor;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.annotations.NonNull;

public abstract class EldBaseMonitorModelDevice extends EldBaseSubMonitorModelImpl {

    protected String existingMalData;
    /**
     * This initializer runs after the superclass constructor returns, which is why accountModel is
     * already assigned when getDeviceId reads it here.
     */
    protected String deviceId = getDeviceId();

    public EldBaseMonitorModelDevice(DatabaseFactory databaseFactory, AccountModel accountModel,
                                     EldDataAccess eldDataAccess, SchedulerProvider scheduler) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler);
    }

    @Override
    public void startMonitor() {
        super.startMonitor();
        restoreExistingMalData();
    }

    @Override
    public String getExistingMalData() {
        return existingMalData;
    }

    protected abstract void onRestoreExistingMalData(@NonNull String malDataId);

    protected synchronized void setExistingMalData(String existingMalData) {
        this.existingMalData = existingMalData;
    }

    protected String getDeviceId() {
        Core360Account currentAccountLegacy = accountModel.getCurrentAccountLegacy();
        return currentAccountLegacy != null ? currentAccountLegacy.getDeviceId() : "";
    }

    private void restoreExistingMalData() {
        try {
            EldEvent existingMal = eldDataAccess
                    .getLatestEventOfTypes(deviceId, getMalDataColumnName(), getMalDataId(),
                            getEventTypeSet(), getEventTypeClear())
                    .blockingGet();
            // If the latest event is a clear event, or there is no event, existingMalData is left
            // untouched.
            if(existingMal != null && existingMal.getEventType().equals(getEventTypeSet())) {
                setExistingMalData(getMalDataId());
                onRestoreExistingMalData(getMalDataId());
            }
        } catch (Exception ex) {
            log.error("restoreExistingMalData failure ", ex);
        }
    }
}

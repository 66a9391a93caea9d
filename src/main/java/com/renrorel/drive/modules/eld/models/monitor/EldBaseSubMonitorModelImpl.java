/*
 * Holds the shared dependencies, the lifecycle and the subscription container for the per-device,
 * per-driver and per-vehicle monitors. Subclasses override startMonitor by calling super first and
 * then adding their subscriptions to disposables. They also answer the abstract hooks that name
 * the flag's id, its database column, and the set and clear event types used in every lookup.
 */
package com.renrorel.drive.modules.eld.models.monitor;

import com.renrorel.drive.lib.helper.DualCompositeDisposable;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation class for the malfunction and data diag monitoring classes.
 */
public abstract class EldBaseSubMonitorModelImpl {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Every subscription a subclass registers goes here, so stopMonitor can drop them all
     * together.
     */
    final protected DualCompositeDisposable disposables = new DualCompositeDisposable();
    final protected DatabaseFactory databaseFactory;
    final protected AccountModel accountModel;
    final protected EldDataAccess eldDataAccess;
    final protected SchedulerProvider scheduler;
    protected boolean isStarted = false;

    public EldBaseSubMonitorModelImpl(DatabaseFactory databaseFactory, AccountModel accountModel,
                                      EldDataAccess eldDataAccess, SchedulerProvider scheduler) {
        this.databaseFactory = databaseFactory;
        this.accountModel = accountModel;
        this.eldDataAccess = eldDataAccess;
        this.scheduler = scheduler;
    }

    public synchronized void startMonitor() {
        // A second start first stops, which clears the earlier subscriptions so they are not
        // duplicated when the subclass adds new ones.
        if(isStarted) {
            stopMonitor();
        }
        isStarted = true;
        log.info("start monitor");
    }

    public synchronized void stopMonitor() {
        log.info("stop monitor");
        disposables.clear();
        isStarted = false;
    }
    protected abstract String getExistingMalData();
    protected abstract String getMalDataId();
    protected abstract String getMalDataColumnName();
    protected abstract String getEventTypeSet();
    protected abstract String getEventTypeClear();
}

/*
 * Tracks a malfunction or data-diagnostic flag per driver rather than per device. startMonitor
 * restarts the base state, then subscribes to driver-list updates and to sign-out events. Each
 * driver in a list without an entry triggers a blocking history lookup. When the latest event
 * found is a set event, the flag and its day id are recorded and the subclass hook is called.
 * Signed-out users are handed to onDriverSignOut one by one. Flags are read back through the
 * userId-keyed getters, and the no-argument getter throws.
 */
package com.renrorel.drive.modules.eld.models.monitor;

import android.support.annotation.WorkerThread;

import com.auth0.jwt.internal.org.apache.commons.lang3.NotImplementedException;
import com.renrorel.drive.lib.helper.LastChanceDisposable;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EldBaseMonitorModelDriver extends EldBaseSubMonitorModelImpl {

    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Each flagged driver has two entries: userId maps to the mal data id, and userId plus the day
     * suffix maps to the event's day id.
     */
    private HashMap<String, String> driverMalDataSet = new HashMap<>();
    private final String extraDayId = "_dayId";
    final protected DriverModel driverModel;
    final protected UserModel userModel;

    public EldBaseMonitorModelDriver(DatabaseFactory databaseFactory, AccountModel accountModel,
                                     EldDataAccess eldDataAccess, SchedulerProvider scheduler,
                                     DriverModel driverModel, UserModel userModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler);
        this.driverModel = driverModel;
        this.userModel = userModel;
    }

    @Override
    public void startMonitor() {
        super.startMonitor();
        disposables.add(monitorDriverChanges());
        disposables.add(monitorDriverSignout());
    }

    private Disposable monitorDriverChanges() {
        LastChanceDisposable disposable = new LastChanceDisposable(5000L);
        disposable.setDisposable(driverModel.observeDriversData()
                .subscribe(data -> {
                    for(Core360User driver: data.getDrivers()) {
                        // Drivers that already have an entry are skipped. Drivers whose last
                        // lookup found nothing, found a clear event or failed have no entry, so
                        // they are queried again on every emission.
                        if(driverMalDataSet.get(driver.getUserId()) != null) {
                            continue;
                        }
                        restoreExistingMalData(driver);
                    }
                    // Reported once per emission, after the whole driver list has been handled.
                    disposable.eventProcessed();
                }, err -> {RxHelper.logDisposableFatal(log, "Monitor driver changes error", err);}));
        return disposable;
    }

    private Disposable monitorDriverSignout() {
        LastChanceDisposable disposable = new LastChanceDisposable(5000L);
        disposable.setDisposable(driverModel.observeSignedOutDrivers()
                .subscribe(users -> {
                    for(Core360User user: users) {
                        onDriverSignOut(user);
                    }
                    disposable.eventProcessed();
                }, err -> RxHelper.logDisposableFatal(log, "monitor driver signning out error", err)));
        return disposable;
    }

    protected synchronized void setExistingMalData(@NonNull Core360User user, String malDataEventType, String dayId) {
        driverMalDataSet.put(user.getUserId(), malDataEventType);
        driverMalDataSet.put(user.getUserId() + extraDayId, dayId);
    }

    /**
     * Driver flags are stored per user, so callers must use the userId overloads; this base-class
     * accessor throws.
     */
    @Override
    protected String getExistingMalData() {
        throw new NotImplementedException("getExistingMalData should not be called on " +
                "EldBaseMonitorModelDriver");
    }

    public String getExistingMalData(@NonNull String userId) {
        return driverMalDataSet.get(userId);
    }

    public String getExistingMalDataDayId(@NonNull String userId) {
        return driverMalDataSet.get(userId + extraDayId);
    }

    @WorkerThread
    private void restoreExistingMalData(@NonNull Core360User driver) {
        // The query filter is the driver's person id plus the subclass's mal data column set to
        // its id.
        HashMap<String, String> map = new HashMap<>();
        map.put("personId", driver.getUserId());
        map.put(getMalDataColumnName(), getMalDataId());
        EldEvent existingMal;
        try {
            // First resolves how many days of history this driver needs, then searches only that
            // window for the newest set or clear event. blockingGet on the resulting Maybe yields
            // null when nothing matches, which the check below handles.
            existingMal = eldDataAccess
                .getDaysOfHistoryRequired(driver).flatMapMaybe(daysRequested ->
                        eldDataAccess.mayLatestEventOfTypes(map, daysRequested.intValue(), getEventTypeSet(),
                                getEventTypeClear()))
                                .blockingGet();
        } catch (Exception e) {
            // A failed lookup leaves the driver without an entry, so the next driver-list emission
            // tries again.
            log.error("Restore existing mal data failed for a driver", e);
            return;
        }
        // The day id of the found event is stored alongside the flag and can be read through
        // getExistingMalDataDayId.
        if(existingMal != null && existingMal.getEventType() != null
                && existingMal.getEventType().equals(getEventTypeSet())) {
            setExistingMalData(driver, getMalDataId(), existingMal.getDayId());
            onRestoreExistingMalData(driver, getMalDataId());
        }
    }

    protected abstract void onDriverSignOut(@NonNull Core360User driverId);

    protected abstract void onRestoreExistingMalData(@NonNull Core360User driver, @NonNull String malDataId);
}

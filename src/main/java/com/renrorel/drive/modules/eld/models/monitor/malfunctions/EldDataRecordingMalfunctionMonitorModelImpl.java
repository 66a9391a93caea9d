/*
 * Detects a data recording malfunction by polling free storage. After startMonitor, it reads the
 * available space of the app's files directory once a minute on the io scheduler. It compares that
 * value with a limit of 1000 MB and, on a change of state, stores or clears the malfunction data
 * and emits an EldDataRecordingMalfunction. generateMalfunction forces either state directly. A
 * restore of stored malfunction data re-emits an active malfunction. Every emission goes through
 * one BehaviorSubject, so a late subscriber still receives the latest state.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.monitor.EldDataRecordingMalfunction;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncMonitorDeviceImpl;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.DataStorageHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDataRecordingMalfunctionMonitorModelImpl extends EldMalfuncMonitorDeviceImpl
        implements EldDataRecordingMalfunctionMonitorModel {
    private static final Logger log = LoggerFactory.getLogger(EldDataRecordingMalfunctionMonitorModelImpl.class);

    /**
     * Limit in megabytes; DataStorageHelper converts it to bytes before each comparison.
     */
    private static long DATA_STORAGE_LIMIT_IN_MB = 1000;
    /**
     * Poll period in milliseconds: 1000 * 60 = 60,000, one minute.
     */
    private static long TIME_CHECKING_INTERVAL = 1000 * 60;

    private BehaviorSubject<EldDataRecordingMalfunction> malfunctionSubject = BehaviorSubject.create();

    private Application application;

    public EldDataRecordingMalfunctionMonitorModelImpl(Application application, DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider scheduler) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler);
        this.application = application;
    }

    @Override
    public void startMonitor() {
        super.startMonitor();

        // An initial delay of 0 makes the first storage check run at once, then every interval.
        disposables.add(
                Observable.interval(0, TIME_CHECKING_INTERVAL, TimeUnit.MILLISECONDS)
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.io())
                    .map(checkMemory -> DataStorageHelper.getAvailableMemorySize(application.getFilesDir()))
                    .subscribe(this::checkForMalfunction,
                            e -> RxHelper.logDisposableFatal(log, "Schedule location validity checking error: ", e))
        );
    }

    @Override
    public Observable<EldMalfunction> observeMalfunctionUpdates() {
        return malfunctionSubject.cast(EldMalfunction.class)
                .observeOn(scheduler.io());
    }

    private void checkForMalfunction(long availableMemorySize) {
        // A malfunction counts as existing when stored malfunction data is non-null.
        boolean hasExistingMalfunction = getExistingMalfunction() != null;
        long limitInBytes = DataStorageHelper.convertMegabytesToBytes(DATA_STORAGE_LIMIT_IN_MB);

        // Changes state only on a crossing: below the limit with nothing stored sets it, above the
        // limit with data stored clears it. Repeated polls on the same side emit nothing, and free
        // space exactly equal to the limit changes nothing either way.
        if (availableMemorySize < limitInBytes && !hasExistingMalfunction) {
            setExistingMalData(getMalDataId());
            malfunctionSubject.onNext(new EldDataRecordingMalfunction(true, deviceId));
        } else if (availableMemorySize > limitInBytes && hasExistingMalfunction) {
            setExistingMalData(null);
            malfunctionSubject.onNext(new EldDataRecordingMalfunction(false, deviceId));
        }

    }

    @Override
    public void generateMalfunction(boolean state){
        // Unlike the polling path, this does not check the current state, so calling it twice with
        // the same value emits twice.
        setExistingMalData(state ? getMalDataId() : null);
        malfunctionSubject.onNext(new EldDataRecordingMalfunction(state, deviceId));
    }

    public String getExistingMalfunction(){
        return getExistingMalData();
    }

    @Override
    protected String getMalDataId() {
        return "malfunctionDataRecording";
    }

    @Override
    protected void onRestoreExistingMalData(String malData) {
        if(malData == null){
            return;
        }

        // Emits only when restored data exists; a null restore leaves the subject untouched.
        malfunctionSubject.onNext(new EldDataRecordingMalfunction(true, true, false, deviceId));
    }
}

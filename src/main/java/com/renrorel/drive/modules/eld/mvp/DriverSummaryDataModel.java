/*
 * Turns driver and ELD event data into summary objects for display. The list stream follows the
 * driver data state and builds one summary per distinct primary or secondary driver, sharing its
 * latest list among all subscribers. The per-driver stream merges three sources: the stored latest
 * status change event, a fresh lookup on each ELD event sync step, and newly saved status change
 * events for that driver. It maps each event to a summary carrying the status name. A one-shot
 * lookup by driver id resolves the user in the current account and takes the first summary that
 * stream produces.
 */
package com.renrorel.drive.modules.eld.mvp;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.eld.data.EldDriverSummaryData;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserDataState;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider of the data for the driver summary signals
 */
public class DriverSummaryDataModel {
    private static final Logger log = LoggerFactory.getLogger(DriverSummaryDataModel.class);

    private final UserModel userModel;
    private final DriverLogContextModel driverLogContext;
    private final DriverModel driverModel;
    private final EldDataAccess eldDataAccess;
    private final SyncModuleClient syncClient;
    private final EldDataChangeModel eldDataChangeModel;
    private final SchedulerProvider scheduler;

    /**
     * Cached stream, created on the first call to observeDriverSummaries; later calls return the
     * same instance.
     */
    private Observable<List<EldDriverSummaryData>> observeDriverSummaries;

    public DriverSummaryDataModel(UserModel userModel,
                                  DriverLogContextModel driverLogContext,
                                  DriverModel driverModel,
                                  EldDataAccess eldDataAccess,
                                  SyncModuleClient syncClient,
                                  EldDataChangeModel eldDataChangeModel,
                                  SchedulerProvider scheduler) {
        this.userModel = userModel;
        this.driverLogContext = driverLogContext;
        this.driverModel = driverModel;
        this.eldDataAccess = eldDataAccess;
        this.eldDataChangeModel = eldDataChangeModel;
        this.syncClient = syncClient;
        this.scheduler = scheduler;
    }

    /**
     * The map step yields an empty list when the state has neither a primary nor any secondary
     * driver. replay(1).autoConnect() subscribes upstream once, on the first subscriber, and hands
     * each later subscriber the last list built, so all callers share one driver data
     * subscription.
     */
    public Observable<List<EldDriverSummaryData>> observeDriverSummaries() {
        if (observeDriverSummaries == null) {
            observeDriverSummaries = driverModel.observeDriversData()
                    .map(new Function<UserDataState, List<EldDriverSummaryData>>() {

                        @NonNull
                        @Override
                        public List<EldDriverSummaryData> apply(@NonNull UserDataState userDataState) {
                            final List<EldDriverSummaryData>
                                    driverSummaryData =
                                    new ArrayList<>();
                            if (userDataState.getPrimaryDriver() != null ||
                                !CollectionHelper.nullOrEmpty(
                                        userDataState.getSecondaryDrivers())) {
                                // A set, so that a user listed both as primary and as secondary
                                // yields one summary, as far as the user's equality allows; the
                                // set's iteration order, not primary-first, sets the order of the
                                // resulting list.
                                final Set<Core360User> driversSet = new HashSet<>();
                                // Only secondary drivers may be present: a null primary is not a driver.
                                if (userDataState.getPrimaryDriver() != null) {
                                    driversSet.add(userDataState.getPrimaryDriver());
                                }
                                driversSet.addAll(userDataState.getSecondaryDrivers());
                                for (Core360User driverFromSet : driversSet) {
                                    driverSummaryData.add(new EldDriverSummaryData(driverFromSet));
                                }
                            }
                            return driverSummaryData;
                        }
                    })
                    .replay(1).autoConnect();
        }
        return observeDriverSummaries;
    }

    /**
     * Items arrive in whatever order the three sources produce them, so a summary may repeat the
     * previous status. The initial and sync-triggered lookups add nothing when the driver has no
     * status change event, because an empty Maybe emits no item.
     */
    public Observable<EldDriverSummaryData> observeDriverSummary(Core360User driver) {
        // Only statusChange events whose person id matches the driver's user id pass; each one is
        // asserted to arrive off the UI thread.
        return Observable.merge(eldDataChangeModel.observeNewestEldEventSaved()
                        .filter(value -> "statusChange".equals(value.getEventType()) &&
                                         driver.getUserId().equals(value.getPersonId()))
                        .doOnNext(RxHelper::assertNonUi),
                syncClient.observeSyncingStep(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                        .flatMapMaybe(new Function<Core360SyncStatus, MaybeSource<EldEvent>>() {
                            @Override
                            public MaybeSource<EldEvent> apply(@NonNull Core360SyncStatus status) {
                                return eldDataAccess.mayLatestStatusChangeEvent(driver);
                            }
                        }).subscribeOn(scheduler.io()),
                eldDataAccess.mayLatestStatusChangeEvent(driver).toObservable()
        ).map(new Function<EldEvent, EldDriverSummaryData>() {
            @NonNull
            @Override
            public EldDriverSummaryData apply(@NonNull EldEvent value) {
                // A fresh summary is built per event; its status name is null when the event has
                // no status.
                final EldDriverSummaryData eldDriverSummaryData = new EldDriverSummaryData();
                eldDriverSummaryData.setDriver(driver);
                eldDriverSummaryData.setStatusName(
                        value.getStatus() != null ? value.getStatus().getName() : null);
                return eldDriverSummaryData;
            }
        });
    }

    /**
     * Fails with NoSuchElementException when no user with that id is in the current account,
     * because the empty Maybe becomes an empty stream. Otherwise it succeeds with the first
     * summary from observeDriverSummary. If there is no stored status event, it waits for a sync
     * step or a newly saved event.
     */
    public Single<EldDriverSummaryData> getDriverSummary(String driverId) {
        return userModel.mayUserFromCurrentAccount(driverId).flatMapObservable(new Function<Core360User, ObservableSource<? extends EldDriverSummaryData>>() {
            @Override
            public ObservableSource<? extends EldDriverSummaryData> apply(@NonNull Core360User driver) {
                return observeDriverSummary(driver);
            }
        }).firstOrError();
    }
}

/*
 * Tracks, per driver, whether an active EldEvent has requiredFieldsValid false, and raises or
 * clears a missing-data diagnostic for that driver. startMonitor starts the inherited driver
 * monitor and then subscribeToDataUpdates. That method reacts to sync updates and local event
 * saves, queries each current driver's oldest such event, and either emits a set diagnostic
 * through fireDriverSignIn or clears a stored one through deactivateMissingDataDiagnostic. The
 * stored id and day id per driver live in the inherited base and serve as the dedupe key, and
 * every change reaches observers through dataDiagSubject.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.data.monitor.EldMissingDataDiag;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldMissingDataDiagMonitorModelDriverImpl extends EldBaseDataDiagMonitorModelDriverImpl implements EldMissingDataDiagMonitorModel {
    private static final Logger log = LoggerFactory.getLogger(EldMissingDataDiagMonitorModelDriverImpl.class);

    /**
     * Typed to the concrete diagnostic so getDriver and getMissingElementDayId are available;
     * observeDataDiagUpdates widens it with cast.
     */
    private final BehaviorSubject<EldMissingDataDiag> dataDiagSubject = BehaviorSubject.create();


    private final DatabaseFactory databaseFactory;
    private final SyncModuleClient syncModuleClient;
    private final DriverModel driverModel;
    private final PushObservable pushObservable;
    private final SchedulerProvider schedulerProvider;
    private final ScreenModel screenModel;
    private final EldDataChangeModel eldDataChangeModel;

    public EldMissingDataDiagMonitorModelDriverImpl(DatabaseFactory databaseFactory, SyncModuleClient syncModuleClient, DriverModel driverModel, PushObservable pushObservable, SchedulerProvider schedulerProvider, UserModel userModel, AccountModel accountModel, EldDataAccess eldDataAccess, ScreenModel screenModel, EldDataChangeModel eldDataChangeModel) {
        super(databaseFactory, accountModel, eldDataAccess, schedulerProvider, driverModel, userModel);
        this.databaseFactory = databaseFactory;
        this.syncModuleClient = syncModuleClient;
        this.driverModel = driverModel;
        this.pushObservable = pushObservable;
        this.schedulerProvider = schedulerProvider;
        this.screenModel = screenModel;
        this.eldDataChangeModel = eldDataChangeModel;
    }


    /**
     * True only when a sync status reports at least one updated EldEvent record; false values are
     * dropped by the filter in subscribeToDataUpdates.
     */
    private Observable<Boolean> observeSyncUpdates() {
        return syncModuleClient.observeSyncingStatus(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.io())
                .map(status -> status.getCountUpdates() > 0);
    }

    private void subscribeToDataUpdates() {
        // switchMap restarts the inner chain on every drivers-state emission, so triggers always
        // fan out over the current driver list. Sync and save triggers are merged and debounced by
        // 3000 ms, so five saves within one second cause a single query pass three seconds after
        // the last one. Events without a personId are dropped, and users whose isEldExempt is true
        // get no diagnostic.
        disposables.add(RxHelper.hotErrorSafe(log, "subscribeToDataUpdates", () -> driverModel.observeDriversData()
                .observeOn(schedulerProvider.io())
                .switchMap(state -> observeSyncUpdates()
                        .mergeWith(eldDataChangeModel.observeEldEventSaved()
                                        .map(eldEvent -> true)
                        )
                        .filter(b -> b)
                        .debounce(3000, TimeUnit.MILLISECONDS)
                        .flatMap(sync -> Observable.fromIterable(state.getDrivers()))
                        .flatMapMaybe(user -> mayDataMissingEldEvent(user)
                                .doOnComplete(() -> {
                                    // An empty query result means the driver has no invalid event
                                    // now. The diagnostic is cleared only if one is stored, so
                                    // repeated passes do not emit repeated clears.
                                    String existingMalData = getExistingMalData(user.getUserId());
                                    if (existingMalData == null) {
                                        return;
                                    }
                                    deactivateMissingDataDiagnostic(user);
                                })
                        )
                        .filter(event -> event.getPersonId() != null)
                        .flatMapMaybe(event -> userModel.mayUserFromCurrentAccount(event.getPersonId())
                                .filter(user -> !user.isEldExempt())
                                .map(user -> new EldMissingDataDiag(screenModel, true, true, true, user, event.getDayId())))
                        .doOnNext(RxHelper::assertNonUi)
                ))
                .filter(diag -> {
                    // Dedupes per driver and day. A stored diagnostic for day A drops a new one
                    // for day A but lets one for day B through, and a driver with nothing stored
                    // lets everything through.
                    String existingMalData = getExistingMalData(diag.getDriver().getUserId());
                    String existingMalDataDayId = getExistingMalDataDayId(diag.getDriver().getUserId());
                    return existingMalData == null || existingMalDataDayId == null || !existingMalDataDayId.equals(diag.getMissingElementDayId());
                })
                .flatMapSingle(diag -> shouldCreateDiagnosticSetEvent(diag.getDriver()).map(b -> {
                    // When the newest set-or-clear event in the history window is a set, the
                    // diagnostic is still emitted but flagged with createNoEvent.
                    if (!b) {
                        diag.createNoEvent();
                    }
                    return diag;
                }))
                .subscribe(this::fireDriverSignIn, e -> RxHelper.logDisposableFatal(log, "subscribeToDataUpdates ", e)));
    }

    /**
     * Stores the id and day before emitting, so the day filter in subscribeToDataUpdates sees this
     * diagnostic on the next pass.
     */
    private void fireDriverSignIn(EldMissingDataDiag diag) {
        setExistingMalData(diag.getDriver(), getMalDataId(), diag.getMissingElementDayId());
        log.debug("CardMaldata new Maldata for:{} dayId:{}", diag.getDriver(), diag.getMissingElementDayId());
        dataDiagSubject.onNext(diag);
    }

    /**
     * Clears both stored values so the next invalid event, for any day, passes the filter again;
     * the clear diagnostic carries a null day.
     */
    private void deactivateMissingDataDiagnostic(Core360User driver) {
        setExistingMalData(driver, null, null);
        dataDiagSubject.onNext(new EldMissingDataDiag(screenModel, false, true, true, driver, null));
    }

    @Override
    public void replaceEvents(Core360User user) {
        log.debug("Setting all events for driver {} to have a whenReplaced value", user);

        // Zero days removes the date limit, ascending picks the oldest event, and queryForFirst
        // returns at most one row, so one event per call is stamped and upserted. If the driver
        // has no such event, flatMapSingle fails on the empty Maybe and the error handler logs it.
        mayDataMissingEldEvent(user, 0, true)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.io())
                .flatMapSingle(eldEvent -> {
                    eldEvent.setWhenReplaced(new Date());
                    eldEvent.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
                    return databaseFactory.usingSingleAppDatabase(database -> database.upsert(eldEvent));
                }).subscribe(eldEvent -> {
            log.debug("replaceEvents with {}", eldEvent);
        }, throwable -> {
            log.error("replaceEvents error ", throwable);
        });
    }


    /**
     * Returns the first active event of the driver with invalid required fields, ordered by whenOccurred.
     * When daysOfHistoryRequired is above 0, only events after the start of that day are searched.
     *
     * @param driver
     * @return Maybe<EldEvent>  never null.
     */
    public Maybe<EldEvent> mayDataMissingEldEvent(Core360User driver, int daysOfHistoryRequired, boolean ascending) {
        // The start of the day is fetched even when daysOfHistoryRequired is 0, but it is only
        // applied for values above 0.
        return eldDataAccess.getStartOfTheDay(driver, daysOfHistoryRequired)
                .flatMapMaybe(startOfTheDay -> databaseFactory.usingMaybeAppDatabase(database -> {
                    // QueryBuilder and Where are OrmLite types, so the generic database must be
                    // the OrmLite implementation or the cast throws ClassCastException.
                    OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;
                    QueryBuilder builder = ormLiteDatabase.getQueryBuilder(EldEvent.class);
                    Where where = builder.where();
                    where.and(
                            where.eq("personId", driver.getUserId()),
                            where.eq("recordStatus", "active"),
                            where.eq("requiredFieldsValid", false)
                    );

                    // where.and() with no arguments appends this condition to the three already
                    // combined, rather than starting a separate group.
                    if (daysOfHistoryRequired > 0) {
                        where.and().gt("whenOccurred", startOfTheDay);  // only use the required days of history.
                    }

                    builder.orderBy("whenOccurred", ascending);
                    return ormLiteDatabase.queryForFirst(builder);
                }))
                .doOnError(throwable -> {
                    log.error("fail to get the lastest missing data EldEvent: ", throwable);
                });
    }

    /**
     * Uses the driver's required days of history and ascending order, so it returns the oldest
     * invalid event within that window.
     */
    public Maybe<EldEvent> mayDataMissingEldEvent(Core360User driver) {
        return eldDataAccess.getDaysOfHistoryRequired(driver).flatMapMaybe(daysOfHistoryRequired -> mayDataMissingEldEvent(driver, daysOfHistoryRequired, true));
    }

    /**
     * Returns false only when the newest dataDiagnosticSet or dataDiagnosticClear event after the
     * window start is a set. A newest clear, or no such event at all through toSingle(true), gives
     * true. Example: a set at 9:00 followed by a clear at 10:00 gives true, while a set alone
     * gives false.
     */
    private Single<Boolean> shouldCreateDiagnosticSetEvent(Core360User driver) {
        return eldDataAccess.getDaysOfHistoryRequired(driver)
                .flatMap(daysOfHistoryRequired -> eldDataAccess.getStartOfTheDay(driver, daysOfHistoryRequired))
                .flatMapMaybe(startOfTheDay -> databaseFactory.usingMaybeAppDatabase(database -> {
                    OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;
                    QueryBuilder<EldEvent, Object> builder = ormLiteDatabase.getQueryBuilder(EldEvent.class);
                    Where where = builder.where();
                    where.and(
                            where.eq("personId", driver.getUserId()),
                            where.or(
                                    where.eq("eventType", "dataDiagnosticSet"),
                                    where.eq("eventType", "dataDiagnosticClear")
                            )
                    );
                    where.and().gt("whenOccurred", startOfTheDay);
                    // Descending order makes queryForFirst return the newest matching event.
                    builder.orderBy("whenOccurred", false);
                    return ormLiteDatabase.queryForFirst(builder);
                }))
                .map(eldEvent -> "dataDiagnosticClear".equals(eldEvent.getEventType()))
                .toSingle(true);
    }

    @Override
    public void startMonitor() {
        // The inherited start runs first, and then the data subscription is added to the same
        // disposables.
        super.startMonitor();
        subscribeToDataUpdates();
    }

    @Override
    protected void onDriverSignOut(Core360User driver) {
        // Sign-out clears the stored values and emits a clear with the third flag false and no day
        // id argument.
        setExistingMalData(driver, null, null);
        dataDiagSubject.onNext(new EldMissingDataDiag(screenModel, false, true, false, driver));
    }

    @Override
    protected void onRestoreExistingMalData(Core360User driver, String existingMalData) {
        // Restoring re-queries rather than relying on the stored value. The oldest invalid event's
        // day id is re-emitted as an active diagnostic; if there is no such event, nothing is
        // emitted and the stored value stays as it is.
        disposables.add(eldDataAccess.getDaysOfHistoryRequired(driver)
                .flatMapMaybe(daysOfHistoryRequired -> mayDataMissingEldEvent(driver, daysOfHistoryRequired, true))
                .subscribe(eldEvent -> {
                    dataDiagSubject.onNext(new EldMissingDataDiag(screenModel, true, true, false, driver, eldEvent.getDayId()));
                }, throwable -> {
                    log.error("mayDataMissingEldEvent Error: {}", throwable);
                })
        );
    }

    @Override
    public Observable<EldDataDiag> observeDataDiagUpdates() {
        // cast widens EldMissingDataDiag to EldDataDiag for the interface, and emissions are
        // observed on the io scheduler.
        return dataDiagSubject.cast(EldDataDiag.class).observeOn(scheduler.io());
    }

    @Override
    protected String getMalDataId() {
        return "diagnosticMissingDataElements";
    }


}

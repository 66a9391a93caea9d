/*
 * Supplies ELD context built from account, driver and storage sources. The active driver lives in
 * a BehaviorSubject that callers set and read. The timezone follows the primary driver, while the
 * enabled flag combines the account license with the driver's ELD flag. The driver-change trigger
 * merges day rollovers, ruleset events and driver-list updates. The timezone, enabled and
 * driver-change streams are each built lazily once, under a lock on this instance, and shared
 * through replay(1).autoConnect(), so later subscribers get the last value at once. Shipment lists
 * go to and from the key-value store.
 */
package com.renrorel.drive.modules.eld.models;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.Optional;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.lib.helpers.LocaleHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.OperatingAuthority;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserDataState;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldContextDataAccessImpl implements EldContextDataAccess {

    /**
     * Key-value store key used for both reading and writing the shipment list, so the two methods
     * must keep using the same key.
     */
    private static final String KEY_SHIPMENT = "KEY_SHIPMENT";
    /**
     * Gson type token for ArrayList<String>, so the stored list is read back with its element type
     * despite generic erasure.
     */
    private static final Type shipmentParseType = new TypeToken<ArrayList<String>>() {
    }.getType();
    /**
     * Shared stream cached by observeAllSourceDriverChange; it is reset to null on error so the
     * next call builds a fresh one.
     */
    protected Observable<?> observeAllDrivers;

    private static final Logger log = LoggerFactory.getLogger(EldContextDataAccessImpl.class);

    private final UserModel userModel;
    private final AccountModel accountModel;
    private final DriverModel driverModel;
    private final DatabaseFactory databaseFactory;
    private final KeyValueStoreModel keyValueStore;
    private final EldDataAccess eldDataAccess;
    private final SchedulerProvider scheduler;
    private final EldDataChangeModel eldDataChangeModel;

    /**
     * Cached shared streams, null until the first call to the matching observe method.
     */
    private Observable<TimeZone> timezoneObservable;
    private Observable<Boolean> observeEldEnabled;

    /**
     * Holds the latest active driver, where an empty Optional means none. It has no initial value,
     * so getActiveDriver and the methods built on it wait until changeActiveDriver has been called
     * once.
     */
    private final BehaviorSubject<Optional<Core360User>> activeDriverSubject = BehaviorSubject.create();
    private Observable<Core360User> observeActiveDriver;

    /**
     * Only stores the dependencies; no stream is built or subscribed here.
     */
    public EldContextDataAccessImpl(UserModel userModel,
                                    AccountModel accountModel,
                                    DriverModel driverModel,
                                    DatabaseFactory databaseFactory,
                                    KeyValueStoreModel keyValueStore,
                                    EldDataAccess eldDataAccess,
                                    SchedulerProvider scheduler,
                                    EldDataChangeModel eldDataChangeModel) {
        this.userModel = userModel;
        this.accountModel = accountModel;
        this.driverModel = driverModel;
        this.databaseFactory = databaseFactory;
        this.keyValueStore = keyValueStore;
        this.eldDataAccess = eldDataAccess;
        this.scheduler = scheduler;
        this.eldDataChangeModel = eldDataChangeModel;
    }

    /**
     * The first delay is end of day + 1 + random(0..119) - now. For example, with the end of day
     * 10,000 ms away and a random value of 50, the first tick comes after 10,051 ms, then every
     * 86,400,000 ms (24 h). Each tick is mapped to the driver's current day id.
     */
    @Override
    public Observable<String> observeDayIdChange(Core360User driver) {
        // first tick shortly after the end of the day (small random offset), then once a day
        return eldDataAccess.getEndOfTheDay(driver)
            .flatMapObservable(time -> Observable.interval(time.getTime() + 1 + new Random().nextInt(120) - System
                .currentTimeMillis(), 86400000, TimeUnit.MILLISECONDS)
                .flatMapSingle(l -> eldDataAccess.getTodayDayId(driver)));
    }

    @Override
    public Observable<TimeZone> observeEldTimezone() {
        // The outer check skips locking once the stream exists, and the inner recheck stops two
        // threads from each building their own stream.
        if (timezoneObservable == null) {
            synchronized (this) {
                if (timezoneObservable != null) return timezoneObservable;
                // Each drivers-data emission is turned into the primary driver's timezone.
                // distinctUntilChanged drops emissions when only other driver fields changed.
                timezoneObservable = driverModel
                    .observeDriversData() // only primary driver change determine tz, active driver can be anyone
                    .flatMapSingle(driverData -> eldDataAccess.getEldTimezone(driverData.getPrimaryDriver()).doOnSuccess(timeZone -> {
                                log.info("Main user '{}' timezone is '{}' - tablet timeZone is '{}'",
                                    driverData.getPrimaryDriver(), timeZone, TimeZone.getDefault());
                            }
                        )
                    )
                    .distinctUntilChanged()
                    .replay(1).autoConnect();
            }
        }
        return timezoneObservable;
    }

    @Override
    public Single<TimeZone> getEldTimezone() {
        // Errors if the timezone stream completes without emitting a value.
        return observeEldTimezone().firstOrError();
    }

    /**
     * Fallback order is the driver's own valid locale, then the account locale for the driver's
     * division and terminal, then the account-wide locale, then the device default.
     */
    @Override
    public Single<Locale> getEldLocale(Core360User user) {
        // eld locale have been set into active driver - so skip other checks
        if (user != null && LocaleHelper.localValidator().apply(user.getLocale())) {
            return Single.just(LocaleHelper.createLocale(user.getLocale()));
        }

        // With no current account the Maybe is empty and toSingle gives the device default. Errors
        // are logged and also give the device default, so the Single never fails from account
        // lookup.
        return accountModel.mayCurrentAccount().map((account) -> {
            Locale fromID = null;
            // The division/terminal lookup needs a user, so with a null user this step is skipped
            // and the account-wide locale is tried next.
            if (user != null) fromID = account.getAdtLocale(user.getDivisionId(), user.getTerminalId());

            if (fromID != null) {
                return fromID;
            }

            final Locale fromAccount = account.getAdtLocale();
            if (fromAccount != null) {
                return fromAccount;
            }

            return Locale.getDefault();
        }).onErrorReturn(throwable -> {
            log.error("getEldLocale with bad data - return default locale", throwable);
            return Locale.getDefault();
        }).toSingle(Locale.getDefault());
    }

    @Override
    public Maybe<List<String>> getDefaultEldShipments() {
        // The account is read on the io scheduler. The result is empty when there is no account,
        // no operating authority, or a null or empty shipping-number list.
        return accountModel.mayCurrentAccount().subscribeOn(scheduler.io()).flatMap((account) -> {
            OperatingAuthority authority = account.getAdtOperatingAuthority();
            if (authority != null && !CollectionHelper.nullOrEmpty(authority.getShippingNumbers())) {
                return Maybe.just(authority.getShippingNumbers());
            }

            return Maybe.empty();
        });
    }

    @Override
    @WorkerThread
    public Single<List<String>> getEldShipments() {
        // values might have changed in runtime -> always load from the key value store
        return Single.just(true).subscribeOn(scheduler.io()).map((b) -> {
            // Nothing stored yields null, which becomes an empty list, so callers get a list and
            // not null.
            final List<String> object = keyValueStore.getObject(KEY_SHIPMENT, shipmentParseType);
            if (object == null) return new ArrayList<>();
            return object;
        });
    }

    @Override
    @WorkerThread
    public Single<Boolean> storeEldShipments(List<String> shipments) {
        // With no subscribeOn, the write runs on the subscribing thread and only when subscribed,
        // not when this method is called.
        return Single.just(true).map((b) -> {
            keyValueStore.putObject(KEY_SHIPMENT, shipments);
            return true;
        });
    }

    @Override
    public Observable<Boolean> observeEldEnabled() {
        if (observeEldEnabled == null) {
            synchronized (this) {
                if (observeEldEnabled != null) return observeEldEnabled;
                // combineLatest emits nothing until both sources have emitted once. Afterwards the
                // result is true only while the license is present and ELD-activated and the
                // driver flag is true. The cast fails the stream if the account is not a
                // Core360AccountData.
                observeEldEnabled = Observable.combineLatest(
                    accountModel.observeCurrentAccount().cast(Core360AccountData.class).map((a) -> a.getLicense() != null && a.getLicense().isEldActivated()),
                    driverModel.observeEldEnabled(),
                    (a, b) -> {
                        return a && b;
                    })
                    .distinctUntilChanged()
                    .replay(1).autoConnect();
            }
        }
        return observeEldEnabled;
    }

    @Override
    public Observable<?> observeAllSourceDriverChange() {
        if (observeAllDrivers == null) {
            synchronized (this) {
                if (observeAllDrivers != null) {
                    return observeAllDrivers;
                }

                // switchMap drops the previous drivers' day-id timers and ruleset listener each
                // time driver data changes. The merged sources are per-driver day-id ticks,
                // ruleset change events for any vehicle (null vehicle id), and a hash of the
                // driver set. Their values differ in type, so only the emission matters.
                observeAllDrivers = driverModel.observeDriversData()
                    .subscribeOn(scheduler.io())
                    .switchMap(driverData -> {
                        Observable<UserDataState> dataObservable = Observable.just(driverData);
                        return Observable.merge(
                            Observable.fromIterable(driverData.getDrivers())
                                .flatMap(this::observeDayIdChange)
                                .subscribeOn(scheduler.io()),
                            dataObservable.switchMap((a) -> eldDataChangeModel.observeNewestEldEventSaved(null, "rulesetChange")).subscribeOn(scheduler.io()),
                            Observable.just(new HashSet<>(driverData.getDrivers()).hashCode())
                                .distinctUntilChanged()
                                .subscribeOn(scheduler.io())
                        );
                    })
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .doOnNext((a) -> {
                        log.debug("sourceDriverContextChange trigger onNext");
                    })
                    .doOnError((error) -> {
                        // allow to start again
                        observeAllDrivers = null;
                    })
                    .replay(1).autoConnect();
            }
        }
        return observeAllDrivers;
    }

    @Override
    public Single<Integer> getDaysOfHistoryRequired() {
        // Uses only the active driver, never the primary one. With no active driver, the default
        // of getDaysOfHistoryRequired(null) applies.
        return getActiveDriver().flatMap((driver) -> eldDataAccess.getDaysOfHistoryRequired(driver.orElse(null)));
    }

    @Override
    public Observable<Optional<Core360User>> observeActiveDriver() {
        // Emissions are delivered on the io scheduler, so subscribers must not touch UI directly.
        return activeDriverSubject.observeOn(scheduler.io());
    }

    @Override
    public Single<Optional<Core360User>> getActiveDriver() {
        return observeActiveDriver().firstOrError();
    }

    @Override
    public Maybe<Core360User> mayActiveOrPrimaryDriver() {
        // The active driver is used when set, otherwise the first driver emitted by
        // driverModel.getDriversData(). If that source emits nothing, the Maybe is empty.
        return getActiveDriver()
            .flatMapMaybe((optDriver) -> optDriver.isPresent() ? Maybe.just(optDriver.get())
                : driverModel.getDriversData().firstElement());
    }

    @Override
    public void changeActiveDriver(@Nullable Core360User user) {
        // send everything out - null check for Optional.ofNullable done there anyway
        activeDriverSubject.onNext(Optional.ofNullable(user));
    }
}

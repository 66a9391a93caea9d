/*
 * Decides when to cover the screen with the lock-down activity and when to raise the
 * unidentified-driving alert, by turning config, context, telematics, driver, location, screen and
 * foreground-app streams into shared flags. initialize() must run first: it seeds lockDownSubject,
 * loads the whitelist and subscribes every stream into disposables. Each emission updates a flag
 * and then calls showOrHideLockScreen() or showUnidentifiedDrivingScreen(). The lock shows only
 * while moving, telematics connected, lock-down enabled, the screen on and no whitelisted app in
 * front. The alert needs no signed-in driver, speed above the threshold, and both the policy and
 * the local preference enabled.
 */
package com.renrorel.drive.modules.safety.models;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.renrorel.drive.android.modules.safety.activities.AlertActivity;
import com.renrorel.drive.android.modules.safety.activities.LockDownActivity;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.RxBoolPreferences;
import com.renrorel.drive.modules.config.Config;
import com.renrorel.drive.modules.config.ConfigCompilers;
import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.ContextApp;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockDownModelImpl implements LockDownModel {

    private static final Logger log = LoggerFactory.getLogger(LockDownModelImpl.class);

    /* default */ static class PrimaryVehicleContext {
        String vehicleId;
        String accountId;
        /**
         * Set by the account lookup in movingObservable before the telematics subscription reads
         * it.
         */
        Core360Account account;

        /**
         * Keeps only the first element each set's iterator yields; with several entries in a
         * HashSet that choice is arbitrary. vehicleId is read only when an account exists, so an
         * empty account set leaves both ids null. The unread Boolean lets this constructor serve
         * as the three-source combineLatest function.
         */
        PrimaryVehicleContext(Set<String> accounts, Set<String> vehicleIds, Boolean ignored) {
            if (!CollectionHelper.nullOrEmpty(accounts)) {
                this.accountId = accounts.iterator().next();

                if (!CollectionHelper.nullOrEmpty(vehicleIds)) {
                    this.vehicleId = vehicleIds.iterator().next();
                }
            }
        }

        public void setAccount(Core360Account account) {
            this.account = account;
        }
    }

    /**
     * Policy payload for the unidentified-driving alert; defaultConfig() has the alert enabled and
     * is passed to the config compiler as its default value.
     */
    private static class UnidentifiedDrivingConfig implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean isEnabled;

        static UnidentifiedDrivingConfig defaultConfig() {
            UnidentifiedDrivingConfig config = new UnidentifiedDrivingConfig();
            config.isEnabled = true;

            return config;
        }

        @Override
        public String toString() {
            return String.format("LockDownConfig{isEnabled=%s}", isEnabled);
        }
    }

    /**
     * Lock-down policy payload: lock-down is on unless isDisabled is true, and whiteListApps holds
     * package names that suppress the lock screen. disabled() is the default value passed to the
     * compiler, and with it lock-down stays off.
     */
    private static class LockDownConfig implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean isDisabled;
        public Set<String> whiteListApps;

        static LockDownConfig disabled() {
            LockDownConfig config = new LockDownConfig();
            config.isDisabled = true;

            return config;
        }

        @Override
        public String toString() {
            return String.format("LockDownConfig{isDisabled=%s}", isDisabled);
        }
    }

    private static final int LOCK_WAIT_TIME = 3000;
    /**
     * Speed threshold in metres per second, the unit of Location.getSpeed(). The check is strictly
     * greater, so exactly this speed counts as not driving.
     */
    private static final float MIN_SPEED_NO_DRIVER = 8.333334F;
    /**
     * The single telematics channel requested in movingObservable; it matches the channel name of
     * the synthetic starting reading.
     */
    private static final String[] CHANNELS = new String[]{"IsMoving"};

    /**
     * Holds every subscription made by initialize() and registerWhiteListApps(). initialize()
     * clears it first, so calling it again replaces the subscriptions instead of stacking them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Package names from the latest lock-down config, replaced as a whole on each config emission.
     */
    private final Set<String> whiteListApps = new HashSet<>();
    private final Observable<LockDownConfig> configObservable;
    private final Observable<Set<String>> userSignedObservable;
    private final Observable<TelematicData> movingObservable;
    private final Observable<Boolean> unidentifiedDrivingObservable;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Current lock-down enabled flag; it holds no value until initialize() pushes false, and then
     * it follows the config.
     */
    private final BehaviorSubject<Boolean> lockDownSubject = BehaviorSubject.create();
    private final ConfigService configService;
    private final AccountModel accountModel;
    private final DriverModel driverModel;
    private final ScreenModel screenModel;
    private final ContextService contextService;
    private final TelematicModel telematicModel;
    private final LocationModel locationModel;
    private final DeviceMonitor deviceMonitor;
    private final SchedulerProvider scheduler;
    private Application application;
    /**
     * Last foreground app reported by screenModel, written on the UI scheduler. It is null until
     * the first emission, and while null the whitelist and visibility checks all answer false.
     */
    private ContextApp currentApp;
    /**
     * Subscription to unidentifiedDrivingObservable while the alert policy is on; null or disposed
     * means nothing is watching.
     */
    private Disposable unidentifiedDrivingDisposable;
    private ScheduledFuture<?> futureReLock;

    /**
     * Flags written by the streams in initialize() and read by showOrHideLockScreen();
     * isMultipleUsersSignedIn only appears in its log lines.
     */
    private boolean isMultipleUsersSignedIn = false;
    private boolean isMoving = false;
    private boolean isBluetoothConnected = false;
    /**
     * Assumed on until deviceMonitor reports otherwise, so the lock can show before the first
     * screen event arrives.
     */
    private boolean screenOn = true;


    public LockDownModelImpl(Application context,
                             ConfigService configService,
                             AccountModel accountModel,
                             DriverModel driverModel,
                             ContextService contextService,
                             TelematicModel telematicModel,
                             LocationModel locationModel,
                             SchedulerProvider scheduler,
                             DeviceMonitor deviceMonitor,
                             ScreenModel screenModel) {
        this.configService = configService;
        this.accountModel = accountModel;
        this.driverModel = driverModel;
        this.contextService = contextService;
        this.telematicModel = telematicModel;
        this.application = context;

        // Subscribed both by the merge in initialize() and by registerWhiteListApps(): one use
        // drives the enabled flag, the other drives the whitelist.
        this.configObservable = configService.getConfig("com.renrorel.drive.policy.LOCK_DOWN")
            .map(ConfigCompilers.objectSimpleConfigCompiler(LockDownConfig.class, Config.getContextComparator(), LockDownConfig.disabled()));

        this.locationModel = locationModel;
        this.scheduler = scheduler;
        this.deviceMonitor = deviceMonitor;

        this.screenModel = screenModel;

        // Emits IsMoving telematics for the current account's primary vehicle. The latest account
        // and vehicle context values are paired, the account is fetched and attached, and
        // switchMap drops the previous vehicle's stream whenever the context changes.
        this.movingObservable = Observable.combineLatest(
            contextService.getValues("currentAccount"),
            contextService.getValues("primaryVehicle"),
            Observable.just(false),
            PrimaryVehicleContext::new)
            .flatMap(context2 ->
                accountModel.getAccount(context2.accountId)
                    .doOnSuccess(context2::setAccount)
                    .map(account -> context2)
                    .toObservable()
            )
            .switchMap(context2 -> {
                        // Synthetic not-moving reading emitted first, so isMoving resets to false
                        // on every context change until the device reports.
                        TelematicData data =
                            new TelematicData(
                                context2.account,
                                context2.vehicleId,
                                "IsMoving",
                                false,
                                new Date());

                        return telematicModel.observeTelematicData(
                            context2.account, context2.vehicleId, CHANNELS).startWith(data)
                            .subscribeOn(scheduler.io());
                    }
            );

        this.userSignedObservable = contextService.getValues("user");

        // Emits true while no one is signed in as a driver and the device travels faster than
        // MIN_SPEED_NO_DRIVER. Any signed-in driver switches to a single false and drops the
        // location stream.
        this.unidentifiedDrivingObservable = driverModel.observeDrivers()
                .observeOn(scheduler.io())
                .switchMap(userState -> {
                    if (userState.userIds.size() > 0) {
                        return Observable.just(false);
                    }

                    final Observable<Location> locations = locationModel.getLocationUpdates(5000L, 0f, false, false);

                    // Zipping the stream with itself shifted by one pairs each fix with the one
                    // before it: (fix2, fix1), (fix3, fix2), and so on.
                    return Observable.zip(locations.skip(1), locations, (newLocation, oldLocation) -> {
                        if (newLocation.hasSpeed()) {
                            return newLocation.getSpeed() > MIN_SPEED_NO_DRIVER;
                        }
                        // No reported speed: derive it in m/s from distance over elapsed milliseconds
                        long t0 = oldLocation.getTime();
                        long t1 = newLocation.getTime();
                        // Example: 100 m between fixes taken 10000 ms apart gives 100 * 1000 /
                        // 10000 = 10 m/s, which is above the threshold, so the result is true.
                        float speed = newLocation.distanceTo(oldLocation) * 1000 / (t1 - t0);

                        return speed > MIN_SPEED_NO_DRIVER;
                    });
                })
        .map(b -> {
            // Each false closes an open alert at once, before throttling, so hiding the alert is
            // never delayed by the 20-second window.
            if (!b) showUnidentifiedDrivingScreen(false);
            return b;
        })
        .throttleLast(20, TimeUnit.SECONDS);
    }

    @Override
    public void initialize() {
        log.info("initialize");
        // Disposes any subscriptions from an earlier call before new ones are created.
        this.disposables.clear();

        // Seeds the subject so isLockDownEnabled() has a value to read before the config arrives.
        lockDownSubject.onNext(false);
        registerWhiteListApps();

        // Any change in the four inputs reruns showOrHideLockScreen() on the UI scheduler. Each
        // guarded source stores its flag in doOnNext before distinctUntilChanged, so the flag
        // stays current even when a repeated value is filtered out. An error is logged and
        // replaced by false, which also passes doOnNext and resets that flag, and the merged
        // stream goes on with the other sources. The config source also pushes the enabled value
        // into lockDownSubject.
        disposables.add(RxHelper.hotErrorSafe(log, "movingLockDown", () ->
            Observable.merge(
                multipleUsersSignedIn().subscribeOn(scheduler.io()).doOnError(e -> RxHelper.logDisposableFatal(log,"multipleUsersSignedIn failed", e)).onErrorReturnItem(false).doOnNext(b -> isMultipleUsersSignedIn = b).distinctUntilChanged(),
                configObservable.subscribeOn(scheduler.io()).map(config -> !config.isDisabled).doOnError(e -> RxHelper.logDisposableFatal(log, "isEnabledLockDown failed", e)).onErrorReturnItem(false).doOnNext(b -> lockDownSubject.onNext(b)).distinctUntilChanged(),
                movingObservable.subscribeOn(scheduler.io()).map(data -> data.getBoolean(false)).doOnError(e -> RxHelper.logDisposableFatal(log, "isMovingLockDown failed", e)).onErrorReturnItem(false).doOnNext(b -> isMoving = b).distinctUntilChanged(),
                deviceMonitor.screenOn().doOnNext(b -> screenOn = b)
            )
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
            )
            .subscribe(b -> showOrHideLockScreen(), e -> RxHelper.logDisposableFatal(log,"Lockdown state", e))
        );

        // On disconnect, clears the flag and closes the lock or alert activity if it is the
        // current one. A reconnect only sets the flag, and the lock returns on the next
        // showOrHideLockScreen() call.
        disposables.add(RxHelper.hotErrorSafe(log, "telematic connection", () -> telematicModel.observeBoolTelematicStatus()).subscribe(b -> {
            if (!b) {
                isBluetoothConnected = false;
                if(this.currentApp != null &&
                    (LockDownActivity.class.getName().equals(currentApp.getCurrentActivityName()) ||
                    AlertActivity.class.getName().equals(currentApp.getCurrentActivityName()))) {
                    this.currentApp.finishActivity();
                }
            } else {
                isBluetoothConnected = true;
            }
        }));

        // Launcher apps reach the handler only after 5000 ms, and switchMap drops a pending
        // launcher if another app comes to the front first; other apps pass through at once.
        disposables.add(
                RxHelper.hotErrorSafe(log, "app foreground", () -> screenModel.observeAppForeground().observeOn(scheduler.io()).switchMap(app ->
                    app.isLauncher() ? Observable.timer(5000, TimeUnit.MILLISECONDS).map(l -> app) : Observable.just(app)
                )).observeOn(scheduler.ui()).subscribe(
                        currentApp -> {
                            LockDownModelImpl.this.currentApp = currentApp;
                            showOrHideLockScreen();
                        },
                        e -> log.error("Fail to get current package", e))
        );

        // The alert is active only while both the policy (enabled by default) and the local
        // preference show_unidentified_driving_alert (created with true) are true. A mismatch
        // between them is logged, but the AND still decides.
        disposables.add(RxHelper.hotErrorSafe(log, "enabling policy", () ->
                    configService.getConfig("com.renrorel.drive.policy.UNIDENTIFIED_DRIVING_ALERT")
                        .subscribeOn(scheduler.io())
                        .map(ConfigCompilers.objectSimpleConfigCompiler(UnidentifiedDrivingConfig.class, Config.getContextComparator(), UnidentifiedDrivingConfig.defaultConfig()))
                            .switchMap(c -> RxBoolPreferences
                                .create(application, "show_unidentified_driving_alert", true)
                                .map(b -> {
                                    if (b != c.isEnabled) {
                                        log.warn("Unidentified driving alert, Policy and local preferences collides");
                                    }
                                    return b && c.isEnabled;
                                }))
                            .observeOn(scheduler.ui())
                )
                .subscribe(
                        b -> {
                            // True when no unidentified-driving subscription is active, so a new
                            // one may be made.
                            boolean showUnidentifiedDrivingAlert = unidentifiedDrivingDisposable == null || unidentifiedDrivingDisposable.isDisposed();

                            // Policy off: dispose any active subscription and close the alert.
                            // Policy on while already subscribed: do nothing. Policy on and not
                            // subscribed: start watching.
                            if (!b || !showUnidentifiedDrivingAlert) {
                                if (!b) {
                                    if (!showUnidentifiedDrivingAlert) {
                                        unidentifiedDrivingDisposable.dispose();
                                    }
                                    showUnidentifiedDrivingScreen(false);
                                }
                            } else {
                                unidentifiedDrivingDisposable = unidentifiedDrivingObservable.subscribe(
                                        this::showUnidentifiedDrivingScreen,
                                        e -> log.error("Error getting unidentified driving alert", e));
                            }
                        },
                        e -> RxHelper.logDisposableFatal(log, "Unidentified driving alert (ELD)", e))
                );
    }

    @Override
    public Observable<Boolean> observeLockDownEnabled() {
        return lockDownSubject;
    }

    @Override
    public boolean isLockDownEnabled() {
        // Returns the subject's current value. Before initialize() the subject is empty, and
        // first() then waits for a value; the false default applies only if the subject completes.
        return lockDownSubject.first(false).blockingGet();
    }

    @Override
    public void dispose() {
    }

    /**
     * Opens AlertActivity on true unless it is already current, and closes it on false only if it
     * is current, so repeated values change nothing.
     */
    private void showUnidentifiedDrivingScreen(boolean e) {
        boolean isVisible = currentApp != null && AlertActivity.class.getName().equals(currentApp.getCurrentActivityName());
        if (e && !isVisible) {
            log.info("showUnidentifiedDrivingScreen {}", e);
            Intent intent = new Intent(application, AlertActivity.class);
            intent.addFlags(1346437120);
            application.startActivity(intent);
        } else if (!e && isVisible) {
            this.currentApp.finishActivity();
        }
    }

    public void registerWhiteListApps() {
        // Each config emission replaces the whole whitelist, and a config without whiteListApps
        // empties it.
        disposables.add(configObservable.subscribe(
            config -> {
                whiteListApps.clear();
                if (config.whiteListApps != null) {
                    whiteListApps.addAll(config.whiteListApps);
                }
            },
            e -> log.error("Failed to get white list apps ", e))
        );
    }

    @Override
    public Observable<Boolean> multipleUsersSignedIn() {
        // More than one entry in the context's user set counts as multiple users; repeats of the
        // same answer are dropped.
        return userSignedObservable.map(strings -> strings.size() > 1).distinctUntilChanged();
    }

    @Override
    public Observable<Boolean> isTelematicsConnected() {
        return telematicModel.observeBoolTelematicStatus();
    }

    @Override
    public boolean isWhiteListedAppInForeground() {
        // Checks the package of the last foreground app and answers false when none has been seen
        // yet.
        return isWhiteListedAppInForeground(null);
    }

    private void showOrHideLockScreen() {
        // Example: moving and connected with lock-down enabled, but with a whitelisted app in
        // front, the method returns before acting, so a shown lock stays shown and a hidden one
        // stays hidden.
        boolean lock = isMoving && isBluetoothConnected && isLockDownEnabled();

        if(isWhiteListedAppInForeground()) {
            return;
        }

        boolean isVisible = currentApp != null && LockDownActivity.class.getName().equals(currentApp.getCurrentActivityName());

        // Shows the lock only when it should be up, is not already current and the screen is on.
        // It hides the lock only when it should be down and is current, so a screen-off state
        // never hides an open lock.
        if (lock && !isVisible && screenOn) {
            log.debug("showOrHideLockScreen {}, {}, {}", isMoving, lock, isMultipleUsersSignedIn);
            Intent intent = new Intent(application, LockDownActivity.class);
            intent.addFlags(1346437120);
            application.startActivity(intent);
        } else if (!lock && isVisible) {
            log.debug("showOrHideLockScreen quit {}, {}, {}", isMoving, lock, isMultipleUsersSignedIn);
            this.currentApp.finishActivity();
        }
    }

    /**
     * A null pkg falls back to the current app's package, and with no package at all the answer is
     * false.
     */
    private boolean isWhiteListedAppInForeground(String pkg) {
        if (pkg == null && currentApp != null) {
            pkg = currentApp.getPackageName();
        }

        if (pkg == null) {
            return false;
        }
        return whiteListApps.contains(pkg);
    }
}

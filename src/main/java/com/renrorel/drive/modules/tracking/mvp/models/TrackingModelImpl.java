/*
 * Records tracking events as JSON logs and drives periodic location requests. onCreate subscribes
 * to config, to account, user and vehicle context, to location fixes, to a no-location timeout and
 * to device monitor events, all held in one CompositeDisposable that onDestroy disposes, so
 * onCreate must run first. Config and context changes go through updateTimer, which swaps the
 * stream in locationUpdates between a LocationModel request and Observable.never(); each fix
 * restarts the no-location timeout. Every log goes through enqueueTrackingLog, which adds context
 * fields, writes the JSON to the "tracking" logger and, only once an account is known, emits a
 * TrackingLog on a replaying subject.
 */
package com.renrorel.drive.modules.tracking.mvp.models;

import android.location.Location;
import android.support.annotation.NonNull;

import com.renrorel.drive.modules.config.Config;
import com.renrorel.drive.modules.config.ConfigCompilers;
import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.BatteryInfo;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.tracking.TrackingConfig;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Requests periodic location updates from {@link LocationModel} and records tracking logs. */
public class TrackingModelImpl implements TrackingModel {
    private static final Logger log = LoggerFactory.getLogger(TrackingModelImpl.class);

    /**
     * Seconds of quiet the combined account, user and vehicle stream needs before setContext
     * receives it.
     */
    public static final int DEBOUNCE_CONTEXT = 1;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MILLIS_PER_SECOND = 1000;
    private final ContextService contextService;
    private final LocationModel locationModel;
    private final DeviceMonitor deviceMonitor;
    private final AccountModel accountModel;

    private final Observable<TrackingConfig> configObservable;
    /**
     * Holds the current location stream; switchOnNext in onCreate drops the previous one whenever
     * a new one is pushed, so pushing Observable.never() stops location updates.
     */
    private final BehaviorSubject<Observable<Location>> locationUpdates = BehaviorSubject.create();
    /**
     * Replays the last six logs to anyone subscribing to getTrackingLogOutput late.
     */
    private final Subject<TrackingLog> trackingLogSubject = ReplaySubject.createWithSize(TRACKINGLOG_REPLAY_CAPACITY);

    /**
     * Null until the first config arrives; setConfig uses that to skip logging the first value as
     * a change.
     */
    private TrackingConfig config;
    /**
     * Written from the debounced context subscription, which by default emits on RxJava's
     * computation scheduler, and read from the other subscriptions.
     */
    private volatile TrackingContext trackingContext;

    private static final Logger trackingLogger = LoggerFactory.getLogger(TRACKING_LOG_NAME);

    private static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    /**
     * The no-location timeout is this many times the tracking period, so a 10 minute period waits
     * 900 seconds.
     */
    private static final float NO_LOCATION_FACTOR = 1.5f;

    private CompositeDisposable subscription;
    /**
     * Each pushed timer replaces the pending one through switchOnNext, so pushing a new timer
     * cancels the old timeout.
     */
    private final PublishSubject<Observable<Long>> noLocation = PublishSubject.create();
    /**
     * Null until updateTimer first decides, true while location requests are active, false once
     * they are stopped.
     */
    private Boolean isTimerStarted;

    public TrackingModelImpl(ConfigService configService,
                             ContextService contextService,
                             LocationModel locationModel,
                             DeviceMonitor deviceMonitor,
                             AccountModel accountModel) {
        this.contextService = contextService;
        this.locationModel = locationModel;
        this.deviceMonitor = deviceMonitor;
        this.accountModel = accountModel;
        // Compiles the raw policy into a TrackingConfig, with TrackingConfig.disabled() passed as
        // the compiler's fallback value.
        this.configObservable = configService.getConfig(CONFIG_TRACKING)
                .map(ConfigCompilers.objectSimpleConfigCompiler(TrackingConfig.class, Config.getContextComparator(), TrackingConfig.disabled()));
    }

    @Override
    public void onCreate() {
        trackingLogger.info("service-starting");

        // combineLatest emits only after account, user and vehicle sources have each emitted once,
        // and the one-second debounce passes on only the last combination of a burst.
        subscription = new CompositeDisposable(
                configObservable.distinctUntilChanged()
                        .subscribe(
                                config -> {
                                    // A null config is logged as an error and the previous config
                                    // stays in force.
                                    if(config == null) {
                                        enqueueErrorLog("Unable to get tracking settings", null);
                                    }else{
                                        setConfig(config);
                                    }
                                },
                                e -> enqueueErrorLog("Error updating tracking settings", e)
                        ),

                Observable.combineLatest(
                        accountModel.observeCurrentAccount(),
                        contextService.getValues("user"),
                        contextService.getValues("primaryVehicle"),
                        (a, u, v) -> new TrackingContext(a, u, v)
                )
                        .debounce(DEBOUNCE_CONTEXT, TimeUnit.SECONDS)
                        .subscribe(
                                this::setContext,
                                e -> enqueueErrorLog("error getting context", e)
                        ),


                Observable.switchOnNext(noLocation)
                        .subscribe(
                                n -> {
                                    // A timeout that fires while location requests are stopped is
                                    // ignored.
                                    if(isTimerStarted != null && isTimerStarted){
                                        enqueueTrackingLog("no-location");
                                    }
                                },
                                e -> enqueueErrorLog("error in location timeout", e)
                        ),

                Observable.switchOnNext(locationUpdates)
                        .subscribe(action -> {
                            // Restarting the timeout before logging the fix means "no-location"
                            // appears only after a full timeout with no fix.
                            resetNoLocationTimer();
                            enqueueLocationLog("timer", action);
                            }, e -> enqueueErrorLog("error getting location", e)),

                deviceMonitor.airplaneState()
                        .subscribe(
                                airplaneState -> enqueueTrackingLog("airplane-mode", airplaneState),
                                e -> enqueueErrorLog("Error getting airplane event", e)
                        ),

                deviceMonitor.batteryInfo()
                        .subscribe(
                                this::enqueueBatteryInfoLog,
                                e -> enqueueErrorLog("Error getting battery event", e)
                        ),

                deviceMonitor.locationMode()
                        .subscribe(
                                this::enqueueLocationModeLog,
                                e -> enqueueErrorLog("Error getting location event", e)
                        ),

                deviceMonitor.longNetworkLoss()
                        .subscribe(
                                restored -> enqueueTrackingLog(restored ? "network-restored" : "network-long-outage"),
                                e -> enqueueErrorLog("Error getting network event", e)
                        ),

                deviceMonitor.systemEventDistinct()
                        .subscribe(
                                this::enqueueTrackingLog,
                                e -> enqueueErrorLog("Error getting generic system events", e)
                        )
        );
    }

    @Override
    public void onDestroy() {
        // subscription is assigned only in onCreate; the subjects themselves are not completed.
        subscription.dispose();
        trackingLogger.info("service-stopped");
    }

    /**
     * Does nothing until a config exists. Enabled: a timer of period × 60 × 1.5 seconds,
     * truncated, so 2.5 minutes gives 225 seconds. Disabled: never, which cancels any pending
     * timeout.
     */
    private void resetNoLocationTimer() {
        if (config == null)
            return;

        if (config.isEnabled) {
            noLocation.onNext(Observable.timer(
                (long) (config.periodMinutes * SECONDS_PER_MINUTE * NO_LOCATION_FACTOR),
                TimeUnit.SECONDS
            ));
        } else {
            noLocation.onNext(Observable.never());
        }
    }

    /**
     * The new config is stored before the timeout and updateTimer run, because both read
     * this.config.
     */
    private void setConfig(TrackingConfig config) {
        boolean isFirst = this.config == null;
        this.config = config;
        if (!isFirst) {
            enqueueConfigChangeLog(config);
        }
        resetNoLocationTimer();
        updateTimer();
    }

    /**
     * Only later contexts are logged as changes. updateTimer runs only when requests are not
     * active or the new context has no users, so a context change while tracking with users keeps
     * the running request.
     */
    private void setContext(TrackingContext trackingContext) {
        boolean isFirst = this.trackingContext == null;
        this.trackingContext = trackingContext;
        if (!isFirst) {
            enqueueTrackingLog("context-change");
        }
        if(isTimerStarted == null || !isTimerStarted ||
                (trackingContext != null && !trackingContext.hasUsers())){
            updateTimer();
        }
    }

    /**
     * Synchronized because config and context subscriptions call it and both read and write
     * isTimerStarted. Returns until a context has arrived, so a config alone never starts
     * tracking.
     */
    private synchronized void updateTimer() {
        if (trackingContext == null) {
            return;
        }

        final boolean enabled = config != null && config.isEnabled;

        final boolean hasUsers = trackingContext.hasUsers();

        // Both branches push a fresh request, so a config change while tracking restarts updates
        // at the new interval; 2.0 minutes gives 120000 ms with no minimum distance.
        if (enabled && hasUsers) {
            if(isTimerStarted != null && isTimerStarted) {
               enqueueTimerChangeLog(true, config.periodMinutes);
               locationUpdates.onNext(locationModel.getLocationUpdates(
                            (long) (MILLIS_PER_MINUTE * config.periodMinutes), 0.0f, true
               ));
            }else{
                enqueueTimerChangeLog(true, config.periodMinutes);
                locationUpdates.onNext(locationModel.getLocationUpdates(
                        (long) (MILLIS_PER_MINUTE * config.periodMinutes), 0.0f, true
                ));
                isTimerStarted = true;
            }
        }else{
            // Only a running timer gets a stop log.
            if(isTimerStarted != null && isTimerStarted) {
                locationUpdates.onNext(Observable.never());
                enqueueTimerChangeLog(false, null);
            }

            // From null or true the stream is set to never and the state to stopped; coming from
            // null no timer-change log is written.
            if((isTimerStarted == null || isTimerStarted)) {
                locationUpdates.onNext(Observable.never());
                isTimerStarted = false;
            }
        }
    }

    @Override
    public Observable<TrackingConfig> getConfig() {
        return configObservable;
    }

    @Override
    public Observable<TrackingLog> getTrackingLogOutput() {
        // Subscribers first get up to six recent logs, then live ones.
        return trackingLogSubject;
    }

    @Override
    public void triggerTrackingLog() {
        // Uses the last known location, which may be null, in which case the log only carries
        // provider "none".
        enqueueLocationLog("manual");
    }

    // region logging

    private void enqueueTrackingLog(@NonNull JSONObject data) {
        // Context fields are added first so both the logger line and the emitted TrackingLog carry
        // them.
        attachContextData(data);

        trackingLogger.info(data.toString());
        // Before a context with an account exists, logs reach only the "tracking" logger and are
        // not emitted.
        if (trackingContext != null && trackingContext.account != null) {
            trackingLogSubject.onNext(new TrackingLog(trackingContext.account.getId(), data));
        }
    }

    private void enqueueTrackingLog(@NonNull String type) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            enqueueTrackingLog(data);
        } catch(JSONException ex) {
            log.error("Error creating log",ex);
        }
    }

    private void enqueueTrackingLog(@NonNull String type, Boolean value) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("value", value);
            enqueueTrackingLog(data);
        } catch(JSONException ex) {
            log.error("Error creating log",ex);
        }
    }

    /**
     * A null config writes nothing; periodMinutes is added only when enabled, which
     * TrackingLogViewModel shows as "disabled" otherwise.
     */
    private void enqueueConfigChangeLog(TrackingConfig changeConfig) {
        if (changeConfig == null)
            return;

        try {
            JSONObject data = new JSONObject();
            data.put("type", "config-change");
            data.put("enabled", changeConfig.isEnabled);
            if (changeConfig.isEnabled) {
                data.put("periodMinutes", changeConfig.periodMinutes);
            }
            enqueueTrackingLog(data);
        } catch(JSONException ex) {
            log.error("Error creating change log", ex);
        }
    }

    /**
     * periodMinutes is added only when running, so a stop log carries just running=false.
     */
    private void enqueueTimerChangeLog(boolean running, Double periodMinutes) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", "timer-change");
            data.put("running", running);
            if (running) {
                data.put("periodMinutes", periodMinutes);
            }
            enqueueTrackingLog(data);
        } catch(JSONException ex) {
            log.error("Error creating change log", ex);
        }
    }

    private void enqueueErrorLog(@NonNull String message, Throwable error) {
        // Logged here first, so the message survives even when building or sending the tracking
        // log fails.
        log.error(message, error);

        try {
            JSONObject data = new JSONObject();
            data.put("type", "error");
            data.put("message", message);
            if (error != null) {
                data.put("error", error.getMessage());
            }
            enqueueTrackingLog(data);
        } catch (Exception ex) {
            log.error("Error creating error log", ex);
        }
    }

    private void enqueueLocationLog(String trigger) {
        // The last known location may be null, handled by attachLocationData.
        enqueueLocationLog(trigger, locationModel.getLastKnownLocation());
    }

    private void enqueueLocationLog(String trigger, Location location) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", "location");
            data.put("trigger", trigger);
            attachLocationData(data, location);
            enqueueTrackingLog(data);
        } catch(JSONException ex) {
            log.error("Error creating location log", ex);
        }
    }

    private void enqueueLocationModeLog(@NonNull DeviceMonitor.LocationMode locationMode) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", "location-mode");
            data.put("value", locationMode);
            enqueueTrackingLog(data);
        } catch(JSONException ex) {
            log.error("TrackingLog " + locationMode, ex);
        }
    }

    /**
     * A null okay means a power event; otherwise the ok flag picks battery-ok or battery-low. The
     * plug value is what TrackingLogViewModel shows as the position for these entries.
     */
    private void enqueueBatteryInfoLog(@NonNull BatteryInfo batteryInfo) {
        try {
            JSONObject data = new JSONObject();
            if (batteryInfo.okay == null) {
                data.put("type", "power");
            } else {
                data.put("type", batteryInfo.okay ? "battery-ok" : "battery-low");
            }
            data.put("level", batteryInfo.level);
            data.put("plug", batteryInfo.plugged);
            enqueueTrackingLog(data);
        } catch(JSONException ex) {
            log.error("TrackingLog " + batteryInfo, ex);
        }
    }

    /**
     * With no context yet the log gets no context fields; a null primaryVehicleId drops the key,
     * since JSONObject.put with null removes it.
     */
    private void attachContextData(@NonNull JSONObject data) {
        if (trackingContext == null)
            return;

        try {
            data.put("primaryVehicleId", trackingContext.primaryVehicleId);
            data.put("userIds", JsonHelper.toJsonArray(trackingContext.userIds));
        } catch(JSONException ex) {
            log.error("Error attaching context info", ex);
        }
    }

    /**
     * Speed is converted from m/s to km/h, so 10 m/s gives 36. Age uses long division, so a fix
     * 4500 ms old gives ageS 4. Optional values are added only when the Location reports them.
     */
    private void attachLocationData(@NonNull JSONObject data, Location location) throws JSONException {
        if (location == null) {
            data.put("provider", "none");
            return;
        }

        data.put("latitude", location.getLatitude());
        data.put("longitude", location.getLongitude());
        if (location.hasSpeed()) data.put("speedKmph", location.getSpeed() * 3.6f);
        if (location.hasBearing()) data.put("bearing", location.getBearing());
        if (location.hasAccuracy()) data.put("accuracyM", location.getAccuracy());
        data.put("provider", location.getProvider());
        data.put("ageS", (new Date().getTime() - location.getTime()) / MILLIS_PER_SECOND);
    }

    // inner class: instances need an enclosing TrackingModelImpl
    private class TrackingContext {
        public final Core360Account account;
        public final Set<String> userIds;
        public final String primaryVehicleId;

        /**
         * Without an account all fields are null, so hasUsers is false and updateTimer stops
         * tracking; the vehicle is taken in the set's iteration order.
         */
        TrackingContext(Core360Account account, Set<String> userIds, Set<String> vehicleIds) {
            if (account != null) {
                this.account = account;
                this.userIds = userIds;
                if (vehicleIds != null && vehicleIds.size() > 0) {
                    // only the first vehicle is used
                    primaryVehicleId = vehicleIds.iterator().next();
                } else {
                    primaryVehicleId = null;
                }
            } else {
                this.account = null;
                this.userIds = null;
                primaryVehicleId = null;
            }
        }

        /**
         * True only with an account and at least one user id; updateTimer needs this to start
         * location requests.
         */
        public boolean hasUsers() {
            return account != null && userIds != null && userIds.size() > 0;
        }
    }

}

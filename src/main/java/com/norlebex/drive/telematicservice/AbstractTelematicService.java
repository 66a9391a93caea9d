/*
 * Runs as an Android service that keeps one connection to a telematic unit for a current target,
 * an account plus primary vehicle. The target comes from the current assignment, from
 * assignment-change broadcasts, or from a temporary-connection start command. changeVehicle drops
 * the old connection and calls the subclass's connectToTelematicUnit; the connection is held while
 * clients are bound or subscriptions exist, and otherwise a disconnect is scheduled on a shared
 * single-thread scheduler. Connect and disconnect callbacks publish the state as telematic data,
 * update the foreground notification and may play a sound, and a disconnect schedules a wipe of
 * the unit's channels that a quick reconnect cancels. Received data goes to the subscriptions and
 * the local database, and ELD events go to a buffered broadcaster.
 */
package com.norlebex.drive.telematicservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renrorel.drive.android.modules.message.BroadCastBufferCompanion;
import com.renrorel.drive.lib.helper.RxBroadcastReceiver;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.helpers.AudioHelper;
import com.norlebex.drive.lib.helpers.ObjectHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.logging.DiagnosticLogging;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.models.VINData;
import com.norlebex.drive.modules.account.AccountModelClient;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.DriverModelClient;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.telematicservice.subscriptions.Subscription;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTelematicService extends Service {

    /**
     * Delay before a disconnected unit's channels are wiped; a reconnect for the same account and
     * vehicle inside this window cancels the wipe.
     */
    public static final int PERSIST_CHANNELS_AFTER_DISCONNECT_SECONDS = 1;
    /**
     * The tag and the logger are both named after TelematicService, so output from this base class
     * appears under that name.
     */
    private static final String TAG = TelematicService.class.getName();
    private static final Logger log = LoggerFactory.getLogger(TelematicService.class);

    /**
     * Static, so every instance shares one thread for delayed disconnects and channel wipes, and
     * these tasks run one at a time.
     */
    private final static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Maps "accountId/vehicleId" to its pending wipe and is guarded by its own monitor; an entry
     * exists only while that wipe has neither run nor been cancelled.
     */
    private final Map<String, ScheduledFuture> channelWipers = new HashMap<>();
    /**
     * Eight days in milliseconds: 1000*60*60*24 = 86,400,000, times 8L gives 691,200,000. ELD
     * events older than this are dropped.
     */
    private static final long MAX_AGE_DATA = 1000 * 60 * 60 * 24 * 8L;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Records whether the last ELD event received was an authenticate or an unauthenticate;
     * volatile so writes from the event callbacks are visible to other threads.
     */
    private volatile boolean authenticateEldEvent;
    private BroadCastBufferCompanion broadCastBufferCompanion;
    /**
     * True from onBind or onRebind until onUnbind; while true, disconnectIfRequired keeps the
     * connection.
     */
    protected boolean isBound = false;
    private IBinder binder = new Binder();
    /**
     * Holds the ELD authentication subscriptions for the current connection; it is cleared before
     * each re-registration so repeated connects do not stack handlers.
     */
    private final CompositeDisposable connectedSubscriptions = new CompositeDisposable();
    /**
     * The pending delayed disconnect, written under this object's monitor; the runnable resets it
     * to null only after a disconnect that did not throw.
     */
    private volatile ScheduledFuture scheduleDisconnect;

    /**
     * The target taken from the assignment; currentTarget may differ from it while a temporary
     * connection is active.
     */
    protected TelematicTarget defaultTarget;
    protected TelematicTarget currentTarget;
    protected NorleBexConnection telematicConnection;
    protected VehicleModel vehicleModel;
    private AccountModelClient accountModelClient;
    private AssignmentModel assignmentModel;
    private EventBroadcast eventBroadcast;
    private DriverModelClient driverModelClient;
    protected SchedulerProvider schedulerProvider;

    /**
     * Scheduled by disconnectIfRequired. Failures are logged here because nothing reads the
     * future's result.
     */
    private final Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AbstractTelematicService.this.disconnectFromTelematicUnit();

                synchronized (AbstractTelematicService.this) {
                    scheduleDisconnect = null;
                }
            } catch (Exception e) {
                AbstractTelematicService.this.logE("disconnectFromTelematicUnit ", e);
            }
        }
    };

    protected boolean connectionPreviouslyRequired = true;
    /**
     * The last connected state announced by sound, used so a sound plays only when the state
     * changes.
     */
    private boolean connectionPreviouslyConnected = false;

    protected SharedPreferences getPreferences() {
        return getSharedPreferences("com.norlebex.drive.telematicservice.TelematicService", MODE_PRIVATE);
    }

    /**
     * Cancels any pending disconnect first so a timer cannot tear down the connection being set
     * up. It returns early when the target is unchanged and a connection is live or connecting.
     * Otherwise it drops the old connection, announces the new target as not connected, and
     * connects unless the target has no vehicle or is an unbound default with no subscriptions.
     */
    private void changeVehicle(TelematicTarget target) {
        cancelDisconnect();

        // Both conditions are needed: the same target with no connection, for example after a
        // scheduled disconnect has run, falls through and reconnects.
        final boolean skipChange = currentTarget != null && currentTarget.equals(target);
        final boolean alreadyConnected = telematicConnection != null && (telematicConnection.isConnected() || telematicConnection.isConnecting());

        if (skipChange && alreadyConnected) {
            log.trace(String.format("Current target: %s", target));

            return;
        }

        logD("Vehicle Changed to target '{}'", target);

        if (currentTarget != null && currentTarget.primaryVehicleId != null) {
            logD("Disconnecting from target '{}'", currentTarget);

            disconnectFromTelematicUnit();
        }

        currentTarget = target;

        if (currentTarget != null) {
            // Publishes not-connected for the new target; if the last announced state was
            // connected, this also plays the disconnect sound.
            notifyTelematicsConnectedState(currentTarget.account, currentTarget.primaryVehicleId, false, false);
        }

        if (currentTarget == null || currentTarget.primaryVehicleId == null) {
            return;
        }

        // Only the default target waits for a client or subscription; a temporary target connects
        // even when nothing is bound.
        if (!isBound && currentTarget.equals(defaultTarget)) {
            if (!this.subscriptions.any()) {
                logD("changeVehicle: Not bound, so not reconnecting");
                return;
            }
        }

        logD("Connecting to target: '{}'", currentTarget);

        connectToTelematicUnit();
    }

    /**
     * The state is passed through onTelematicDataReceived, so it reaches subscriptions and the
     * database like unit data. Sound is skipped for silent diagnostics, but the notification is
     * always updated.
     */
    private void notifyTelematicsConnectedState(Core360Account account, String vehicleId, boolean isConnected, boolean isSilentDiagnostic) {
        onTelematicDataReceived(new TelematicData(account, vehicleId, "IsTelematicsConnected", isConnected, new Date()));

        if (!isSilentDiagnostic) {
            notifyTelematicsConnectedStateViaAudio(isConnected);
        }

        notifyTelematicsConnectedStateViaNotification(isConnected);
    }

    /**
     * A fixed ID, so each call replaces the same foreground notification instead of adding one.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 576437475;

    /**
     * Calling startForeground again with the same ID swaps the content; onCreate calls this with
     * false so the service is in the foreground before any connection exists.
     */
    private void notifyTelematicsConnectedStateViaNotification(boolean isConnected) {
        Notification.Builder notification = new Notification.Builder(this);

        if (!isConnected) {
            notification.setSmallIcon(R.drawable.ic_misc_ibright);
            notification.setContentTitle(getString(R.string.notification_title_running));
            notification.setPriority(Notification.PRIORITY_LOW);
        } else {
            notification.setSmallIcon(R.drawable.ic_misc_ibright_yellow);
            notification.setContentTitle(getString(R.string.notification_title_connected));
            notification.setPriority(Notification.PRIORITY_HIGH);
        }

        Log.d("comm", "displaying connection notification");
        startForeground(NOTIFICATION_ID_FOREGROUND, notification.build());
    }

    private void notifyTelematicsConnectedStateViaAudio(boolean isConnected) {
        // Defaults to true when the preference has never been set.
        boolean isPlay = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_connect_disconnect_audio", true);

        // Example: states connected, connected, disconnected give one connect sound, then one
        // disconnect sound.
        if (isPlay && connectionPreviouslyConnected != isConnected) {
            if (isConnected)
                AudioHelper.playSoundAsset(this, "audio_bt_connected.ogg");
            else
                AudioHelper.playSoundAsset(this, "audio_bt_disconnected.ogg");
        }

        // Updated even when sound is off, so enabling it later compares against the real last
        // state.
        connectionPreviouslyConnected = isConnected;
    }

    protected void notifyTelematicsConfiguredState(Core360Account account, String vehicleId, boolean isTelematicsConfigured) {
        onTelematicDataReceived(new TelematicData(account, vehicleId, "IsTelematicsConfigured", isTelematicsConfigured, new Date()));
    }

    /**
     * Nulls the field under the monitor so that onBind and onSubscriptionAdded see no connection
     * and start a new one. It does nothing when already disconnected, and it does not call
     * onDestroy on the connection.
     */
    protected void disconnectFromTelematicUnit() {
        synchronized (this) {
            if (telematicConnection == null)
                return;

            logI("disconnecting from unit");

            telematicConnection.disconnect();
            telematicConnection = null;
        }
    }

    /**
     * Re-registers handlers that forward authenticate and unauthenticate events to whatever
     * connection is current. It then announces connected and cancels any pending wipe for this
     * account and vehicle, so channel data from before a brief drop survives.
     */
    public void onTelematicUnitConnected(Core360Account account, String vehicleId, boolean connected) {
        log.debug("onTelematicUnitConnected registering AUTHENTICATE_ELD subscriptions");
        connectedSubscriptions.clear();
        connectedSubscriptions.add(eventBroadcast.getEventsInterProcess("AUTHENTICATE_ELD_EVENTS")
                .subscribe(o -> {
                            // The flag is recorded before the null check, so the event is
                            // remembered even when no connection exists.
                            authenticateEldEvent = true;
                            if (telematicConnection == null)
                                return;

                            log.info(AbstractTelematicService.this + " " + Thread.currentThread().getId() + " onTelematicUnitConnected telematicConnection.authenticateDriver()");
                            telematicConnection.authenticateDriver();
                        },
                        (e) -> logE("getEventsInterProcess AUTHENTICATE_ELD_EVENTS", e)));

        connectedSubscriptions.add(eventBroadcast.getEventsInterProcess("UNAUTHENTICATE_ELD_EVENTS")
                .subscribe(o -> {
                            authenticateEldEvent = false;
                            if (telematicConnection == null)
                                return;

                            telematicConnection.unauthenticateDriver();
                        },
                        (e) -> {
                            logE("getEventsInterProcess UNAUTHENTICATE_ELD_EVENTS", e);
                        }));

        log.debug("onTelematicUnitConnected notifying telematics connected");
        notifyTelematicsConnectedState(account, vehicleId, true, false);

        cancelChannelWipe(account, vehicleId);
    }

    /**
     * Announces the disconnect first, then schedules the channel wipe, which a matching
     * onTelematicUnitConnected within one second cancels.
     */
    public void onTelematicUnitDisconnected(Core360Account account, String vehicleId, String[] channels, boolean isSilentDiagnostic) {
        notifyTelematicsConnectedState(account, vehicleId, false, isSilentDiagnostic);

        scheduleChannelWipe(account, vehicleId, channels);
    }

    /**
     * Cancels any earlier wipe for the same key, so at most one is pending per account and
     * vehicle. When the wipe fires, each channel receives an empty JSONObject stamped with a
     * single shared timestamp.
     */
    private void scheduleChannelWipe(final Core360Account account, final String vehicleId, final String[] channels) {
        synchronized (channelWipers) {
            cancelChannelWipe(account, vehicleId);

            // Example: account id "42" and vehicle "V7" give the key "42/V7", shared with
            // cancelChannelWipe.
            final String channelKey = account.getId() + "/" + vehicleId;

            ScheduledFuture future = AbstractTelematicService.scheduler.schedule(() -> {
                synchronized (channelWipers) {
                    // cancel(false) does not stop a task that has already started and is waiting
                    // for this monitor. Checking the key lets such a task do nothing once a cancel
                    // has removed its entry.
                    if (channelWipers.containsKey(channelKey)) {
                        channelWipers.remove(channelKey);
                        final Date nowDate = new Date();
                        for (String channel : channels)
                            onTelematicDataReceived(new TelematicData(account, vehicleId, channel, new JSONObject(), nowDate));
                        logI("Scheduled wipe of channels completed " + channelKey);
                    }
                }
            }, PERSIST_CHANNELS_AFTER_DISCONNECT_SECONDS, TimeUnit.SECONDS);

            // The task must take the same monitor, so it cannot look at the map before this entry
            // is stored, even if the delay has already passed.
            channelWipers.put(channelKey, future);

            logI("Wipe of channels scheduled for " + channelKey + " in " + PERSIST_CHANNELS_AFTER_DISCONNECT_SECONDS + " seconds");
        }
    }

    /**
     * cancel(false) lets a wipe that is already running finish; the containsKey check inside the
     * task covers the case where it has not yet taken the lock.
     */
    private void cancelChannelWipe(final Core360Account account, final String vehicleId) {
        synchronized (channelWipers) {
            final String channelKey = account.getId() + "/" + vehicleId;

            if (channelWipers.containsKey(channelKey)) {
                channelWipers.remove(channelKey).cancel(false);
                logI("Wipe of channels cancelled for " + channelKey);
            }
        }
    }

    /**
     * Reads the "targetAssignment" bundle for the current account and switches only when the
     * account or vehicle differs from the default target. It then replaces defaultTarget and calls
     * changeVehicle.
     */
    private final void assignmentChanged(Intent intent) {
        final Core360Account account = accountModelClient.getCurrentAccountLegacy();

        Bundle bundle = intent.getBundleExtra("targetAssignment");
        Assignment assignment = assignmentModel.getAssignmentFromBundle(account, bundle);

        final String vehicleId = assignment.primaryVehicleId;

        logI("Connecting to vehicle '{}'", vehicleId);

        // Example: default A/V1 with a broadcast for V2 creates a new target. A broadcast for A/V1
        // only logs, even while currentTarget is a temporary target.
        final boolean accountChanged = defaultTarget == null || !ObjectHelper.isEquals(defaultTarget.account, account);
        final boolean primaryVehicleChanged = defaultTarget == null || !StringHelper.equals(vehicleId, defaultTarget.primaryVehicleId);

        if (accountChanged || primaryVehicleChanged) {
            defaultTarget = new TelematicTarget(account, vehicleId);
            changeVehicle(defaultTarget);
        } else {
            logD("Assignment changed but same vehicle");
        }
    }

    /**
     * Builds the subscription register with two hooks, both run under this object's monitor like
     * onBind and the disconnect methods. An added subscription cancels any pending disconnect and
     * goes to the live connection, or starts one. A removed subscription is taken off the
     * connection and may schedule a disconnect.
     */
    public AbstractTelematicService() {
        super();

        subscriptions = new SubscriptionRegister(this) {
            @Override
            protected void onSubscriptionAdded(Subscription subscription) {
                logD("onSubscriptionAdded");

                synchronized (AbstractTelematicService.this) {
                    try {
                        cancelDisconnect();

                        final NorleBexConnection conn = telematicConnection;

                        if (conn != null)
                            conn.addPluginSubscription(subscription);
                        else
                            connectToTelematicUnit();
                    } catch (IOException e) {
                        logE("addPluginSubscription " + subscription, e);
                    }
                }
            }

            @Override
            protected void onSubscriptionRemoved(Subscription subscription) {
                logD("onSubscriptionRemoved");

                synchronized (AbstractTelematicService.this) {
                    try {
                        final NorleBexConnection conn = telematicConnection;

                        if (conn != null)
                            conn.removePluginSubscription(subscription);

                        // Runs even without a connection, so the last subscription leaving while
                        // unbound schedules a disconnect.
                        disconnectIfRequired();
                    } catch (IOException e) {
                        logE("removePluginSubscription " + subscription, e);
                    }
                }
            }
        };
    }


    @Override
    public void onCreate() {
        logV("Service created");
        super.onCreate();

        vehicleModel = LegacyApplication.getAppComponent(this).vehicleModel();
        accountModelClient = LegacyApplication.getAppComponent(this).accountModelClient();
        assignmentModel = LegacyApplication.getAppComponent(this).assignmentModel();
        eventBroadcast = LegacyApplication.getAppComponent(this).eventBroadcast();
        driverModelClient = LegacyApplication.getAppComponent(this).driverModelClient();
        schedulerProvider = LegacyApplication.getAppComponent(this).schedulerProvider();

        accountModelClient.initialize();
        driverModelClient.initialize();

        broadCastBufferCompanion = new BroadCastBufferCompanion<TelematicEldEvent>("TELEMATIC_ELD_EVENT",
                eventBroadcast,
                1000,
                8,
                schedulerProvider);
        broadCastBufferCompanion.initialize();

        // Goes foreground with the running notification before any target is chosen.
        notifyTelematicsConnectedStateViaNotification(false);

        Core360Account account = accountModelClient.getCurrentAccountLegacy();
        Assignment target = assignmentModel.getAssignment(account);

        defaultTarget = new TelematicTarget(account, target.primaryVehicleId);
        changeVehicle(defaultTarget);

        // Only the last of a burst of broadcasts arriving within 500 ms is handled; an error ends
        // the stream and is logged.
        disposables.add(RxBroadcastReceiver.create(this, new IntentFilter("com.renrorel.drive.ASSIGNMENT_CHANGED"))
                .distinctUntilChanged()
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(i -> assignmentChanged(i), (e) -> logE("Fatal connection to assignment change lost", e)));

        subscriptions.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.trace("onStartCommand");

        if (intent != null && intent.getAction() != null) {
            log.info(String.format("%s", intent.getAction()));

            switch (intent.getAction()) {
                case "com.norlebex.drive.ACTION_TEMPORARY_CONNECTION":
                    Core360Account account = accountModelClient.getAccountLegacy(intent);
                    String vehicleId = intent.hasExtra("targetAssignment")
                            ? assignmentModel.getAssignmentFromBundle(account, intent.getBundleExtra("targetAssignment")).primaryVehicleId
                            : null;

                    log.info(String.format("%s/%s", account, vehicleId));

                    if (account != null && vehicleId != null) {
                        TelematicTarget tt = new TelematicTarget(account, vehicleId);
                        changeVehicle(tt);
                    } else {
                        changeVehicle(defaultTarget);
                    }
            }
        }

        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        logV("Service destroyed");
        // Kept so the connection can still be destroyed after the disconnect clears the field
        final NorleBexConnection connection = telematicConnection;
        disconnectFromTelematicUnit();

        disposables.clear();
        connectedSubscriptions.clear();

        subscriptions.onDestroy();
        broadCastBufferCompanion.dispose();
        if (connection != null)
            connection.onDestroy();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.trace("onBind");
        startService(new Intent(this, TelematicService.class));

        onBind();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        log.trace("onRebind");
        onBind();

        super.onRebind(intent);
    }

    /**
     * Marks the service bound, stops any pending disconnect and connects when there is no
     * connection.
     */
    private void onBind() {
        isBound = true;

        cancelDisconnect();

        synchronized (this) {
            if (telematicConnection == null)
                connectToTelematicUnit();
        }
    }

    /**
     * cancel(true) may interrupt a disconnect that is already running. The field keeps the
     * cancelled future, and cancelling it again later has no effect.
     */
    private void cancelDisconnect() {
        synchronized (this) {
            if (scheduleDisconnect != null) {
                logI("Cancelling scheduled disconnect from unit");
                scheduleDisconnect.cancel(true);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log.trace("onUnbind");

        isBound = false;

        disconnectIfRequired();
        return true; // Have onRebind called when clients bind again
    }

    /**
     * Forwards the status inter-process under a fixed key; onConnectionDiagnosticReceived does the
     * same for diagnostics.
     */
    public void onConnectionStatusReceived(ConnectionState state) {
        eventBroadcast.postSerializableInterProcess("CONNECTION_STATUS_KEY", state);
    }

    public void onConnectionDiagnosticReceived(ConnectionDiagnostic connectionDiagnostic) {
        eventBroadcast.postSerializableInterProcess("CONNECTION_DIAGNOSTIC_KEY", connectionDiagnostic);
    }

    /**
     * Events of type EVENT_TYPE_UNIDENTIFIED_EMPTY skip every check. Others need adt and
     * vehicleId, a current target with account and vehicle, and an age within eight days. Example:
     * a nine-day-old event has age 777,600,000 ms, which exceeds 691,200,000, so it is dropped. A
     * future timestamp gives a negative age and passes.
     */
    public void onTelematicEldDataReceived(TelematicEldEvent telematicEldEvent) {
        logV("onTelematicEldDataReceived {}", telematicEldEvent);

        if (!"EVENT_TYPE_UNIDENTIFIED_EMPTY".equals(telematicEldEvent.eventType)) {
            if (telematicEldEvent.adt == null || telematicEldEvent.vehicleId == null)
                return;

            if (currentTarget.account == null || currentTarget.primaryVehicleId == null)
                return;

            long age = System.currentTimeMillis() - telematicEldEvent.whenOccurred;

            if (age > MAX_AGE_DATA)
                return;
        }

        broadCastBufferCompanion.broadcastEvent(telematicEldEvent);
    }

    /**
     * Drops items with no account or vehicle id, or when the current target has no account.
     * Otherwise it hands the data to the subscriptions, then stores it under the current target's
     * account.
     */
    public void onTelematicDataReceived(TelematicData data) {
        logV("onTelematicDataReceived {}", data);

        if (data.accountId == null || data.vehicleId == null)
            return;

        if (currentTarget.account == null) {
            return;
        }

        subscriptions.onTelematicDataReceived(data);

        if (currentTarget != null)
            TelematicDatabase.insert(this, currentTarget.account, data);
    }

    /**
     * Accepts only the first VIN for each target object. A new target starts with no VIN, so it
     * can accept one again.
     */
    public void setVIN(String source, String vin) {
        if (currentTarget.account == null || currentTarget.primaryVehicleId == null || currentTarget.VIN != null)
            return;

        // Rejects null, anything containing "NOVIN", and any length other than 17; a 16-character
        // value is dropped.
        if (vin == null || vin.contains("NOVIN") || vin.length() != VIN_LENGTH)
            return;

        currentTarget.VIN = vin;

        VINData msg = new VINData(source, vin);

        eventBroadcast.postSerializableInterProcess("TELEMATIC_VIN", msg);
    }

    /**
     * Keeps the connection while the service is bound or any subscription exists. Otherwise it
     * replaces any pending disconnect with a new one: 15 seconds for the default target or no
     * target, and 600 seconds for any other target.
     */
    protected void disconnectIfRequired() {
        synchronized (this) {
            if (isBound) {
                logI("Not disconnecting service is bound");
                return;
            }

            if (subscriptions.any()) {
                logI("Not disconnecting because subscriptions exist");
                return;
            }

            // Example: a temporary target for another vehicle gets 600 seconds, ten minutes,
            // before the unit is dropped.
            boolean shortDisconnectTimeout = (currentTarget == null || currentTarget.equals(defaultTarget));
            long timeout = shortDisconnectTimeout ? 15 : 600;

            logI("Scheduling disconnect from unit in " + timeout + " secs");

            if (scheduleDisconnect != null)
                scheduleDisconnect.cancel(true);

            scheduleDisconnect = scheduler.schedule(disconnectRunnable, timeout, TimeUnit.SECONDS);
        }
    }

    // Logging support
    protected void logV(String message, Object... args) {
        // Each log helper passes this service and TAG to DiagnosticLogging with a fixed Android
        // priority; logE passes the throwable in place of format arguments.
        DiagnosticLogging.logDiagnostics(this, Log.VERBOSE, TAG, message, args);
    }

    protected void logD(String message, Object... args) {
        DiagnosticLogging.logDiagnostics(this, Log.DEBUG, TAG, message, args);
    }

    protected void logI(String message, Object... args) {
        DiagnosticLogging.logDiagnostics(this, Log.INFO, TAG, message, args);
    }

    protected void logW(String message, Object... args) {
        DiagnosticLogging.logDiagnostics(this, Log.WARN, TAG, message, args);
    }

    protected void logE(String message, Throwable e) {
        DiagnosticLogging.logDiagnostics(this, Log.ERROR, TAG, message, e);
    }

    // Subscription support
    protected final SubscriptionRegister subscriptions;

    private final static int VIN_LENGTH = 17;

    /**
     * Called with this object's monitor held from onBind and onSubscriptionAdded, and without it
     * from changeVehicle.
     */
    protected abstract void connectToTelematicUnit();

    /**
     * Equality and hashing use only the account and the primary vehicle. The mutable VIN is left
     * out, so setting it does not change how a target compares.
     */
    protected final class TelematicTarget {
        public final Core360Account account;
        public final String primaryVehicleId;
        public String VIN;

        private TelematicTarget(Core360Account account, String primaryVehicleId) {
            this.account = account;
            this.primaryVehicleId = primaryVehicleId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass rather than instanceof, so only exact TelematicTarget instances are equal.
            if (o == null || getClass() != o.getClass()) return false;

            TelematicTarget that = (TelematicTarget) o;

            if (account != null ? !account.equals(that.account) : that.account != null) return false;
            return primaryVehicleId != null ? primaryVehicleId.equals(that.primaryVehicleId) : that.primaryVehicleId == null;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals with the usual 31 multiplier, treating null
            // as 0.
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + (primaryVehicleId != null ? primaryVehicleId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return String.format("%s/%s", account, primaryVehicleId);
        }
    }
}

/*
 * Turns vehicle telematics streams into automatic ELD duty-status events and driver-facing cards.
 * initialize wires up every subscription. Telematic channels are read through observeChannels,
 * which rebinds to the current primary vehicle on each assignment change. Connection-state streams
 * record connect and disconnect events, send ELD authentication and show status cards. When motion
 * stops during driving, a five-minute timer leads to a confirm-driving card and a 60-second timer
 * that submits on duty unless the card is tapped; a new motion change, an engine stop or a saved
 * status change cancels that chain. Per-driver intermediate-log generators run in their own
 * disposable group, rebuilt on every assignment or driver change, and dispose clears all groups
 * and pending timers.
 */
package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.renrorel.drive.R;
import com.renrorel.drive.lib.helper.Optional;
import com.renrorel.drive.lib.helper.RetryWhenTime;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.mvp.presenters.PersonalConveyanceConfirmImpl;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.PairFlatMap;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.telematicservice.ConnectionDiagnostic;
import com.norlebex.drive.telematicservice.ConnectionState;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldTelematicModelImpl implements EldTelematicModel {

    private static final Logger log = LoggerFactory.getLogger(EldTelematicModelImpl.class);

    /**
     * Owner key for every card this class shows or removes, both through cardModel directly and
     * through eldModelHelper, which is constructed with the same value.
     */
    public static final String PACKAGE_NAME = EldTelematicModelImpl.class.getName();

    /**
     * Time between showing the confirm-driving card and automatically submitting on duty: 60,000
     * ms.
     */
    private static final long CONFIRM_DRIVING_WAIT_TIME = 60_000L; // 60 seconds

    /**
     * Card ids come from fixed strings through String.hashCode, which the language defines
     * deterministically, so a card keeps the same id across runs and can be removed by that id
     * later.
     */
    private static final int CARD_TELEMATIC_STATUS_ID = "eld_card_telematic_status".hashCode();
    private static final int CARD_CONNECTION_UNRECOVERABLE_ID = "eld_card_connection_unrecoverable".hashCode();
    private static final int CARD_CONFIRM_DRIVING_ID = "eld_card_confirm_driving".hashCode();
    private static final int CARD_TMU_NOTIFICATION = "eld_card_tmu_notification".hashCode();
    private static final int CARD_VEHICLE_NOT_CONFIGURED = "eld_card_vehicle_not_configured".hashCode();


    /**
     * 59 × 60,000 + 30,000 = 3,570,000 ms. Target spacing of intermediate-log events, used both in
     * the remaining-delay computation and as the second argument to RetryWhenTime.
     */
    private static final long DELAY_INTERMEDIATE_MAX = 59 * 60 * 1000L + 30 * 1000L; // 59m 30s
    /**
     * How long motion must stay stopped under a driving status before the confirm-driving card
     * appears: 300,000 ms.
     */
    private static final long NOT_MOVING_DELAY = 300_000L; // 5 minutes

    /**
     * Each channel is a one-element array because observeChannels and the telematic model take an
     * array of channel names.
     */
    private static final String[] CHANNEL_MOVING = new String[]{"IsMoving"};
    private static final String[] CHANNEL_ENGINE_RUNNING = new String[]{"IsEngineRunning"};
    private static final String[] CHANNEL_IGNITION_ON = new String[]{"IsIgnitionOn"};
    private static final String[] CHANNEL_CONNECTED = new String[]{"IsTelematicsConnected"};
    private static final String[] CHANNEL_NOTIFICATION = new String[]{"TmuNotification"};
    private static final String[] CHANNEL_CONFIGURED = new String[]{"IsTelematicsConfigured"};

    private final DriverLogContextModel driverLogContext;
    private final EldEventBuilderModel eldEventBuilder;
    private final ResourceResolverModel resModel;
    private final DatabaseFactory databaseFactory;
    private final Application context;
    private final AssignmentModel assignmentModel;
    private final VehicleModel vehicleModel;
    private final ScreenModel screenModel;
    private final TelematicModel telematicModel;
    private final SyncModuleClient syncClient;
    private final EldDataAccess eldDataAccess;
    private final DriverModel driverModel;
    private final SchedulerProvider scheduler;
    private final CardModel cardModel;
    private final EldStatusHelper eldStatusHelper;
    private final EldDataChangeModel eldDataChangeModel;
    private final LocationModel locationModel;
    private final EldModelHelper eldModelHelper;
    private AccountModel accountModel;

    /**
     * Long-lived subscriptions from initialize and the status checks; dispose clears the group
     * rather than disposing it, so the group stays usable.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds one intermediate generator per driver; cleared on each debounced assignment or
     * driver-list change before new generators are added.
     */
    private final CompositeDisposable intermediateDisposables = new CompositeDisposable();
    /**
     * Holds the pending five-minute not-moving timer and the status-change watcher that cancels
     * it; cleared whenever motion changes or the engine stops.
     */
    private final CompositeDisposable notMovingDisposable = new CompositeDisposable();
    /**
     * Pending 60-second on-duty timer; null when none is pending, which cancelOnDutyDisposable
     * relies on.
     */
    private Disposable confirmOnDutyDisposable;

    /**
     * Null until the first ignition sample has been processed against a found status event, so
     * that first sample only records state and never opens the personal-conveyance dialog.
     */
    private Boolean previousIgnitionState;

    /**
     * Written by observeChannels on each assignment emission and read by
     * notifyTelematicConnectionState to decide whether a disconnect shows the malfunction card.
     */
    private boolean hasPrimaryVehicle;
    /**
     * Lets processTelematicConnectionState record a disconnect event only when the previous
     * processed state was CONNECTED.
     */
    private ConnectionState lastConnectionState;

    /**
     * switchMap drops the subscription for the previous vehicle whenever the assignment changes,
     * so emitted data follows the current primary vehicle. Without a primary vehicle, the
     * telematic model is not queried. Instead the method emits one placeholder per channel, built
     * with a null second argument, an empty JSONObject and the current time, so that downstream
     * stages still receive one value per channel. Every emission is then asserted to arrive off
     * the UI thread.
     */
    private Observable<TelematicData> observeChannels(String[] channelNames) {
        return assignmentModel.observeAssignmentChange().switchMap(assignmentState -> {
            this.hasPrimaryVehicle = assignmentState.hasPrimaryVehicle();

            if (!hasPrimaryVehicle && channelNames != null) {
                //if the user has no primary vehicle then emit placeholder data so we don't un-necessarily execute the telematic observation
                List<TelematicData> list = new ArrayList<>();
                for (String channel : channelNames) {
                    TelematicData modelO = new TelematicData(assignmentState.account, null, channel, new JSONObject(), new Date());
                    list.add(modelO);
                }
                return Observable.fromIterable(list);
            } else {
                return telematicModel.observeTelematicData(assignmentState.account, assignmentState.assignment.primaryVehicleId, channelNames);
            }
        }).doOnNext(RxHelper::assertNonUi);
    }

    public EldTelematicModelImpl(DriverLogContextModel driverLogContext,
                                 EldEventBuilderModel eldEventBuilder,
                                 ResourceResolverModel resModel,
                                 DatabaseFactory databaseFactory,
                                 Application context,
                                 AssignmentModel assignmentModel,
                                 VehicleModel vehicleModel,
                                 ScreenModel screenModel,
                                 TelematicModel telematicModel,
                                 SyncModuleClient syncClient,
                                 EldDataAccess eldDataAccess,
                                 DriverModel driverModel,
                                 SchedulerProvider scheduler,
                                 CardModel cardModel,
                                 EldStatusHelper eldStatusHelper,
                                 EldDataChangeModel eldDataChangeModel,
                                 AccountModel accountModel,
                                 LocationModel locationModel) {
        this.driverLogContext = driverLogContext;
        this.eldEventBuilder = eldEventBuilder;
        this.resModel = resModel;
        this.databaseFactory = databaseFactory;
        this.context = context;
        this.assignmentModel = assignmentModel;
        this.vehicleModel = vehicleModel;
        this.screenModel = screenModel;
        this.syncClient = syncClient;
        this.telematicModel = telematicModel;
        this.eldDataAccess = eldDataAccess;
        this.driverModel = driverModel;
        this.scheduler = scheduler;
        this.cardModel = cardModel;
        this.eldStatusHelper = eldStatusHelper;
        this.eldDataChangeModel = eldDataChangeModel;
        this.accountModel = accountModel;
        this.locationModel = locationModel;
        // Built here with PACKAGE_NAME, so cards it shows or removes use the same owner key as the
        // direct cardModel calls in this class.
        this.eldModelHelper = new EldModelHelper(PACKAGE_NAME, resModel, context, cardModel);
    }

    @Override
    public void initialize() {
        log.info("initialize");
        initializeTelematicConnectionDisposables();

        // Only ignition changes reach checkIgnitionOnPersonalConveyance; repeated equal samples
        // are dropped.
        disposables.add(observeChannels(CHANNEL_IGNITION_ON).distinctUntilChanged().subscribe(this::checkIgnitionOnPersonalConveyance, e -> RxHelper.logDisposableFatal(log, "check PersonalConveyance on Ignition error ", e)));

        // combineLatest emits only after both channels have produced a value, and the filter then
        // drops every pair while telematics are reported disconnected. The second
        // distinctUntilChanged stops a reconnect from re-running changeDriverStatus. combineLatest
        // reuses the last motion object, so the sequence moving, disconnect, reconnect yields the
        // same motion value twice and only the first one passes.
        disposables.add(
            Observable.combineLatest(
                observeChannels(CHANNEL_MOVING).distinctUntilChanged(),
                observeChannels(CHANNEL_CONNECTED).distinctUntilChanged(),
                Pair::new)
                .filter(movingConnectedPair -> {
                    TelematicData connectionData = (TelematicData) movingConnectedPair.second;
                    log.debug("combineChangeStatusMotion connection: {}, motion: {}", connectionData.getBoolean(false), ((TelematicData) movingConnectedPair.first).getBoolean(false));
                    // A missing connection value defaults to false, so such a pair is dropped.
                    return connectionData.getBoolean(false);
                })
                .map(movingConnectedPair -> (TelematicData) movingConnectedPair.first)
                .distinctUntilChanged()
                .subscribe(this::changeDriverStatus, e -> RxHelper.logDisposableFatal(log, "changeDriverStatus channel moving", e)));

        // Same gating as the motion stream: engine-running changes are acted on only while
        // connected, and a reconnect with an unchanged engine sample is not forwarded again.
        disposables.add(
            Observable.combineLatest(
                observeChannels(CHANNEL_ENGINE_RUNNING).distinctUntilChanged(),
                observeChannels(CHANNEL_CONNECTED).distinctUntilChanged(),
                Pair::new)
                .filter(engineRunningAndConnectedPair -> {
                    TelematicData connectionData = (TelematicData) engineRunningAndConnectedPair.second;
                    log.debug("combineChangeStatusEngine connection: {}, engineRunning: {}", connectionData.getBoolean(false), ((TelematicData) engineRunningAndConnectedPair.first).getBoolean(false));
                    return connectionData.getBoolean(false);
                })
                .map(engineRunningAndConnectedPair -> (TelematicData) engineRunningAndConnectedPair.first)
                .distinctUntilChanged()
                .subscribe(this::changeStatusEngineRunning, e -> RxHelper.logDisposableFatal(log, "changeDriverStatus vehicle running", e)));

        // Samples with null or empty values are skipped. A card is shown only when both title and
        // message are non-empty. When acknowledgment is required, dismissing the card broadcasts
        // an intent carrying the notification id as tmuId; otherwise no dismiss callback is
        // passed.
        disposables.add(observeChannels(CHANNEL_NOTIFICATION).filter(data -> data.values != null && data.values.length() > 0).subscribe(data -> {
            String message = data.getSubChannelData("@notification.content");
            String title = data.getSubChannelData("@notification.title");
            String tmuId = data.getSubChannelData("@notification.id");
            // TextUtils.equals is case-sensitive and returns false against null, so "TRUE" or a
            // missing sub-channel means no acknowledgment.
            boolean ackRequired = TextUtils.equals("true", data.getSubChannelData("@notification.ackrequired"));
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                eldModelHelper.displayCard(
                    CARD_TMU_NOTIFICATION,
                    title,
                    message,
                    ackRequired,
                    ackRequired ? () -> {
                        Intent intent = new Intent("com.renrorel.drive.TMU_CARD_DISMISSED");
                        intent.putExtra("tmuId", tmuId);
                        context.sendBroadcast(intent);
                    } : null);
            }
        }, e -> RxHelper.logDisposableFatal(log, "displaying notifications failed", e)));

        disposables.add(observeChannels(CHANNEL_CONFIGURED).distinctUntilChanged().subscribe(data -> {
            // A missing value defaults to true, so the not-configured card is removed unless the
            // channel explicitly reports false.
            if (data.getBoolean(true)) {
                cardModel.removeCard(PACKAGE_NAME, CARD_VEHICLE_NOT_CONFIGURED);
            } else {
                CardImpl.CardBuilder cardBuilder = CardImpl.CardBuilder.init(PACKAGE_NAME, CARD_VEHICLE_NOT_CONFIGURED, resModel.getString(R.string.card_eld_vehicle_not_configured_title))
                    .setSource(resModel.getString(R.string.eld_card_source))
                    .setPriority(1000)
                    .setText(resModel.getString(R.string.card_eld_vehicle_not_configured_text))
                    .setColor(resModel.getColor(R.color.danger))
                    .setShowPopup(true)
                    .setClickToClose(false);
                cardModel.displayCard(cardBuilder.build());
            }
        }, e -> RxHelper.logDisposableFatal(log, "observing tmu configuration failed", e)));

        // One-time startup checks against the latest stored status: reopen the personal-conveyance
        // dialog if needed, and move a yard-move status back to on duty.
        checkIsInPersonalConveyance();
        checkConnectionStateYardMove();

        // The debounce coalesces assignment and driver changes that arrive within one second of
        // each other. Each surviving emission first clears every existing generator, then emits
        // each driver so that addIntermediateGenerator starts a fresh one. Without a primary
        // vehicle it switches to never, so no generator runs until the next change.
        disposables.add(
            RxHelper.hotErrorSafe(log, "Generate intermediate",
                () -> Observable.combineLatest(
                    assignmentModel.observeAssignmentChange(),
                    driverModel.observeDriversData(),
                    (assignmentState, driversData) -> new Pair<>(assignmentState, driversData.getDrivers())
                )
                    .debounce(1, TimeUnit.SECONDS)
                    .doOnNext(RxHelper::assertNonUi)
                    .switchMap(asPair -> {
                        log.info("Generate intermediate resetting");
                        intermediateDisposables.clear();
                        if (!asPair.first.hasPrimaryVehicle()) {
                            return Observable.never();
                        } else {
                            return Observable.fromIterable(asPair.second);
                        }
                    }))
                .subscribe(this::addIntermediateGenerator, e -> RxHelper.logDisposableFatal(log, "Generate an intermediate event failed", e)));

        // Each VIN reported by the telematic model is stored on the vehicle model.
        disposables.add(telematicModel.observeVIN().subscribe(vehicleModel::setVIN, e -> RxHelper.logDisposableFatal(log, "get VIN failed ", e)));
    }

    private void initializeTelematicConnectionDisposables() {
        // Only CONNECTED and DISCONNECTED are processed, and repeats of the same state are
        // dropped, so one state change records at most one event.
        disposables.add(telematicModel.observeTelematicStatus()
            .filter(connectionState -> connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.DISCONNECTED)
            .distinctUntilChanged()
            .subscribe(this::processTelematicConnectionState, e -> RxHelper.logDisposableFatal(log, "telematic connection", e)));

        /*
         * Send the ELD authentication 2 seconds after each connection.
         */
        disposables.add(telematicModel.observeTelematicStatus()
            .filter(connectionState -> connectionState == ConnectionState.CONNECTED)
            .switchMap(connectionState -> Observable.timer(2000, TimeUnit.MILLISECONDS))
            .subscribe(tick -> telematicModel.sendEldAuthenticate(), e -> RxHelper.logDisposableFatal(log, "telematic connection", e))
        );

        /**
         * Handle driver change while already connected.
         * In this case, an eldAuthenticate is sent to the connected eld.
         */
        disposables.add(driverModel.observeDrivers().filter(driverUsers -> driverUsers.userIds.size() > 0).map(driverUserData -> driverUserData.account).flatMapMaybe(account -> {
            if (assignmentModel.getPrimaryVehicleLegacy(account) == null) {
                return Maybe.empty();
            }
            return telematicModel.getTelematicDataMaybe(account, assignmentModel.getPrimaryVehicleLegacy(account).getId(), "IsTelematicsConnected");
        }).filter(data -> data.getBoolean(false)).doOnNext(connectedStatus -> {
            log.debug("detected driver change with telematics connected, reschedule authenticate");
        }).subscribe(data -> {
            telematicModel.sendEldAuthenticate();
        }, e -> {
            log.error("send eldAuthenticate on driver change while already connected: ", e);
        }));

        // Detects disconnects after a connection. After the first true, switchMap follows the
        // status stream again, and every false it emits runs the yard-move check. Each later true
        // from the outer stream restarts the inner one.
        disposables.add(telematicModel.observeBoolTelematicStatus().filter(b -> b).switchMap(b -> telematicModel.observeBoolTelematicStatus()).filter(b -> !b).doOnNext(b -> {
            checkConnectionStateYardMove();
        }).subscribe(b -> {
        }, e -> {
            RxHelper.logDisposableFatal(log, "telematic connection YM error", e);
        }));

        // Re-evaluated on each assignment change on the io scheduler. Without a primary vehicle,
        // the vehicle cards are removed and nothing is notified. Otherwise the per-item debounce
        // holds DISCONNECTED for 20 seconds and any other state for 1 second, and a newer state
        // inside that window replaces it. Example: DISCONNECTED followed 5 seconds later by
        // CONNECTED notifies only CONNECTED, 1 second after it, so a short drop shows no
        // malfunction card.
        disposables.add(assignmentModel.observeAssignmentChange().observeOn(scheduler.io()).switchMap(state -> {
            if (!state.hasPrimaryVehicle()) {
                resetStatesVehicle();
                return Observable.empty();
            }
            return telematicModel.observeTelematicStatus().debounce(connectionStatus -> Observable.timer(connectionStatus == ConnectionState.DISCONNECTED ? 20 : 1, TimeUnit.SECONDS));
        }).subscribe(this::notifyTelematicConnectionState, e -> RxHelper.logDisposableFatal(log, "initialize statusDisposable", e)));

        // withHistory pairs each diagnostic as recent with the previous one as old. Card work
        // moves to the UI thread after the off-UI assertion.
        disposables.add(RxHelper.withHistory(telematicModel.observeConnectionDiagnostic()).doOnNext(RxHelper::assertNonUi).observeOn(scheduler.ui()).doOnNext(diagHistory -> {
            switch (diagHistory.recent) {
                // Success removes the unrecoverable-connection card left by an earlier error.
                case BLE_SUCCESS:
                    //do any UI reset here
                    eldModelHelper.removeCard(CARD_CONNECTION_UNRECOVERABLE_ID);
                    break;
                case BLE_STATUS_133_GATT_ERROR:
                    // The unrecoverable card appears only on the second consecutive GATT 133
                    // diagnostic; a single one returns without showing a card.
                    if (!ConnectionDiagnostic.BLE_STATUS_133_GATT_ERROR.equals(diagHistory.old)) {
                        return;
                    }
                    CardImpl.CardBuilder cardBuilder = CardImpl.CardBuilder.init(PACKAGE_NAME, CARD_CONNECTION_UNRECOVERABLE_ID, resModel.getString(R.string.card_eld_connection_unrecoverable_title))
                        .setSource(resModel.getString(R.string.eld_card_source))
                        .setPriority(1000)
                        .setText(resModel.getString(R.string.card_eld_connection_unrecoverable_text))
                        .setColor(resModel.getColor(R.color.danger))
                        .setShowPopup(true)
                        .setClickToClose(false);

                    cardModel.displayCard(cardBuilder.build());
                    break;
            }
        }).subscribe(connectionDiagnosticHistory -> {
        }, e -> {
            log.error("observeConnectioDiagnostic error ", e);
        }));
    }

    /**
     * Computes, per driver, the milliseconds left until 3,570,000 ms have passed since the later
     * of the latest status change and the latest intermediateLog. A missing event counts as 0, so
     * max takes whichever exists, and with both missing the result is far below zero. Example: a
     * status change 20 minutes ago and an intermediate log 50 minutes ago give 3,570,000 −
     * 1,200,000 = 2,370,000 ms. Each trigger calls generateIntermediateEvent. The subscription
     * sits in intermediateDisposables, so a driver or assignment change cancels it.
     */
    private void addIntermediateGenerator(Core360User driver) {
        intermediateDisposables.add(
            Observable.just(driver)
                .subscribeOn(scheduler.io())
                .compose(new RetryWhenTime<>(dObs -> dObs.flatMapSingle(driver1 -> {
                    Single<Long> lastStartDrivingMay = eldDataAccess.mayLatestStatusChangeEvent(driver.getUserId()).map(e -> e.getWhenOccurred().getTime()).toSingle(0L);
                    Single<Long> lastIntermediateMay = eldDataAccess.mayLatestEventWithType(driver.getUserId(), "intermediateLog").map(e -> e.getWhenOccurred().getTime()).toSingle(0L);
                    return Single.zip(lastStartDrivingMay, lastIntermediateMay, (lastStartDriving, lastIntermediate) -> {
                        long intermediateInterval = DELAY_INTERMEDIATE_MAX;
                        return intermediateInterval - (System.currentTimeMillis() - Math.max(lastIntermediate, lastStartDriving));
                    });
                }), DELAY_INTERMEDIATE_MAX))
                .doOnNext(driver1 -> log.info("generation of INTERMEDIATE event triggerred for driver {}", driver1))
                .flatMap(driver1 -> generateIntermediateEvent(driver))
                .subscribe(eldEvent -> {
                }, e -> RxHelper.logDisposableFatal(log, "Generate intermediate event failed", e))
        );
    }

    /**
     * The composite groups are cleared rather than disposed, which keeps them usable if initialize
     * runs again. Pending not-moving and on-duty timers are cancelled, which also removes the
     * confirm-driving card when an on-duty timer was pending.
     */
    @Override
    public void dispose() {
        disposables.clear();
        intermediateDisposables.clear();
        cancelNotMovingDisposable();
        cancelOnDutyDisposable();
        resetStates();
    }

    private void logError(String message, Throwable e) {
        // Appends the string form of driverLogContext to every error message.
        log.error(message + " - " + driverLogContext, e);
    }

    /**
     * Saves an auto intermediateLog only when the driver's latest status change carries the
     * driving flag; otherwise, or when no status event exists, the Observable completes empty.
     */
    private Observable<EldEvent> generateIntermediateEvent(Core360User driver) {
        return eldDataAccess.mayLatestStatusChangeEvent(driver)
            .filter(eldEvent -> eldEvent.isStatusFlag(EldConstants.FLAG_SET_DRIVING))
            .flatMap(eldEvent -> eldEventBuilder.saveEldEventForDriver(driver, "intermediateLog", "auto").toMaybe()).toObservable();
    }

    @Override
    public Observable<Optional<Boolean>> vehicleInMotion() {
        // Unlike the internal motion stream in initialize, this one is not gated on the connection
        // channel.
        return observeChannels(CHANNEL_MOVING).map(TelematicData::getBoolean).distinctUntilChanged();
    }

    @Override
    public void resetStates() {
    }

    @Override
    public void resetStatesVehicle() {
        // Removes the four vehicle-bound cards and leaves the unrecoverable-connection card in
        // place; called when the assignment has no primary vehicle.
        eldModelHelper.removeCard(CARD_TELEMATIC_STATUS_ID);
        eldModelHelper.removeCard(CARD_CONFIRM_DRIVING_ID);
        eldModelHelper.removeCard(CARD_TMU_NOTIFICATION);
        eldModelHelper.removeCard(CARD_VEHICLE_NOT_CONFIGURED);
    }

    @Override
    public void checkIsInPersonalConveyance() {
        // Acts only when at least one current vehicle exists and the primary driver has a latest
        // status event. The dialog opens on the UI thread when that event carries the
        // personal-conveyance flag.
        disposables.add(assignmentModel.getCurrentVehicles().flatMap(vehicles -> {
            if (vehicles.size() > 0) {
                return driverModel.mayPrimaryDriver().flatMap(eldDataAccess::mayLatestStatusChangeEvent);
            }
            return Maybe.empty();
        }).observeOn(scheduler.ui()).subscribe(eldEvent -> {
            if (eldEvent.isStatusFlag(EldConstants.FLAG_SET_PERSONAL_CONVEYANCE)) {
                displayConfirmPersonalConveyancePopUp();
            }
        }, e -> logError("get latest status EldEvent error", e)));
    }

    /**
     * From initialize this receives only CONNECTED or DISCONNECTED. Every CONNECTED saves an
     * eldConnected event for all drivers and requests an EldEvent sync for each saved event.
     * DISCONNECTED saves eldDisconnected only when the previous state was CONNECTED, so a
     * DISCONNECTED before any connection is not recorded. Example: DISCONNECTED, CONNECTED,
     * DISCONNECTED records eldConnected, then eldDisconnected.
     */
    private void processTelematicConnectionState(ConnectionState state) {
        log.debug("Connection State for Processing: {}", state);
        switch (state) {
            case BLUETOOTH_ACTIVATING:
                lastConnectionState = ConnectionState.BLUETOOTH_ACTIVATING;
                break;
            case BLUETOOTH_CONNECTING:
                lastConnectionState = ConnectionState.BLUETOOTH_CONNECTING;
                break;
            case DISCONNECTED:
                if (lastConnectionState == ConnectionState.CONNECTED) {
                    eldEventBuilder.saveEldEventForAllDrivers("eldDisconnected", "auto").subscribe(eldEvent -> {
                        log.debug("Event Build EldDisconnected For: {}", eldEvent.getPersonId());
                    }, e -> {
                        log.error("Problem Building Event: ", e);
                    });
                }
                lastConnectionState = ConnectionState.DISCONNECTED;
                break;
            case CONNECTED:
                eldEventBuilder.saveEldEventForAllDrivers("eldConnected", "auto").subscribe(eldEvent -> {
                    log.debug("Event Build EldConnected For: {}", eldEvent.getPersonId());
                    syncClient.requestSyncCore360(EldEvent.class);
                }, e -> {
                    log.error("Problem Building Event ", e);
                });
                lastConnectionState = ConnectionState.CONNECTED;
                break;
            default:
                break;
        }
    }

    /**
     * Receives states already debounced per assignment. Bluetooth activating or connecting shows
     * the searching card. CONNECTED removes the status card and shows a toast. DISCONNECTED shows
     * the malfunction card.
     */
    private void notifyTelematicConnectionState(ConnectionState connected) {
        switch (connected) {
            case BLUETOOTH_ACTIVATING:
            case BLUETOOTH_CONNECTING:
                log.debug("connecting to device, searching for eld");
                eldModelHelper.displayCard(CARD_TELEMATIC_STATUS_ID, R.string.card_eld_searching_title, R.string.card_eld_searching_text);
                break;
            case CONNECTED:
                log.debug("notifyTelematicConnectionState CONNECTED");
                eldModelHelper.removeCard(CARD_TELEMATIC_STATUS_ID);
                ActivityHelper.showToast(context, R.string.toast_eld_device_connected);
                break;
            case DISCONNECTED:
                // hasPrimaryVehicle is set by observeChannels, so this reflects the last
                // assignment seen by any channel stream.
                if (hasPrimaryVehicle) {
                    log.debug("show ECM malfunction card");
                    eldModelHelper.displayCard(CARD_TELEMATIC_STATUS_ID, R.string.card_eld_connection_malfunction_title, R.string.card_eld_connection_malfunction_text, false, null);
                }
                break;
            default:
        }
    }

    /**
     * If the latest status of the primary driver is yard move or yard move driving, change it to on duty
     */
    private void checkConnectionStateYardMove() {
        // The on-duty lookup has a 300 ms timeout with one retry after a timeout. An empty result
        // becomes NoSuchElementException, so a missing on-duty definition is logged as an error
        // instead of passing silently. The submitted event has auto origin and the current time.
        // Runs at startup and after each disconnect.
        driverModel.mayPrimaryDriver()
            .flatMap(driver -> eldDataAccess.mayLatestStatusChangeEvent(driver).flatMap(eldEvent -> {
                if (eldEvent.isStatusFlag(EldConstants.FLAG_SET_YARD_MOVE, EldConstants.FLAG_SET_YARD_MOVE_DRIVING)) {
                    return eldStatusHelper.mayStatusDefinitionForFlags(driver, EldConstants.FLAG_SET_ON_DUTY)
                        .timeout(300, TimeUnit.MILLISECONDS)
                        .retryWhen(new RetryPolicyMaybe())
                        .switchIfEmpty(Maybe.error(new NoSuchElementException("checkConnectionStateYardMove onDuty Equivalent")));
                } else {
                    return Maybe.empty();
                }
            }).flatMap(sD -> eldEventBuilder.submitEldEventForDriver(driver, "statusChange", sD, "auto",
                null, new Date(), null).toMaybe()))
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.io())
            .subscribe(event -> {
                log.info("checkConnectionStateYardMove auto change to on duty success: {}", event);
            }, th -> {
                log.error("checkConnectionStateYardMove error", th);
            });
    }

    /**
     * Opens the personal-conveyance dialog only on an off-to-on ignition edge while the primary
     * driver's latest status is personal conveyance. previousIgnitionState is updated only when a
     * primary driver and a latest status event are found; otherwise the Maybe completes and the
     * stored state stays as it was. Example: stored false, new sample true, status personal
     * conveyance opens the dialog; stored null only stores true.
     */
    private void checkIgnitionOnPersonalConveyance(TelematicData data) {
        if (data == null) {
            return;
        }

        disposables.add(driverModel.mayPrimaryDriver().flatMap(eldDataAccess::mayLatestStatusChangeEvent).subscribe(latestEldEvent -> {
            if (data.getBoolean(false) && latestEldEvent.isStatusFlag(EldConstants.FLAG_SET_PERSONAL_CONVEYANCE) && previousIgnitionState != null && !previousIgnitionState) {
                //ignition turned on while the latest status is still personal conveyance
                displayConfirmPersonalConveyancePopUp();
            }
            previousIgnitionState = data.getBoolean(false);
        }, e -> logError("getEldEvent error", e)));

    }

    private void displayConfirmPersonalConveyancePopUp() {
        PersonalConveyanceConfirmImpl alertDialogDelegate = new PersonalConveyanceConfirmImpl();
        screenModel.showAlertDialog(context.getString(R.string.confirm_personal_conveyance_label), alertDialogDelegate);
    }

    /**
     * Executed when the TMU reports a change in the vehicle engine running state; acts when the engine stops
     */
    private void changeStatusEngineRunning(TelematicData vehicleMotionData) {
        log.debug("changeStatusEngineRunning: {}", vehicleMotionData);
        boolean running;
        // A null sample, or one without a boolean value, leaves all timers and cards untouched.
        if (vehicleMotionData == null || !vehicleMotionData.getBoolean().isPresent()) {
            return;
        } else {
            running = vehicleMotionData.getBoolean().get();
        }

        // Engine start does nothing here. After cancelling, if the latest status of the driver in
        // charge has the driving flag, on duty is submitted at once with auto origin and the
        // current time, using a 300 ms lookup timeout and one retry.
        if (!running) {
            cancelOnDutyDisposable();//if engine turned off, don't try to change status to on duty even if motion stops
            cancelNotMovingDisposable();//cancel the not moving disposable so that status is left the same
            driverModel.mayDriverInCharge().flatMap(driver -> {
                return eldDataAccess.mayLatestStatusChangeEvent(driver).flatMap(eldEvent -> {
                    if (!eldEvent.isStatusFlag(EldConstants.FLAG_SET_DRIVING)) {
                        //if already on duty, don't raise event type change again
                        return Maybe.empty();
                    } else {
                        return mayStatusDefinitionForFlags(driver, EldConstants.FLAG_SET_ON_DUTY).timeout(300, TimeUnit.MILLISECONDS).retryWhen(new RetryPolicyMaybe()).flatMap(sD -> {
                            Date eventTime = new Date();
                            return eldEventBuilder.submitEldEventForDriver(driver, "statusChange", sD, "auto",
                                null, eventTime, null).toMaybe();
                        });
                    }
                });
            }).doOnSuccess(RxHelper::assertNonUi).subscribe(event -> {
                log.info("Auto change to on duty status success: {}", event);
            }, e -> logError("submit eld event error: ", e));
            // The confirm card is removed right away, not after the submission finishes.
            eldModelHelper.removeCard(CARD_CONFIRM_DRIVING_ID);
        }
    }

    /**
     * Executed when the TMU reports a change in motion state while the telematics are connected
     */
    private void changeDriverStatus(TelematicData motionData) {
        // Every motion change first cancels the pending on-duty timer, the not-moving timer and
        // the confirm card, so only the newest change decides what happens next.
        log.debug("changeDriverStatus: {}", motionData);
        cancelOnDutyDisposable();
        cancelNotMovingDisposable();
        eldModelHelper.removeCard(CARD_CONFIRM_DRIVING_ID);
        driverModel.mayDriverInCharge().flatMap(driver -> eldDataAccess.mayLatestStatusChangeEvent(driver), PairFlatMap::new).subscribe(p -> {
            Core360User driver = p.item;
            EldEvent myEldEvent = p.mappedItem;

            log.debug("changeDriverStatus from previous status '{}' with flags '{}'", myEldEvent.getStatus(), myEldEvent.getStatus().getFlags());
            // A missing motion value defaults to false and takes the stopped branch.
            if (motionData != null && motionData.getBoolean(false)) {
                // While moving, a latest driving status whose origin is not auto gets an
                // additional auto driving event.
                if (!"auto".equalsIgnoreCase(myEldEvent.getEventOrigin())) {
                    if (myEldEvent.isStatusFlag(EldConstants.FLAG_SET_DRIVING)) {
                        eldStatusHelper.mayStatusDefinitionForFlags(driver, EldConstants.FLAG_SET_DRIVING).doOnSuccess(RxHelper::assertNonUi).timeout(300, TimeUnit.MILLISECONDS).retryWhen(new RetryPolicyMaybe()).flatMapSingle(
                            driving -> eldEventBuilder.submitEldEventForDriverInCharge("statusChange", driving, "auto")
                        ).subscribe(eldEvent -> log.debug("Add additional auto driving status success"), e -> log.error("Add additional auto driving status submission error: ", e));
                    }
                }
                // Any status other than personal conveyance, yard move, yard move driving or
                // driving switches to driving. When no driving definition exists, the lookup
                // completes empty, the warning is logged and nothing is submitted.
                if (!myEldEvent.isStatusFlag(EldConstants.FLAG_SET_PERSONAL_CONVEYANCE, EldConstants.FLAG_SET_YARD_MOVE, EldConstants.FLAG_SET_YARD_MOVE_DRIVING, EldConstants.FLAG_SET_DRIVING)) {
                    eldStatusHelper.mayStatusDefinitionForFlags(driver, EldConstants.FLAG_SET_DRIVING).doOnSuccess(RxHelper::assertNonUi).timeout(300, TimeUnit.MILLISECONDS).retryWhen(new RetryPolicyMaybe()).doOnComplete(() -> {
                        log.warn("changeDriverStatus: Could not find driving status equivalent");
                    }).flatMapSingle(
                        driving -> eldEventBuilder.submitEldEventForDriverInCharge("statusChange", driving, "auto")
                    ).subscribe(eldEvent -> log.info("Auto change to driving status success"), e -> log.error("Auto change to driving submission error: ", e));
                }

                // Yard move becomes yard move driving once motion starts.
                if (myEldEvent.isStatusFlag(EldConstants.FLAG_SET_YARD_MOVE)) {
                    eldStatusHelper.mayStatusDefinitionForFlags(driver, EldConstants.FLAG_SET_YARD_MOVE_DRIVING).timeout(300, TimeUnit.MILLISECONDS).retryWhen(new RetryPolicyMaybe()).doOnSuccess(RxHelper::assertNonUi).flatMapSingle(
                        yardDriving -> eldEventBuilder.submitEldEventForDriverInCharge("statusChange", yardDriving, "auto")
                    ).subscribe(eldEvent -> log.info("Auto change to yard move driving status success"), e -> log.error("driver in change event submission error: ", e));
                }
            } else {
                // Captured at the moment motion stops and later used as the on-duty event time, so
                // the on-duty record is dated at the stop rather than when the timer fires.
                Date whenOccurred = new Date();
                // Stopping while in yard move driving returns the driver to yard move.
                if (myEldEvent.isStatusFlag(EldConstants.FLAG_SET_YARD_MOVE_DRIVING)) {
                    eldStatusHelper.mayStatusDefinitionForFlags(driver, EldConstants.FLAG_SET_YARD_MOVE).timeout(300, TimeUnit.MILLISECONDS).retryWhen(new RetryPolicyMaybe()).flatMapSingle(
                        yardMove -> eldEventBuilder.submitEldEventForDriverInCharge("statusChange", yardMove, "auto")
                    ).subscribeOn(scheduler.io()).subscribe(eldEvent -> log.info("Auto change to yard move status success: {}", eldEvent), e -> log.error("Auto change to yard move submission error: ", e));
                }

                // Only a driving status starts the not-moving chain below.
                if (!myEldEvent.isStatusFlag(EldConstants.FLAG_SET_DRIVING)) {
                    return;
                }

                notMovingDisposable.clear();//clear any previous not moving observation

                // Location at the moment of stopping, passed on as the on-duty event location.
                Location location = locationModel.getLastKnownLocation();
                // If the vehicle stays stopped for five minutes, the confirm card and its
                // 60-second on-duty timer start. Example: a stop at time T shows the card at T + 5
                // min and submits on duty at T + 6 min, dated T.
                notMovingDisposable.add(Observable.timer(NOT_MOVING_DELAY, TimeUnit.MILLISECONDS).subscribe(interval -> {
                    confirmStatusOnMotionStop(driver, whenOccurred, location);
                }, th -> log.error("Not driving failure ", th)));

                // Any statusChange event reported as saved before then cancels both timers, so the
                // automatic on-duty change does not follow it.
                notMovingDisposable.add(eldDataChangeModel.observeNewestEldEventSaved().filter(ev -> ev.isEventType("statusChange"))
                    .doOnNext(RxHelper::assertNonUi).subscribe(event -> {
                        cancelNotMovingDisposable();
                        cancelOnDutyDisposable();
                    }, th -> log.error("notifyCardsWhenStatusChange error: ", th)));
            }
        }, e -> logError("initialize eldLatestEventDisposable ", e));
    }


    private void confirmStatusOnMotionStop(Core360User driver, Date whenOccurred, Location whereOccurred) {
        //display card to notify of change to driving
        //start delay timer to trigger on duty if after delay, the card is not tapped
        //when tapped, we can just cancel the delay and dispose of everything
        cancelOnDutyDisposable();//just in case it is not cancelled
        // The on-duty timer runs on the io scheduler. The lookup uses a 300 ms timeout with one
        // retry, and the event is submitted with the stop time and location. Both success and
        // failure remove the confirm card.
        confirmOnDutyDisposable = Observable.timer(CONFIRM_DRIVING_WAIT_TIME, TimeUnit.MILLISECONDS).subscribeOn(scheduler.io())
            .flatMapSingle(interval -> {
                log.info("confirmStatusOnMotionStop trigger an OnDuty change");
                return mayStatusDefinitionForFlags(driver, EldConstants.FLAG_SET_ON_DUTY).timeout(300, TimeUnit.MILLISECONDS).retryWhen(new RetryPolicyMaybe()).flatMapSingle(
                    sD -> eldEventBuilder.submitEldEventForDriverInCharge("statusChange", sD, "auto", null, whenOccurred, whereOccurred))
                    .doOnError(e -> {
                        log.error("confirmStatusOnMotionStop to onDuty error: ", e);
                    });
            })
            .subscribe(eldEvent -> {
                eldModelHelper.removeCard(CARD_CONFIRM_DRIVING_ID);
            }, th -> {
                log.error("conformOnDutyDisposable error: ", th);
                eldModelHelper.removeCard(CARD_CONFIRM_DRIVING_ID);
            });

        // In parallel, the driving definition is looked up only when a current vehicle exists, and
        // the card is shown on the UI thread. If this lookup yields nothing, no card appears, but
        // the on-duty timer still runs.
        assignmentModel.getCurrentVehicles().doOnSuccess(RxHelper::assertNonUi).filter(vehicles -> vehicles.size() > 0).flatMap(vehicles -> {
            return mayStatusDefinitionForFlags(driver, EldConstants.FLAG_SET_DRIVING);
        }).timeout(300, TimeUnit.MILLISECONDS).retryWhen(new RetryPolicyMaybe()).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe(sD -> {
            displayConfirmDrivingCard(driver, sD);
        }, e -> {
            log.error(e.getMessage());
        });
    }

    /**
     * Tapping the card cancels the on-duty timer, which also removes this card. It then saves a
     * driving status with driver origin and the current time.
     */
    private void displayConfirmDrivingCard(Core360User driver, EldRuleSet.StatusDefinition statusDefinition) {
        log.debug("displayConfirmDrivingCard for {} with status {}", driver, statusDefinition);
        eldModelHelper.displayCard(CARD_CONFIRM_DRIVING_ID, R.string.card_eld_confirm_driving_status_title, R.string.card_eld_confirm_driving_status_text, true, () -> {
            cancelOnDutyDisposable();

            eldEventBuilder.saveEldEventForDriver(driver, "statusChange", statusDefinition, "driver", null,
                new Date(), null)
                .subscribe(eldEvent -> log.info("displayConfirmDrivingCard: changed status to driving"), e -> log.error("displayConfirmDrivingCard: card submission error", e));
        });
    }

    /**
     * Card removal happens only when a timer was pending; resetting the field to null makes
     * repeated calls no-ops.
     */
    private void cancelOnDutyDisposable() {
        if (null == confirmOnDutyDisposable) {
            return;
        }
        confirmOnDutyDisposable.dispose();
        confirmOnDutyDisposable = null;
        eldModelHelper.removeCard(CARD_CONFIRM_DRIVING_ID);
    }

    /**
     * clear, unlike dispose, keeps the composite usable for the next stop.
     */
    private void cancelNotMovingDisposable() {
        notMovingDisposable.clear();
    }

    /**
     * Pass-through to eldStatusHelper, used by the engine-stop and motion-stop on-duty chains.
     */
    public Maybe<EldRuleSet.StatusDefinition> mayStatusDefinitionForFlags(Core360User driver, HashSet<String> flags) {
        return eldStatusHelper.mayStatusDefinitionForFlags(driver, flags);
    }

    /**
     * Retry handler for retryWhen. The first TimeoutException emits 0, which resubscribes the
     * source once. A second timeout, or any other error, is passed on and ends the chain. The
     * emitted flag lives per instance, and each call site creates a new instance, so one chain's
     * retry does not use up another's. Example: a timeout, then a retry, then another timeout
     * delivers the error to the subscriber.
     */
    private static class RetryPolicyMaybe implements Function<Flowable<Throwable>, Publisher<Long>> {

        private boolean emitted = false;

        @Override
        public Publisher<Long> apply(Flowable<Throwable> eFlowable) throws Exception {
            return eFlowable.flatMapMaybe(e -> {
                if ((e instanceof TimeoutException) && !emitted) {
                    log.warn("Failed to complete maybe source, retry once");
                    emitted = true;
                    return Maybe.just(0L);
                } else {
                    return Maybe.error(e);
                }
            });
        }
    }
}

/*
 * Tracks a power data diagnostic for the primary assigned vehicle and publishes each change as an
 * EldPowerDataDiag through a BehaviorSubject. On every debounced assignment change, startMonitor
 * disposes the previous detection listener, reports the old vehicle as removed when it is gone or
 * replaced, and restores stored diagnostic data for the new one. It then picks a detection path by
 * telematic type. "genx" vehicles use connection status plus engine and ignition samples with
 * timers, and other vehicles follow set and clear ELD events from the telematic model. The
 * primaryVehicle and listenToDataDiagDisposable fields are shared and reassigned from these stream
 * callbacks.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.EldHelpers;
import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.data.monitor.EldPowerDataDiag;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagMonitorVehicleImpl;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldPowerDataDiagMonitorModelImpl extends EldDataDiagMonitorVehicleImpl implements EldPowerDataDiagMonitorModel {

    private static final Logger log = LoggerFactory.getLogger(EldPowerDataDiagMonitorModelImpl.class);

    /**
     * How long the engine must keep reporting running while the telematics unit is disconnected
     * before the diagnostic is set.
     */
    private static final long DISCONNECTED_GRACE_PERIOD_SECONDS = 60L;
    private static final long IGNITION_DEBOUNCE_TIME_SECONDS = 3L;
    /**
     * In milliseconds: 60 seconds are waited after the first ignition-on sample before the
     * connection is checked once.
     */
    private static final long IGNITION_ON_CONNECTION_CHECK_DELAY = 60000L;

    /**
     * Replays the latest diagnostic to each new subscriber of observeDataDiagUpdates.
     */
    private final BehaviorSubject<EldPowerDataDiag> dataDiagSubject;
    /**
     * Listener for the current vehicle only; replaced on each assignment change and disposed and
     * nulled by onVehicleRemoved.
     */
    private Disposable listenToDataDiagDisposable;
    private final TelematicModel telematicModel;
    private TimeZone timeZone;
    private String existingDataDiag;

    public EldPowerDataDiagMonitorModelImpl(DatabaseFactory databaseFactory,
                                             AccountModel accountModel,
                                             EldDataAccess eldDataAccess,
                                             SchedulerProvider scheduler,
                                             AssignmentModel assignmentModel,
                                             VehicleModel vehicleModel,
                                             TelematicModel telematicModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel);
        dataDiagSubject = BehaviorSubject.create();
        this.telematicModel = telematicModel;
    }

    /**
     * Reads the current account on every call and needs primaryVehicle to be non-null.
     */
    private Observable<TelematicData> observeTelematic(String[] columns) {
        Core360Account currentAccount = accountModel.getCurrentAccountLegacy();
        return telematicModel.observeTelematicData(currentAccount, primaryVehicle.getId(), columns);
    }

    @Override
    public void startMonitor() {
        super.startMonitor();

        disposables.add(RxHelper.hotErrorSafe(log, "vehicle change", () -> assignmentModel.observeAssignmentDataChange()
                .compose(ASSIGNMENT_DEBOUNCE)
                .flatMapMaybe(vehicleList -> {
                            // The old listener is stopped before anything else, so a listener for
                            // a previous vehicle does not keep running after the assignment
                            // changes.
                            if (listenToDataDiagDisposable != null) {
                                listenToDataDiagDisposable.dispose();
                            }
                            // An empty list means no vehicle is assigned. Any previous vehicle is
                            // reported removed and the empty Maybe stops this change here, so no
                            // new listener starts.
                            if (vehicleList.size() == 0) { //Check if vehicles was removed
                                if (primaryVehicle != null) {
                                    onVehicleRemoved(primaryVehicle);
                                }
                                primaryVehicle = null;
                                return Maybe.empty();
                            } else {
                                return Maybe.just(vehicleList);
                            }
                        }
                ).doOnNext(vehicleList -> {
                    // Only the first vehicle of the list is treated as primary; switching from
                    // vehicle A to B first clears A's stored diagnostic through onVehicleRemoved.
                    Vehicle vehicle = vehicleList.get(0);
                    if (primaryVehicle != null && !primaryVehicle.equals(vehicle)) { //Another vehicle
                        onVehicleRemoved(primaryVehicle);
                    }
                    primaryVehicle = vehicle;
                    // Runs before the subscriber below picks a listener, so a restored diagnostic
                    // is in place when live detection begins.
                    restoreExistingMalData(primaryVehicle);
                })
        ).subscribe(vehicleList -> {
            // The telematic type string decides the detection method for the whole time this
            // vehicle stays primary.
            if ("genx".equals(primaryVehicle.getTelematicType())) {
                listenToDataDiagDisposable = listenToDataDiagByBluetoothConnect();
            } else {
                listenToDataDiagDisposable = listenToDataDiagByTelematicEvent();
            }
        }, e -> RxHelper.logDisposableFatal(log, "observe connectionState on vehicle change error: ", e)));
    }

    private Disposable listenToDataDiagByBluetoothConnect() {
        CompositeDisposable parentDisposable = new CompositeDisposable();

        parentDisposable.add(RxHelper.hotErrorSafe(log, "TMU disconnected power diag", () ->
                telematicModel.observeBoolTelematicStatus()
                    .switchMap(connectionStatus -> {
                        // A reconnect clears any existing diagnostic and emits false, which the
                        // next switchMap turns into an empty stream, cancelling a running grace
                        // timer. A disconnect reads a single engine sample; no sample completes
                        // without a value.
                        if (connectionStatus) {
                            if (getExistingMalData() != null) {
                                onMalDataSetOrClear(false);
                            }
                            return Observable.just(false);
                        } else {
                            return observeTelematic(new String[]{"IsEngineRunning"})
                                    .firstElement()
                                    .map(o -> o.getBoolean(false))
                                    .toObservable();
                        }
                    })
                    .switchMap(o -> {
                        // An engine that is off or has no value (default false) starts no timer. A
                        // later sample or a reconnect replaces a pending timer.
                        if (o) {
                            return Observable.timer(DISCONNECTED_GRACE_PERIOD_SECONDS, TimeUnit.SECONDS);
                        }
                        return Observable.empty();
                    })
            ).subscribe(wentBlue -> {
                // Reached only when the engine was running at disconnect and 60 seconds passed
                // with no new status; nothing is stored if a diagnostic already exists or no
                // vehicle is assigned.
                log.debug("Set a power data diagnostic caused by disconnection for 60s while engine powered on");
                if (getExistingMalData() == null && primaryVehicle != null) {
                    onMalDataSetOrClear(true);
                }
            }, e -> log.error("listenToDataDiagByBluettoothConnect telematic state: ", e))
        );

        // Runs once per listener: the first ignition-on sample starts a 60000 ms timer, then one
        // connection sample is read, and a false or missing value (default false) lets the set
        // through.
        parentDisposable.add(RxHelper.hotErrorSafe(log, "TMU failure power diag grace", () ->
                observeTelematic(new String[]{"IsIgnitionOn"})
                    .filter(o -> o.getBoolean(false))
                    .take(1L)
                    .flatMap(o -> Observable.timer(IGNITION_ON_CONNECTION_CHECK_DELAY, TimeUnit.MILLISECONDS))
                    .flatMapMaybe(o -> observeTelematic(new String[]{"IsTelematicsConnected"})
                            .firstElement()
                            .filter(isConnected -> !isConnected.getBoolean(false))
                    )
            ).subscribe(wentBlue -> {
                log.debug("Set power data diagnostic caused by disconnection 60s after ignition was first turned on");
                if (getExistingMalData() == null && primaryVehicle != null) {
                    onMalDataSetOrClear(true);
                }
            }, e -> log.error("listenToDataDiagByBluettoothConnect telematic connect: ", e))
        );

        return parentDisposable;
    }

    private Disposable listenToDataDiagByTelematicEvent() {
        // Only events that EldHelpers matches as set or clear events for this diagnostic id get
        // through.
        return telematicModel.observeTelematicEldEvent()
                .filter(event ->
                        EldHelpers.isMalfuncDataEventById(event, getEventTypeSet(),
                                getEventTypeClear(), getMalDataId())
                )
                .doOnNext(RxHelper::assertNonUi)
                .subscribe(event -> {
                    // Only state changes act: a set with nothing stored sets it, a clear with
                    // something stored clears it; a repeated set or a clear with nothing stored is
                    // ignored.
                    boolean isSetEvent = EldHelpers.isSetMalfuncDataEventById(event, getEventTypeSet(), getMalDataId());
                    if (getExistingMalData() == null && isSetEvent
                            || getExistingMalData() != null && !isSetEvent) {
                        onMalDataSetOrClear(isSetEvent);
                    }
                }, e -> log.error("listenToDataDiagByTelematicEvent error: ", e));
    }

    /**
     * Works on the vehicle passed in, not primaryVehicle, so it can clear the old vehicle after
     * primaryVehicle has been replaced.
     */
    protected void onVehicleRemoved(Vehicle vehicle) {
        if (listenToDataDiagDisposable != null) {
            listenToDataDiagDisposable.dispose();
            listenToDataDiagDisposable = null;
        }
        if (getExistingMalData(vehicle.getId()) != null) {
            // The stored value is removed for that vehicle id and a clear is emitted only when one
            // existed, so removing a vehicle without a diagnostic emits nothing.
            setExistingMalData(vehicle.getId(), null);
            dataDiagSubject.onNext(new EldPowerDataDiag(
                    false, true, true, vehicle
            ));
        }
    }

    @Override
    protected void onRestoreExistingMalData(Vehicle vehicle, String existingMalData) {
        // Same first argument as a live set, but the third argument is false here while
        // onMalDataSetOrClear passes true.
        dataDiagSubject.onNext(new EldPowerDataDiag(
                true, true, false, vehicle
        ));
    }

    protected void onMalDataSetOrClear(boolean isSetMalData) {
        // With no assigned vehicle there is no id to store under, so nothing is written or
        // emitted.
        if (primaryVehicle == null) return;

        // Stores the diagnostic id when set and null when cleared; the null check in the listeners
        // reads this stored value.
        setExistingMalData(primaryVehicle.getId(), isSetMalData ? getMalDataId() : null);
        dataDiagSubject.onNext(new EldPowerDataDiag(
                isSetMalData, true, true, primaryVehicle
        ));
    }

    @Override
    public Observable<EldDataDiag> observeDataDiagUpdates() {
        // Subscribers get updates on the io scheduler, whatever thread emitted them.
        return dataDiagSubject
                .cast(EldDataDiag.class)
                .observeOn(scheduler.io());
    }

    @Override
    public synchronized void stopMonitor() {
        // After the base stop, the vehicle listener is disposed as well.
        super.stopMonitor();
        if (listenToDataDiagDisposable != null) {
            listenToDataDiagDisposable.dispose();
        }
    }

    @Override
    protected String getMalDataId() {
        // Key stored per vehicle as existing data, also matched against telematic ELD events.
        return "diagnosticPower";
    }
}

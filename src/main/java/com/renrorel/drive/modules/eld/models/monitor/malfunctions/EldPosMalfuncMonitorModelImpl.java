/*
 * Detects lost position data for the primary vehicle by comparing the odometer distance driven
 * since the last fresh device location against a threshold. On each assignment change it resolves
 * the account and primary vehicle and watches that vehicle's telematics connection channel. While
 * connected, two one-minute timers run. One records the time and odometer whenever the last known
 * location is recent. The other reads the odometer and opens or extends a loss-period row once the
 * vehicle has driven 8046.7 m or more since that record. evaluateMalfunction sums the loss periods
 * of the past 24 hours, then raises or clears the malfunction and publishes the state through a
 * behavior subject.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import android.location.Location;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.data.monitor.EldPositionMalfunction;
import com.renrorel.drive.modules.eld.data.monitor.EldPositionMonitorData;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncMonitorVehicleImpl;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.TimeModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.assignment.AssignmentState;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.j256.ormlite.stmt.QueryBuilder;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldPosMalfuncMonitorModelImpl extends EldMalfuncMonitorVehicleImpl implements EldPosMalfuncMonitorModel {

	private static final Logger log =
			LoggerFactory.getLogger(EldPosMalfuncMonitorModelImpl.class);
	
	private static final String PACKAGE_NAME = EldPosMalfuncMonitorModelImpl.class.getPackage().getName();
	/**
	 * Key-value store keys, so the last valid location's odometer and time can still be read when
	 * the in-memory fields are zero or below.
	 */
	private static final String KEY_LOCATION = PACKAGE_NAME + "last_location";
	private static final String KEY_ODOMETER_LAST_LOCATION = PACKAGE_NAME + "odometer_last_location";
	private static final String kEY_TIME_LAST_LOCATION = PACKAGE_NAME + "time_last_location";
	
	private final TelematicModel telematicModel;
	private final DeviceMonitor deviceMonitor;
	private final TimeModel timeModel;
	private final LocationModel locationModel;
	private final KeyValueStoreModel keyValueStoreModel;
	/**
	 * Holds the latest published state. evaluateMalfunction compares against it so that it emits
	 * only on a change, and getLastPosMalfunction returns it.
	 */
	private final BehaviorSubject<EldPositionMalfunction> malfunctionSubject = BehaviorSubject.create();
	
	private AssignmentState assignmentState;
	/**
	 * Refreshed on every assignment change; getCurrentOdometer returns -1 while it is null.
	 */
	private Core360Account account;
	/**
	 * Odometer in meters, or -1.0 when no usable reading was received.
	 */
	private double currentOdometerReading;
	/**
	 * The open loss-period row, null while the position is valid; it is reused across ticks so one
	 * row covers one loss period.
	 */
	private EldPositionMonitorData monitorData;
	private Disposable disposableLocationValidityCheck;
	/**
	 * Holds both timers; it is cleared on every assignment or connection change so that only one
	 * pair ever runs.
	 */
	private final CompositeDisposable scheduledDisposables = new CompositeDisposable();
	private Location previousLocation = null;
	private boolean isPreviousNotValid = false;
	/**
	 * In-memory copies of the last valid location's time and odometer; values of zero or below
	 * make the getters fall back to the store.
	 */
	private long timeLastLocation;
	private double odometerLastLocation;
	
	/* time after the last reported position date minus System.currentTimeMillis should <= this value,*/
	private static final long TIME_LOCATION_VALIDITY = 5 * 60 * 1000;
	/* time interval for monitor position valid. */
	private static final long TIME_CHECKING_INTERVAL = 60 * 1000;
	/* time interval for monitor time valid. */
	private static final long TIME_ELAPSED_MONITOR_INTERVAL = 5 * 60 * 1000;
	/* time interval for monitor location update. */
	private static final long LOCATION_MONITOR_INTERVAL = 60 * 1000;
	/* if the total time of position loss in the last 24 hours reaches this value, a malfunction should be reported */
	private static final long TIME_MALFUNCTION_THRESHOLD = 60 * 60 * 1000;
	/* one mile, in meters. */
	private static final double DISTANCE_THRESHOLD = 1609.34;
	/* distance in meters driven since the last valid location at which the position is considered lost. */
	private static final double DISTANCE_MALFUNCTION_THRESHOLD = 8046.7;


	public EldPosMalfuncMonitorModelImpl(
			TelematicModel telematicModel,
			AssignmentModel assignmentModel,
			DeviceMonitor deviceMonitor,
			AccountModel accountModel,
			TimeModel timeModel,
			LocationModel locationModel,
			KeyValueStoreModel keyValueStoreModel,
			DatabaseFactory databaseFactory,
			EldDataAccess eldDataAccess,
			SchedulerProvider scheduler,
			VehicleModel vehicleModel) {
		// The base monitor receives the shared dependencies; the remaining ones feed the timers
		// and the odometer lookup.
		super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel);
		this.telematicModel = telematicModel;
		this.deviceMonitor = deviceMonitor;
		this.timeModel = timeModel;
		this.locationModel = locationModel;
		this.keyValueStoreModel = keyValueStoreModel;
	}

	/**
	 * Resolves to meters, e.g. a 120.5 km reading gives 120500.0. It resolves to -1.0 when there
	 * is no vehicle or account, when the Odometer channel yields nothing (toSingle default), or
	 * when the reading is null or NaN. Each reading is also cached in currentOdometerReading.
	 */
	private Single<Double> getCurrentOdometer() {
		if (primaryVehicle == null || account == null) {
			return Single.just(-1.0);
		}

		return telematicModel
				.getTelematicDataMaybe(account, primaryVehicle.getId(), "Odometer")
				.flatMap(data -> {
					if(data == null) {
						return Maybe.empty();
					}
					if (data.getDouble() != null && !data.getDouble().isNaN()) {
						currentOdometerReading = data.getDouble() * 1000.0; // convert km to meter
					} else {
						currentOdometerReading = -1.0;
					}
					return Maybe.just(currentOdometerReading);
				})
				.toSingle(-1.0);
	}
	
	/**
	 * Prefers the positive in-memory value, else the stored one; -1.0 means no baseline is known.
	 */
	private double getOdometerLastLocation() {
		return odometerLastLocation > 0 ? odometerLastLocation : keyValueStoreModel.getDouble(KEY_ODOMETER_LAST_LOCATION, -1.0);
	}
	
	private void setOdometerLastLocation(final double odo) {
		synchronized (this) {
			log.trace("odometer of when received valid location: {}", odo);
			odometerLastLocation =odo;
			// The field is always updated, but a non-positive value is never stored, so a -1 reset
			// leaves any stored value readable through the getter.
			if (odo <= 0) {
				return;
			}
			keyValueStoreModel.putDouble(KEY_ODOMETER_LAST_LOCATION, odo);
		}
	}
	
	/**
	 * Uses the same fallback rule as the odometer getter.
	 */
	private double getTimeLastLocation() {
		return timeLastLocation > 0 ? timeLastLocation : keyValueStoreModel.getDouble(kEY_TIME_LAST_LOCATION, -1.0);
	}
	
	private void setTimeLastLocation(final long time) {
		// Locks on this, like the odometer setter, so each field and its stored copy change
		// together.
		synchronized (this) {
			log.trace("time received valid location: {}", new Date(time));
			timeLastLocation =time;
			keyValueStoreModel.putLong(kEY_TIME_LAST_LOCATION, time);
		}
	}

	@Override
	public void startMonitor() {
		super.startMonitor();
		disposables.add(RxHelper.hotErrorSafe(log, "scheduleMalfunctionChecking", () ->
				assignmentModel.observeAssignmentChange()
						.subscribeOn(scheduler.io())
						.observeOn(scheduler.io())
						.switchMap(state -> {
							// Stops the previous vehicle's timers before the new vehicle's
							// connection state arrives.
							scheduledDisposables.clear();
							this.account = accountModel.getCurrentAccountLegacy();
							// When Primary Vehicle is changed, reset odometer reading of when received last location position
							String vehicleId = state.assignment.primaryVehicleId;
							// If there is no vehicle or it differs from the current one, the
							// odometer baseline is reset. The stored key is only removed when a
							// previous vehicle was set, so the first assignment after startup
							// keeps the persisted baseline.
							if(vehicleId == null || primaryVehicle == null || !vehicleId.equals(primaryVehicle.getId())) {
								setOdometerLastLocation(-1);
								if (primaryVehicle != null) {
									keyValueStoreModel.remove(KEY_ODOMETER_LAST_LOCATION);
								}
							}
							primaryVehicle = vehicleModel.getVehicleLegacy(vehicleId);
							// An empty stream means subscribe never fires, so the timers stay
							// cleared until a vehicle is assigned.
							if (vehicleId == null) {
								log.info("No primary vehicle, cancel position monitor.");
								return Observable.empty();
							}
							// distinctUntilChanged restarts the timers only when the connection
							// state actually flips.
							return telematicModel.observeTelematicData(account, vehicleId, new String[]{"IsTelematicsConnected"})
									.distinctUntilChanged();
						}))
				.subscribe(data -> {
					// Each emission first drops the running timers, so a disconnect leaves none
					// running and a connect starts exactly one pair.
					scheduledDisposables.clear();
					if (data.getBoolean(false)) {
						log.info("Start position monitor");
						scheduleMalfunctionChecking();
						scheduleLocationUpdatesOdometerRecording();
					} else {
						log.info("Telematic connection is disconnected, cancel position monitor");
					}
				}, e -> RxHelper.logDisposableFatal(log, "scheduleMalfunctionChecking", e)));
	}

	@Override
	protected void onRestoreExistingMalData(@NonNull Vehicle vehicle, @NonNull String malDataId) {
		// A restored record is published as active; a later evaluation below the threshold then
		// differs from it and clears the record.
		malfunctionSubject.onNext(new EldPositionMalfunction(true, true, false, vehicle));
	}
	
	@Override
	public void stopMonitor() {
		super.stopMonitor();
		// Removing the stored keys means the next start has no persisted odometer baseline.
		keyValueStoreModel.remove(KEY_LOCATION);
		keyValueStoreModel.remove(KEY_ODOMETER_LAST_LOCATION);
		scheduledDisposables.clear();
		if (disposableLocationValidityCheck != null) {
			disposableLocationValidityCheck.dispose();
		}
	}
	
	/**
	 * Receives the date up to which the monitor data is evaluated.
	 * Gets the periodic monitor data (1 min) in past 1 day till then from the database,
	 * if the total time of position loss is reaching the threshold, a malfunction is generated and updated the monitor state.
	 * If the threshold is not reached and there is malfunction existing, clear the malfunction.
	 *
	 * @return true if the total time of position loss in the last 24 hours
	 * is 60 (default TIME_MALFUNCTION_THRESHOLD) or more minutes.
	 */
	@WorkerThread
	public boolean evaluateMalfunction(final Date date) {
		// The window covers the 24 hours before the given date.
		final Date startDate = new Date(date.getTime() - TimeUnit.DAYS.toMillis(1));
		// blockingGet makes this call wait on the database query, so it must run off the UI
		// thread.
		return databaseFactory.usingSingleAppDatabase(database -> {
					final OrmLiteDatabase literDatabase = (OrmLiteDatabase) database;
					QueryBuilder<EldPositionMonitorData, Object> queryBuilder =
							literDatabase.getQueryBuilder(EldPositionMonitorData.class);
					// Periods that overlap the window: ending after its start and starting before its end.
					queryBuilder.where()
							.gt("elapsedTimeEnd", startDate)
							.and()
							.lt("elapsedTimeStart", date);
					return literDatabase.query(queryBuilder).toList();
				})
				.map(monitors -> {
					boolean needMal = false;
					if(!CollectionHelper.nullOrEmpty(monitors)) {
						// Periods crossing the window edge count only their inside part. With date
						// T, a period from T-24h-10min to T-24h+20min adds 20 min, and one from
						// T-5min to T+1min adds 5 min.
						long elapsedTime = CollectionHelper.reduce(monitors, (m, acc) -> {
							if(m.getElapsedTimeStart().getTime() < startDate.getTime()) {
								acc += (m.getElapsedTimeEnd().getTime() - startDate.getTime());
							} else if(m.getElapsedTimeEnd().getTime() > date.getTime()) {
								acc += (date.getTime() - m.getElapsedTimeStart().getTime());
							} else {
								acc += (m.getElapsedTimeEnd().getTime() - m.getElapsedTimeStart().getTime());
							}
							return acc;
						}, 0L);
						// For example, three 20-minute periods add up to 3,600,000 ms, which
						// reaches the 60-minute threshold.
						if(elapsedTime - TIME_MALFUNCTION_THRESHOLD >= 0) {
							needMal = true;
						}
					}
					// Publishing happens only when there is no state yet or when the active flag
					// would change.
					if(malfunctionSubject.getValue() == null || malfunctionSubject.getValue().isActive() != needMal) {
						if(primaryVehicle != null) {
							// A new record is created only if none exists; it is stored under
							// getMalDataId and published with the last valid time and odometer.
							if (needMal && getExistingMalData() == null) {
								setExistingMalData(primaryVehicle.getId(), getMalDataId());
								malfunctionSubject.onNext(new EldPositionMalfunction(timeLastLocation, getOdometerLastLocation(), primaryVehicle));
							} else if (getExistingMalData() != null) {
								setExistingMalData(primaryVehicle.getId(), null);
								malfunctionSubject.onNext(new EldPositionMalfunction(false, primaryVehicle));
							} else {
								// This branch is reached only when no record exists and none is
								// needed, so the result is false.
								return false;
							}
						}
					}
					// Without a primary vehicle nothing is published, but the threshold result is
					// still returned.
					return needMal;
				})
				.doOnError(error -> log.error("Evaluate position malfunction error: ", error))
				.blockingGet();
	}

	private void scheduleMalfunctionChecking() {
		// Every minute the odometer is read and checked. Errors are logged and the interval is
		// resubscribed by retry.
		scheduledDisposables.add(Observable.interval(TIME_CHECKING_INTERVAL, TimeUnit.MILLISECONDS)
				.subscribeOn(scheduler.io())
				.flatMapSingle(interval -> getCurrentOdometer())
				.map(this::validateOdometer)
				.doOnNext(valid -> {
					// With the position valid and no open period, evaluation runs only when a
					// record exists, so a raised malfunction can clear as the 24-hour window moves
					// on.
					if (valid && monitorData == null) {
						if(getExistingMalData() != null) {
							evaluateMalfunction(new Date());
						}
						return;
					}
					// Recovery ends the period: the row keeps its last end time and the next loss
					// starts a new row.
					if(valid) {
						monitorData = null;
						evaluateMalfunction(new Date());
						return;
					}

					if(monitorData != null) {
						// The position is still lost, so the open period is extended to now.
						monitorData.setElapsedTimeEnd(new Date());
					} else {
						Date now = new Date();
						// A new period starts now, with its end set one interval ahead, and
						// records the last valid time and odometer.
						monitorData = new EldPositionMonitorData(timeLastLocation, getOdometerLastLocation(), primaryVehicle.getId(), now, new Date(now.getTime() + TIME_CHECKING_INTERVAL));
						// One row per loss period: later ticks update this row instead of inserting new ones.
						monitorData.setId(UUID.randomUUID().toString());
					}

					// position is still lost, save and update the database
					databaseFactory.usingSingleAppDatabase(database -> database.upsert(monitorData))
							.subscribe(data -> {
								// The returned row is kept so that the next tick updates the same
								// id.
								monitorData = data;
								evaluateMalfunction(new Date());
								log.debug("position monitor data saved: {}", monitorData);
							}, e -> {
								// If saving fails, the period is dropped and the next lost tick
								// inserts a new row with a new id.
								monitorData = null;
								log.error("Save eld location monitor data error: ", e);
							});
				})
				.doOnError(error -> log.error("Schedule location validity checking error: ", error))
				.retry()
				.subscribe());
	}

	@Override
	public boolean isValidPositionLost() {
		// True while a loss period is open.
		return monitorData != null;
	}

	private void scheduleLocationUpdatesOdometerRecording() {
		// Every minute the last known location is fetched; an empty result emits nothing, so the
		// baseline is left as it was.
		scheduledDisposables.add(Observable.interval(LOCATION_MONITOR_INTERVAL, TimeUnit.MILLISECONDS)
				.subscribeOn(scheduler.io())
				.flatMapMaybe(interval -> locationModel.getLastKnownLocationMaybe())
				.map(this::validateLocation)
				.subscribe(valid -> {
					if(!valid) {
						return;
					}
					// The recorded time is now, not the fix time of the location.
					setTimeLastLocation(System.currentTimeMillis());
					// An unavailable odometer (-1) only resets the field, so the getter falls back
					// to the stored baseline.
					setOdometerLastLocation(getCurrentOdometer().blockingGet());
				}, error -> log.error("Schedule Location Updates error: ", error)));
	}
	
	private boolean validateOdometer(final double odometer) {
		// Without a usable odometer the position is treated as valid.
		if (odometer <= 0) {
			log.trace("received invalid odometer as {}, will assume getting gps position is working.", odometer);
			return true;
		}
		// With a baseline of 100000 m, a reading of 108046.7 m is a loss and a reading of 108000 m
		// is valid.
		if (odometer - getOdometerLastLocation() >= DISTANCE_MALFUNCTION_THRESHOLD) {
			return false;
		} else {
			return true;
		}
	}

	private boolean validateLocation(Location location) {
		// The absolute difference makes fixes more than 5 minutes in the future invalid too; a fix
		// 6 minutes old gives 360000 > 300000, which is invalid.
		long difference = Math.abs(location.getTime() - System.currentTimeMillis());
		return difference <= TIME_LOCATION_VALIDITY;
	}

	@Override
	public EldPositionMalfunction getLastPosMalfunction() {
		// Returns null until the first state is published.
		if(!malfunctionSubject.hasValue()) {
			return null;
		}

		return malfunctionSubject.getValue();
	}

	@Override
	public Observable<EldMalfunction> observeMalfunctionUpdates() {
		// Updates are delivered on the io scheduler.
		return malfunctionSubject.cast(EldMalfunction.class).observeOn(scheduler.io());
	}

	@Override
	public void generateMalfunction(boolean report) {
		// Intentionally left blank
	}

	@Override
	protected String getMalDataId() {
		// Identifier passed to setExistingMalData for the positioning record.
		return "malfunctionPositioning";
	}
}

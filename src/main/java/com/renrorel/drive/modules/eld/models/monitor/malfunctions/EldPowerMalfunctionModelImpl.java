/*
 * Tracks the power-malfunction state of the assigned primary vehicle and clears it when the
 * ignition is reported on. On start it follows assignment changes to that vehicle's ignition
 * channel. Each distinct ignition-on reading removes an existing record and publishes an inactive
 * state. Setting, clearing, restoring and vehicle removal are reported through overridden hooks,
 * which push an EldPowerMalfunction into a behavior subject exposed by observeMalfunctionUpdates.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.data.monitor.EldPowerMalfunction;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfunctionTelematicMonitorModelImpl;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldPowerMalfunctionModelImpl
		extends EldMalfunctionTelematicMonitorModelImpl
		implements EldPowerMalfunctionModel {

	private static final Logger log = LoggerFactory.getLogger(EldPowerMalfunctionModelImpl.class);
	private static final String[] CHANNEL_IGNITION_ON = {"IsIgnitionOn"};

	/**
	 * Keeps the latest state, so a new subscriber receives it at once.
	 */
	private BehaviorSubject<EldPowerMalfunction> malfunctionSubject = BehaviorSubject.create();
	private final EldDataAccess eldDataAccess;
	private final CardModel cardModel;
	private final ResourceResolverModel resResolver;

	public EldPowerMalfunctionModelImpl(
			DatabaseFactory databaseFactory,
			AccountModel accountModel,
			TelematicModel telematicModel,
			AssignmentModel assignmentModel,
			SchedulerProvider scheduler,
			EldDataAccess eldDataAccess,
			CardModel cardModel,
			ResourceResolverModel resResolver,
			VehicleModel vehicleModel) {
		super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel, telematicModel);
		this.eldDataAccess = eldDataAccess;
		this.cardModel = cardModel;
		this.resResolver = resResolver;
	}

	@Override
	public void startMonitor() {
		super.startMonitor();

		// This subscription joins the base class disposables, so it ends with them.
		disposables.add(observeChannels(CHANNEL_IGNITION_ON)
				.subscribe(this::checkIgnitionOnWhilePowerMalfunction,
						e -> RxHelper.logDisposableFatal(log, "check Power malfunction on Ignition error ", e)));
	}

	private void checkIgnitionOnWhilePowerMalfunction(TelematicData data) {
		if (data == null || !data.getBoolean(false)) {
			// Only an ignition-on reading clears an existing power malfunction.
			return;
		}
		// With no record or no vehicle there is nothing to clear.
		if (getExistingMalData() == null || primaryVehicle == null) {
			return;
		}

		log.info("Clear power malfunction event on ignition on ");
		// The record is removed before the inactive state is published, so observers never see a
		// cleared state while the record still exists.
		setExistingMalData(primaryVehicle.getId(), null);
		onMalDataSetOrClear(false);
	}

	private Observable<TelematicData> observeChannels(String[] channels) {
		return assignmentModel.observeAssignmentChange()
				.doOnNext(RxHelper::assertNonUi)
				.switchMap(state -> telematicModel.observeTelematicData(state.account,
						state.assignment.primaryVehicleId, channels))
				.distinctUntilChanged();
	}

	@Override
	protected void onMalDataSetOrClear(boolean active) {
		// Publishes the given active flag together with the current primary vehicle.
		malfunctionSubject.onNext(new EldPowerMalfunction(active, true, true, primaryVehicle));
	}

	@Override
	protected void onVehicleRemoved(Vehicle vehicle) {
		// A removed vehicle is published as inactive.
		malfunctionSubject.onNext(new EldPowerMalfunction(false, true, false, primaryVehicle));
	}

	@Override
	protected void onRestoreExistingMalData(Vehicle vehicle, String existingMalId) {
		// A restored record is published as active.
		malfunctionSubject.onNext(new EldPowerMalfunction(true, true, false, primaryVehicle));
	}

	@Override
	public Observable<EldMalfunction> observeMalfunctionUpdates() {
		// Unlike the position monitor, no scheduler is applied, so updates arrive on the emitting
		// thread.
		return malfunctionSubject.cast(EldMalfunction.class);
	}

	@Override
	protected String getMalDataId() {
		// Identifier used with setExistingMalData for the power record.
		return "malfunctionPower";
	}
}

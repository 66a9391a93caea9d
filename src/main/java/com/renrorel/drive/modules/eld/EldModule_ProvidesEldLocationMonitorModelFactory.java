/*
 * Supplies EldPosMalfuncMonitorModel instances by handing eleven dependencies to
 * EldModule.providesEldLocationMonitorModel. The constructor or the static create method stores
 * the module and one Provider per dependency. Each get call then pulls a value from every provider
 * in parameter order, passes them to the module method and rejects a null result. The static proxy
 * method reaches the same module method with values the caller already holds, skipping both the
 * providers and the null check. Nothing is cached here, so repeated get calls reach the module
 * method again each time.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModel;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.TimeModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldLocationMonitorModelFactory implements Factory<EldPosMalfuncMonitorModel> {
    /**
     * The module whose providesEldLocationMonitorModel builds the result in get; the static proxy
     * method ignores this field and takes its receiver as a parameter.
     */
    private final EldModule module;

    private final Provider<TelematicModel> telematicModelProvider;

    private final Provider<AssignmentModel> assignmentModelProvider;

    private final Provider<DeviceMonitor> deviceMonitorProvider;

    private final Provider<AccountModel> accountModelProvider;

    private final Provider<TimeModel> timeModelProvider;

    private final Provider<LocationModel> locationModelProvider;

    private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    /**
     * Despite its name this field is a Provider of SchedulerProvider, so get calls
     * schedulerProvider.get() to obtain the SchedulerProvider passed as the tenth argument.
     */
    private final Provider<SchedulerProvider> schedulerProvider;

    private final Provider<VehicleModel> vehicleModelProvider;

    public EldModule_ProvidesEldLocationMonitorModelFactory(EldModule module,
            Provider<TelematicModel> telematicModelProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<DeviceMonitor> deviceMonitorProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<TimeModel> timeModelProvider,
            Provider<LocationModel> locationModelProvider,
            Provider<KeyValueStoreModel> keyValueStoreModelProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<VehicleModel> vehicleModelProvider) {
        // Fields are stored as given with no null checks, so a null module or provider only
        // surfaces as a NullPointerException at the first get call.
        this.module = module;
        this.telematicModelProvider = telematicModelProvider;
        this.assignmentModelProvider = assignmentModelProvider;
        this.deviceMonitorProvider = deviceMonitorProvider;
        this.accountModelProvider = accountModelProvider;
        this.timeModelProvider = timeModelProvider;
        this.locationModelProvider = locationModelProvider;
        this.keyValueStoreModelProvider = keyValueStoreModelProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.schedulerProvider = schedulerProvider;
        this.vehicleModelProvider = vehicleModelProvider;
    }

    @Override
    public EldPosMalfuncMonitorModel get() {
        // Java evaluates the arguments left to right, so the providers are asked in order from
        // telematic model to vehicle model. If one throws, the later ones are never asked and the
        // module method never runs. checkNotNull then throws a NullPointerException carrying the
        // message below when the module method returns null, so callers of get never see null.
        return Preconditions.checkNotNull(
                module.providesEldLocationMonitorModel(telematicModelProvider.get(), assignmentModelProvider.get(), deviceMonitorProvider.get(), accountModelProvider.get(), timeModelProvider.get(), locationModelProvider.get(), keyValueStoreModelProvider.get(), databaseFactoryProvider.get(), eldDataAccessProvider.get(), schedulerProvider.get(), vehicleModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static alternative to the constructor that returns the instance typed as Factory; the
     * arguments pass straight through in the same order.
     */
    public static Factory<EldPosMalfuncMonitorModel> create(EldModule module,
            Provider<TelematicModel> telematicModelProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<DeviceMonitor> deviceMonitorProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<TimeModel> timeModelProvider,
            Provider<LocationModel> locationModelProvider,
            Provider<KeyValueStoreModel> keyValueStoreModelProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<VehicleModel> vehicleModelProvider) {
        return new EldModule_ProvidesEldLocationMonitorModelFactory(module, telematicModelProvider, assignmentModelProvider, deviceMonitorProvider, accountModelProvider, timeModelProvider, locationModelProvider, keyValueStoreModelProvider, databaseFactoryProvider, eldDataAccessProvider, schedulerProvider, vehicleModelProvider);
    }

    /**
     * Proxies {@link EldModule#providesEldLocationMonitorModel(TelematicModel, AssignmentModel, DeviceMonitor, AccountModel, TimeModel, LocationModel, KeyValueStoreModel, DatabaseFactory, EldDataAccess, SchedulerProvider, VehicleModel)}.
     */
    public static EldPosMalfuncMonitorModel proxyProvidesEldLocationMonitorModel(EldModule instance,
            TelematicModel telematicModel, AssignmentModel assignmentModel,
            DeviceMonitor deviceMonitor, AccountModel accountModel, TimeModel timeModel,
            LocationModel locationModel, KeyValueStoreModel keyValueStoreModel,
            DatabaseFactory databaseFactory, EldDataAccess dataAccess,
            SchedulerProvider schedulerProvider, VehicleModel vehicleModel) {
        // Calls the module method directly with caller-supplied values and returns its result
        // unchanged, so unlike get it does not reject a null result.
        return instance.providesEldLocationMonitorModel(telematicModel, assignmentModel, deviceMonitor, accountModel, timeModel, locationModel, keyValueStoreModel, databaseFactory, dataAccess, schedulerProvider, vehicleModel);
    }
}

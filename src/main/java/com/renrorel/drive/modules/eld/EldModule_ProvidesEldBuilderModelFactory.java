/*
 * Assembles the EldEventBuilderModel, which has the largest dependency set in this package.
 * Eighteen collaborators are resolved and passed in a fixed order to
 * EldModule.providesEldBuilderModel. They cover location, telematics, vehicle, user and driver,
 * storage, database, sync, monitoring, data transfer, resources and change tracking. The factory
 * keeps the module and eighteen providers, caches nothing, and on every get() resolves them all
 * before a single module call. The static create method wraps the constructor. The static proxy
 * method accepts resolved values and skips the provider step and the null check.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModel;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldBuilderModelFactory implements Factory<EldEventBuilderModel> {
    /**
     * Module whose providesEldBuilderModel receives all eighteen values; this class adds no logic
     * beyond resolving them.
     */
    private final EldModule module;

    private final Provider<LocationModel> locationModelProvider;

    private final Provider<DriverLogContextModel> driverLogContextProvider;

    private final Provider<TelematicModel> telematicModelProvider;

    private final Provider<UserModel> userModelProvider;

    private final Provider<KeyValueStoreModel> keyValueStoreProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    private final Provider<SyncModuleClient> syncModuleClientProvider;

    /**
     * Despite its name, this field supplies the Application instance that is passed to the module
     * as the ninth argument.
     */
    private final Provider<Application> contextProvider;

    /**
     * Supplies EldPosMalfuncMonitorModel, which is separate from monitorModelProvider below; the
     * two are passed to different module parameters, tenth and thirteenth.
     */
    private final Provider<EldPosMalfuncMonitorModel> locationMonitorModelProvider;

    private final Provider<EldContextDataAccess> eldContextDataAccessProvider;

    private final Provider<VehicleModel> vehicleModelProvider;

    /**
     * Supplies the general EldMonitorModel, as opposed to the position malfunction monitor held in
     * locationMonitorModelProvider.
     */
    private final Provider<EldMonitorModel> monitorModelProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    private final Provider<EldDataTransferModel> eldDataTransferModelProvider;

    private final Provider<ResourceResolverModel> resResolverProvider;

    private final Provider<DriverModel> driverModelProvider;

    /**
     * Last in the argument list; its value becomes the module's final parameter.
     */
    private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

    /**
     * Stores all eighteen providers unchecked. The parameter order is the positional order used in
     * get(). Because every type is distinct, a reordered argument fails to type-check rather than
     * silently swapping values. Adding a dependency means extending the constructor, the fields,
     * create, get and the proxy in the same position.
     */
    public EldModule_ProvidesEldBuilderModelFactory(EldModule module, Provider<LocationModel> locationModelProvider, Provider<DriverLogContextModel> driverLogContextProvider, Provider<TelematicModel> telematicModelProvider, Provider<UserModel> userModelProvider, Provider<KeyValueStoreModel> keyValueStoreProvider, Provider<DatabaseFactory> databaseFactoryProvider, Provider<EldDataAccess> eldDataAccessProvider, Provider<SyncModuleClient> syncModuleClientProvider, Provider<Application> contextProvider, Provider<EldPosMalfuncMonitorModel> locationMonitorModelProvider, Provider<EldContextDataAccess> eldContextDataAccessProvider, Provider<VehicleModel> vehicleModelProvider, Provider<EldMonitorModel> monitorModelProvider, Provider<SchedulerProvider> schedulerProvider, Provider<EldDataTransferModel> eldDataTransferModelProvider, Provider<ResourceResolverModel> resResolverProvider, Provider<DriverModel> driverModelProvider, Provider<EldDataChangeModel> eldDataChangeModelProvider) {
        this.module = module;
        this.locationModelProvider = locationModelProvider;
        this.driverLogContextProvider = driverLogContextProvider;
        this.telematicModelProvider = telematicModelProvider;
        this.userModelProvider = userModelProvider;
        this.keyValueStoreProvider = keyValueStoreProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.syncModuleClientProvider = syncModuleClientProvider;
        this.contextProvider = contextProvider;
        this.locationMonitorModelProvider = locationMonitorModelProvider;
        this.eldContextDataAccessProvider = eldContextDataAccessProvider;
        this.vehicleModelProvider = vehicleModelProvider;
        this.monitorModelProvider = monitorModelProvider;
        this.schedulerProvider = schedulerProvider;
        this.eldDataTransferModelProvider = eldDataTransferModelProvider;
        this.resResolverProvider = resResolverProvider;
        this.driverModelProvider = driverModelProvider;
        this.eldDataChangeModelProvider = eldDataChangeModelProvider;
    }

    /**
     * Every call invokes get() on all eighteen providers from location model through data change
     * model, left to right, before the module runs. Any cost or side effect of those providers is
     * therefore paid on each call. An exception from one provider stops the rest from being
     * resolved. A null module result makes checkNotNull throw a NullPointerException with the
     * message below.
     */
    @Override
    public EldEventBuilderModel get() {
        return Preconditions.checkNotNull(module.providesEldBuilderModel(locationModelProvider.get(), driverLogContextProvider.get(), telematicModelProvider.get(), userModelProvider.get(), keyValueStoreProvider.get(), databaseFactoryProvider.get(), eldDataAccessProvider.get(), syncModuleClientProvider.get(), contextProvider.get(), locationMonitorModelProvider.get(), eldContextDataAccessProvider.get(), vehicleModelProvider.get(), monitorModelProvider.get(), schedulerProvider.get(), eldDataTransferModelProvider.get(), resResolverProvider.get(), driverModelProvider.get(), eldDataChangeModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Mirrors the constructor exactly and returns the interface type, so callers never name this
     * concrete class.
     */
    public static Factory<EldEventBuilderModel> create(EldModule module, Provider<LocationModel> locationModelProvider, Provider<DriverLogContextModel> driverLogContextProvider, Provider<TelematicModel> telematicModelProvider, Provider<UserModel> userModelProvider, Provider<KeyValueStoreModel> keyValueStoreProvider, Provider<DatabaseFactory> databaseFactoryProvider, Provider<EldDataAccess> eldDataAccessProvider, Provider<SyncModuleClient> syncModuleClientProvider, Provider<Application> contextProvider, Provider<EldPosMalfuncMonitorModel> locationMonitorModelProvider, Provider<EldContextDataAccess> eldContextDataAccessProvider, Provider<VehicleModel> vehicleModelProvider, Provider<EldMonitorModel> monitorModelProvider, Provider<SchedulerProvider> schedulerProvider, Provider<EldDataTransferModel> eldDataTransferModelProvider, Provider<ResourceResolverModel> resResolverProvider, Provider<DriverModel> driverModelProvider, Provider<EldDataChangeModel> eldDataChangeModelProvider) {
        return new EldModule_ProvidesEldBuilderModelFactory(module, locationModelProvider, driverLogContextProvider, telematicModelProvider, userModelProvider, keyValueStoreProvider, databaseFactoryProvider, eldDataAccessProvider, syncModuleClientProvider, contextProvider, locationMonitorModelProvider, eldContextDataAccessProvider, vehicleModelProvider, monitorModelProvider, schedulerProvider, eldDataTransferModelProvider, resResolverProvider, driverModelProvider, eldDataChangeModelProvider);
    }

    /**
     * Here monitorModel is the EldPosMalfuncMonitorModel and eldMonitorModel is the
     * EldMonitorModel, matching the tenth and thirteenth module parameters. The application
     * argument takes the place of contextProvider's value. The module result, null included, is
     * returned unchecked.
     */
    public static EldEventBuilderModel proxyProvidesEldBuilderModel(EldModule instance, LocationModel locationModel, DriverLogContextModel driverLogContext, TelematicModel telematicModel, UserModel userModel, KeyValueStoreModel keyValueStoreModel, DatabaseFactory databaseFactory, EldDataAccess eldDataAccess, SyncModuleClient syncModuleClient, Application application, EldPosMalfuncMonitorModel monitorModel, EldContextDataAccess contextDataAccess, VehicleModel vehicleModel, EldMonitorModel eldMonitorModel, SchedulerProvider scheduler, EldDataTransferModel eldDataTransferModel, ResourceResolverModel resResolverModel, DriverModel driverModel, EldDataChangeModel eldDataChangeModel) {
        return instance.providesEldBuilderModel(locationModel, driverLogContext, telematicModel, userModel, keyValueStoreModel, databaseFactory, eldDataAccess, syncModuleClient, application, monitorModel, contextDataAccess, vehicleModel, eldMonitorModel, scheduler, eldDataTransferModel, resResolverModel, driverModel, eldDataChangeModel);
    }
}

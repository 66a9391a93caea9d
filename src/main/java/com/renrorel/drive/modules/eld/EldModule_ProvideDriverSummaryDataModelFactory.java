/*
 * Supplies a DriverSummaryDataModel by resolving seven collaborators and passing them to
 * EldModule.provideDriverSummaryDataModel. The collaborators cover driver, user, log context,
 * sync, data change, data access and scheduling. The factory keeps no state beyond the module and
 * its providers, so every get() repeats the whole resolution and module call. Construction goes
 * through create, and the proxy method offers the module call without providers.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.mvp.DriverSummaryDataModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvideDriverSummaryDataModelFactory implements Factory<DriverSummaryDataModel> {
    /**
     * Module instance whose provideDriverSummaryDataModel builds the result; all calls go to this
     * one instance.
     */
    private final EldModule module;

    private final Provider<DriverModel> driverModelProvider;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    private final Provider<UserModel> userModelProvider;

    private final Provider<DriverLogContextModel> driverLogContextProvider;

    private final Provider<SyncModuleClient> syncClientProvider;

    private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    /**
     * The parameter order is the order get() passes values to the module. Since every dependency
     * type differs, a misplaced provider would not type-check. No argument is checked for null.
     */
    public EldModule_ProvideDriverSummaryDataModelFactory(EldModule module, Provider<DriverModel> driverModelProvider, Provider<EldDataAccess> eldDataAccessProvider, Provider<UserModel> userModelProvider, Provider<DriverLogContextModel> driverLogContextProvider, Provider<SyncModuleClient> syncClientProvider, Provider<EldDataChangeModel> eldDataChangeModelProvider, Provider<SchedulerProvider> schedulerProvider) {
        this.module = module;
        this.driverModelProvider = driverModelProvider;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.userModelProvider = userModelProvider;
        this.driverLogContextProvider = driverLogContextProvider;
        this.syncClientProvider = syncClientProvider;
        this.eldDataChangeModelProvider = eldDataChangeModelProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * The providers are evaluated left to right: driver, data access, user, log context, sync
     * client, data change, scheduler. An exception from any of them stops the sequence before the
     * module is called. A null module result raises a NullPointerException with the message shown.
     */
    @Override
    public DriverSummaryDataModel get() {
        return Preconditions.checkNotNull(module.provideDriverSummaryDataModel(driverModelProvider.get(), eldDataAccessProvider.get(), userModelProvider.get(), driverLogContextProvider.get(), syncClientProvider.get(), eldDataChangeModelProvider.get(), schedulerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Thin static wrapper around the constructor, returned as Factory.
     */
    public static Factory<DriverSummaryDataModel> create(EldModule module, Provider<DriverModel> driverModelProvider, Provider<EldDataAccess> eldDataAccessProvider, Provider<UserModel> userModelProvider, Provider<DriverLogContextModel> driverLogContextProvider, Provider<SyncModuleClient> syncClientProvider, Provider<EldDataChangeModel> eldDataChangeModelProvider, Provider<SchedulerProvider> schedulerProvider) {
        return new EldModule_ProvideDriverSummaryDataModelFactory(module, driverModelProvider, eldDataAccessProvider, userModelProvider, driverLogContextProvider, syncClientProvider, eldDataChangeModelProvider, schedulerProvider);
    }

    /**
     * Takes already-built values and returns whatever the module returns, including null, without
     * the check that get() makes.
     */
    public static DriverSummaryDataModel proxyProvideDriverSummaryDataModel(EldModule instance, DriverModel driverModel, EldDataAccess eldDataAccess, UserModel userModel, DriverLogContextModel driverLogContext, SyncModuleClient syncClient, EldDataChangeModel eldDataChangeModel, SchedulerProvider scheduler) {
        return instance.provideDriverSummaryDataModel(driverModel, eldDataAccess, userModel, driverLogContext, syncClient, eldDataChangeModel, scheduler);
    }
}

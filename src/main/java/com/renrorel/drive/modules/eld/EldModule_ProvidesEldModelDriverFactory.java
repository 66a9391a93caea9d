/*
 * Supplies EldDriverModel instances. On every get call it takes an EldDataAccess, a DriverModel
 * and an EldEventBuilderModel from their Providers and passes them to
 * EldModule.providesEldModelDriver, throwing a NullPointerException if that method returns null.
 * The static proxy method makes the same call with caller-supplied values and no null check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDriverModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldModelDriverFactory implements Factory<EldDriverModel> {
    private final EldModule module;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    private final Provider<DriverModel> driverModelProvider;

    /**
     * Supplies the third argument, the event builder, to providesEldModelDriver.
     */
    private final Provider<EldEventBuilderModel> eldEventBuilderProvider;

    public EldModule_ProvidesEldModelDriverFactory(EldModule module,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<DriverModel> driverModelProvider,
            Provider<EldEventBuilderModel> eldEventBuilderProvider) {
        this.module = module;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.driverModelProvider = driverModelProvider;
        this.eldEventBuilderProvider = eldEventBuilderProvider;
    }

    @Override
    public EldDriverModel get() {
        // The data access provider is asked first, then the driver model, then the event builder;
        // a failure in one skips the rest and the module method.
        return Preconditions.checkNotNull(
                module.providesEldModelDriver(eldDataAccessProvider.get(), driverModelProvider.get(), eldEventBuilderProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EldDriverModel> create(EldModule module,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<DriverModel> driverModelProvider,
            Provider<EldEventBuilderModel> eldEventBuilderProvider) {
        return new EldModule_ProvidesEldModelDriverFactory(module, eldDataAccessProvider, driverModelProvider, eldEventBuilderProvider);
    }

    /**
     * Proxies {@link EldModule#providesEldModelDriver(EldDataAccess, DriverModel, EldEventBuilderModel)}.
     */
    public static EldDriverModel proxyProvidesEldModelDriver(EldModule instance,
            EldDataAccess eldDataAccess, DriverModel driverModel,
            EldEventBuilderModel eldEventBuilderModel) {
        // Returns the module's result unchanged, including null.
        return instance.providesEldModelDriver(eldDataAccess, driverModel, eldEventBuilderModel);
    }
}

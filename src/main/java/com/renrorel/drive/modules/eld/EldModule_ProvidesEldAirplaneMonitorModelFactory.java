/*
 * Builds an EldAirMalfuncMonitorModel for injection via EldModule.providesEldAirplaneMonitorModel,
 * which takes seven dependencies. They include Application, DeviceMonitor, CardModel,
 * DatabaseFactory, AccountModel, EldDataAccess and SchedulerProvider. The factory stores the
 * module and one Provider for each. Each get() resolves all seven and invokes the module, and a
 * null result is refused. The static proxy method performs the same module call with values the
 * caller has already resolved.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldAirMalfuncMonitorModel;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldAirplaneMonitorModelFactory implements Factory<EldAirMalfuncMonitorModel> {
    /**
     * Target of every get() call; its providesEldAirplaneMonitorModel decides how the monitor is
     * built.
     */
    private final EldModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<DeviceMonitor> deviceMonitorProvider;

    private final Provider<CardModel> cardModelProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    private final Provider<AccountModel> accountModelProvider;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    /**
     * Assigns each provider to its field unchanged. The argument order must match the module
     * method's parameter order, since get() passes values positionally.
     */
    public EldModule_ProvidesEldAirplaneMonitorModelFactory(EldModule module, Provider<Application> applicationProvider, Provider<DeviceMonitor> deviceMonitorProvider, Provider<CardModel> cardModelProvider, Provider<DatabaseFactory> databaseFactoryProvider, Provider<AccountModel> accountModelProvider, Provider<EldDataAccess> eldDataAccessProvider, Provider<SchedulerProvider> schedulerProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.deviceMonitorProvider = deviceMonitorProvider;
        this.cardModelProvider = cardModelProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.accountModelProvider = accountModelProvider;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * No memoisation here: a second get() resolves the seven providers again and returns whatever
     * new object the module builds. The providers are evaluated left to right, so a throwing
     * provider prevents the later ones from being touched. A null result is rejected by
     * checkNotNull.
     */
    @Override
    public EldAirMalfuncMonitorModel get() {
        return Preconditions.checkNotNull(module.providesEldAirplaneMonitorModel(applicationProvider.get(), deviceMonitorProvider.get(), cardModelProvider.get(), databaseFactoryProvider.get(), accountModelProvider.get(), eldDataAccessProvider.get(), schedulerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only calls the constructor; exposes the result as a Factory.
     */
    public static Factory<EldAirMalfuncMonitorModel> create(EldModule module, Provider<Application> applicationProvider, Provider<DeviceMonitor> deviceMonitorProvider, Provider<CardModel> cardModelProvider, Provider<DatabaseFactory> databaseFactoryProvider, Provider<AccountModel> accountModelProvider, Provider<EldDataAccess> eldDataAccessProvider, Provider<SchedulerProvider> schedulerProvider) {
        return new EldModule_ProvidesEldAirplaneMonitorModelFactory(module, applicationProvider, deviceMonitorProvider, cardModelProvider, databaseFactoryProvider, accountModelProvider, eldDataAccessProvider, schedulerProvider);
    }

    /**
     * The parameter named schedulerProvider is a resolved SchedulerProvider value, not a Provider.
     * The module result is returned without the null check that get() applies.
     */
    public static EldAirMalfuncMonitorModel proxyProvidesEldAirplaneMonitorModel(EldModule instance, Application application, DeviceMonitor deviceMonitor, CardModel cardModel, DatabaseFactory databaseFactory, AccountModel accountModel, EldDataAccess eldDataAccess, SchedulerProvider schedulerProvider) {
        return instance.providesEldAirplaneMonitorModel(application, deviceMonitor, cardModel, databaseFactory, accountModel, eldDataAccess, schedulerProvider);
    }
}

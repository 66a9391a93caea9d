/*
 * Supplies EldMissingDataDiagMonitorModel instances from ten dependencies, among them a database
 * factory, a sync client, a push observable, a screen model and an EldDataChangeModel. The
 * constructor or create stores the module and one Provider per dependency. Every get call resolves
 * all ten providers in parameter order and passes the values to
 * EldModule.providesEldMissingDataDiagMonitorModel, turning a null result into a
 * NullPointerException. The static proxy method calls the same module method with values the
 * caller holds, without providers or the null check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldMissingDataDiagMonitorModel;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldMissingDataDiagMonitorModelFactory implements Factory<EldMissingDataDiagMonitorModel> {
    private final EldModule module;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    private final Provider<SyncModuleClient> syncModuleClientProvider;

    /**
     * A DriverModel and a UserModel are injected as separate dependencies, each with its own
     * provider and its own argument slot, the third and the sixth.
     */
    private final Provider<DriverModel> driverModelProvider;

    private final Provider<PushObservable> pushObservableProvider;

    /**
     * A Provider of SchedulerProvider; calling get on it yields the SchedulerProvider passed as
     * the fifth argument.
     */
    private final Provider<SchedulerProvider> schedulerProvider;

    private final Provider<UserModel> userModelProvider;

    private final Provider<AccountModel> accountModelProvider;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    private final Provider<ScreenModel> screenModelProvider;

    private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

    public EldModule_ProvidesEldMissingDataDiagMonitorModelFactory(EldModule module,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<SyncModuleClient> syncModuleClientProvider,
            Provider<DriverModel> driverModelProvider,
            Provider<PushObservable> pushObservableProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<UserModel> userModelProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<ScreenModel> screenModelProvider,
            Provider<EldDataChangeModel> eldDataChangeModelProvider) {
        // Stored without null checks; a null provider fails only when get first dereferences it.
        this.module = module;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.syncModuleClientProvider = syncModuleClientProvider;
        this.driverModelProvider = driverModelProvider;
        this.pushObservableProvider = pushObservableProvider;
        this.schedulerProvider = schedulerProvider;
        this.userModelProvider = userModelProvider;
        this.accountModelProvider = accountModelProvider;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.screenModelProvider = screenModelProvider;
        this.eldDataChangeModelProvider = eldDataChangeModelProvider;
    }

    @Override
    public EldMissingDataDiagMonitorModel get() {
        // Arguments are evaluated left to right, so the database factory provider is asked first
        // and the EldDataChangeModel provider last. An exception from any provider stops the call
        // before the later providers or the module method run. A fresh lookup happens on every
        // get, and this class keeps no instance between calls.
        return Preconditions.checkNotNull(
                module.providesEldMissingDataDiagMonitorModel(databaseFactoryProvider.get(), syncModuleClientProvider.get(), driverModelProvider.get(), pushObservableProvider.get(), schedulerProvider.get(), userModelProvider.get(), accountModelProvider.get(), eldDataAccessProvider.get(), screenModelProvider.get(), eldDataChangeModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static alternative to the constructor, returning the instance typed as Factory with the
     * arguments passed through in the same order.
     */
    public static Factory<EldMissingDataDiagMonitorModel> create(EldModule module,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<SyncModuleClient> syncModuleClientProvider,
            Provider<DriverModel> driverModelProvider,
            Provider<PushObservable> pushObservableProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<UserModel> userModelProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<ScreenModel> screenModelProvider,
            Provider<EldDataChangeModel> eldDataChangeModelProvider) {
        return new EldModule_ProvidesEldMissingDataDiagMonitorModelFactory(module, databaseFactoryProvider, syncModuleClientProvider, driverModelProvider, pushObservableProvider, schedulerProvider, userModelProvider, accountModelProvider, eldDataAccessProvider, screenModelProvider, eldDataChangeModelProvider);
    }

    /**
     * Proxies {@link EldModule#providesEldMissingDataDiagMonitorModel(DatabaseFactory, SyncModuleClient, DriverModel, PushObservable, SchedulerProvider, UserModel, AccountModel, EldDataAccess, ScreenModel, EldDataChangeModel)}.
     */
    public static EldMissingDataDiagMonitorModel proxyProvidesEldMissingDataDiagMonitorModel(
            EldModule instance, DatabaseFactory databaseFactory,
            SyncModuleClient syncModuleClient, DriverModel driverModel,
            PushObservable pushObservable, SchedulerProvider schedulerProvider,
            UserModel userModel, AccountModel accountModel,
            EldDataAccess eldDataAccess, ScreenModel screenModel,
            EldDataChangeModel eldDataChangeModel) {
        // Direct call on the given module instance. Its result is returned as is, so unlike in
        // get, a null from the module method reaches the caller.
        return instance.providesEldMissingDataDiagMonitorModel(databaseFactory, syncModuleClient, driverModel, pushObservable, schedulerProvider, userModel, accountModel, eldDataAccess, screenModel, eldDataChangeModel);
    }
}

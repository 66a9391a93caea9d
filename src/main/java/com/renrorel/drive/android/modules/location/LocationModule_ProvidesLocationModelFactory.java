/*
 * Dagger factory for the LocationModel binding. Each get pulls the Application, AccountModel,
 * AssignmentModel and DatabaseFactory from their providers in that order, hands them to the
 * module's provider method and rejects a null result. The factory stores no LocationModel, so
 * every get builds a new LocationModelImpl with its own fix and city cache.
 */
package com.renrorel.drive.android.modules.location;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.location.LocationModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationModule_ProvidesLocationModelFactory implements Factory<LocationModel> {
    private final LocationModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<AccountModel> accountModelProvider;

    private final Provider<AssignmentModel> assignmentModelProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    public LocationModule_ProvidesLocationModelFactory(
            LocationModule module,
            Provider<Application> applicationProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<DatabaseFactory> databaseFactoryProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.accountModelProvider = accountModelProvider;
        this.assignmentModelProvider = assignmentModelProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
    }

    @Override
    public LocationModel get() {
        // providesLocationModel is not marked @Nullable, so a null result throws a
        // NullPointerException with this message instead of being injected.
        return Preconditions.checkNotNull(
                module.providesLocationModel(
                        applicationProvider.get(),
                        accountModelProvider.get(),
                        assignmentModelProvider.get(),
                        databaseFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that wraps the module and the four providers without resolving any of
     * them; resolution waits until get is called.
     */
    public static Factory<LocationModel> create(
            LocationModule module,
            Provider<Application> applicationProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<DatabaseFactory> databaseFactoryProvider) {
        return new LocationModule_ProvidesLocationModelFactory(
                module, applicationProvider, accountModelProvider, assignmentModelProvider, databaseFactoryProvider);
    }

    /**
     * Calls the module method with dependencies that are already resolved, bypassing the providers
     * and the null check.
     */
    public static LocationModel proxyProvidesLocationModel(
            LocationModule instance,
            Application application,
            AccountModel accountModel,
            AssignmentModel assignmentModel,
            DatabaseFactory databaseFactory) {
        return instance.providesLocationModel(application, accountModel, assignmentModel, databaseFactory);
    }
}

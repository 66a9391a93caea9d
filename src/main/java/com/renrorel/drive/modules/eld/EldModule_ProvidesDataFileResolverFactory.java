/*
 * Creates a DataFileResolver from three dependencies: EldDataAccess, UserModel and
 * EldDataChangeModel. They are resolved through providers on each get() and passed to
 * EldModule.providesDataFileResolver. The result must not be null.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.rules.DataFileResolver;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds no cached resolver, so repeated get() calls invoke the module each time.
 */
public final class EldModule_ProvidesDataFileResolverFactory implements Factory<DataFileResolver> {
    private final EldModule module;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    private final Provider<UserModel> userModelProvider;

    private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

    public EldModule_ProvidesDataFileResolverFactory(EldModule module, Provider<EldDataAccess> eldDataAccessProvider, Provider<UserModel> userModelProvider, Provider<EldDataChangeModel> eldDataChangeModelProvider) {
        this.module = module;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.userModelProvider = userModelProvider;
        this.eldDataChangeModelProvider = eldDataChangeModelProvider;
    }

    /**
     * Resolves data access, user model and change model in that order. The null check turns a null
     * module result into a NullPointerException.
     */
    @Override
    public DataFileResolver get() {
        return Preconditions.checkNotNull(module.providesDataFileResolver(eldDataAccessProvider.get(), userModelProvider.get(), eldDataChangeModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static constructor wrapper that returns the interface type.
     */
    public static Factory<DataFileResolver> create(EldModule module, Provider<EldDataAccess> eldDataAccessProvider, Provider<UserModel> userModelProvider, Provider<EldDataChangeModel> eldDataChangeModelProvider) {
        return new EldModule_ProvidesDataFileResolverFactory(module, eldDataAccessProvider, userModelProvider, eldDataChangeModelProvider);
    }

    /**
     * Passes changedata straight to the module's third parameter and does not null-check the
     * result.
     */
    public static DataFileResolver proxyProvidesDataFileResolver(EldModule instance, EldDataAccess eldDataAccess, UserModel userModel, EldDataChangeModel changedata) {
        return instance.providesDataFileResolver(eldDataAccess, userModel, changedata);
    }
}

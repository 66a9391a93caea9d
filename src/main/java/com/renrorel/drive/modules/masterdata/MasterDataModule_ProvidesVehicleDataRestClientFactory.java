/*
 * Supplies a VehicleRestClient to Dagger by resolving a service directory, a token provider and an
 * AccountModel on each get() call and passing them to
 * MasterDataModule.providesVehicleDataRestClient, whose result must not be null. The create and
 * proxy methods work as in the DriverModel factory: create wraps the providers, and proxy calls
 * the module directly without the null check.
 */
package com.renrorel.drive.modules.masterdata;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModule_ProvidesVehicleDataRestClientFactory implements Factory<VehicleRestClient> {
    private final MasterDataModule module;
    private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;
    private final Provider<Core360TokenProvider> tokenProvider;
    private final Provider<AccountModel> accountModelProvider;

    /**
     * Construction resolves nothing; the three dependencies are fetched only when get() runs.
     */
    public MasterDataModule_ProvidesVehicleDataRestClientFactory(MasterDataModule module, Provider<Core360ServiceDirectory> serviceDirectoryProvider, Provider<Core360TokenProvider> tokenProvider, Provider<AccountModel> accountModelProvider) {
        this.module = module;
        this.serviceDirectoryProvider = serviceDirectoryProvider;
        this.tokenProvider = tokenProvider;
        this.accountModelProvider = accountModelProvider;
    }

    @Override
    public VehicleRestClient get() {
        // Nothing is cached: every call invokes the module again with fresh provider values, and a
        // null client makes checkNotNull throw a NullPointerException.
        return Preconditions.checkNotNull(
                module.providesVehicleDataRestClient(serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<VehicleRestClient> create(MasterDataModule module, Provider<Core360ServiceDirectory> serviceDirectoryProvider, Provider<Core360TokenProvider> tokenProvider, Provider<AccountModel> accountModelProvider) {
        return new MasterDataModule_ProvidesVehicleDataRestClientFactory(module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
    }

    /**
     * This method simply returns the result of {@link MasterDataModule#providesVehicleDataRestClient(Core360ServiceDirectory, Core360TokenProvider, AccountModel)}.
     */
    public static VehicleRestClient proxyProvidesVehicleDataRestClient(MasterDataModule instance, Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel accountModel) {
        return instance.providesVehicleDataRestClient(serviceDirectory, tokenProvider, accountModel);
    }
}

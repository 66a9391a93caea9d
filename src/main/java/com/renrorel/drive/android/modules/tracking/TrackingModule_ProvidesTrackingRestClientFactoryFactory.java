/*
 * Dagger factory around TrackingModule's provider method. get() reads the Application from its
 * provider, calls the module method and rejects a null result with Preconditions.checkNotNull.
 * create builds this factory for a component, while the static proxy calls the module method
 * directly and skips the null check.
 */
package com.renrorel.drive.android.modules.tracking;

import android.app.Application;

import com.renrorel.drive.modules.datasync.RestClientFactory;
import com.renrorel.drive.modules.tracking.data.TrackingLog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvidesTrackingRestClientFactoryFactory
        implements Factory<RestClientFactory<TrackingLog>> {

    private final TrackingModule module;
    private final Provider<Application> applicationProvider;

    public TrackingModule_ProvidesTrackingRestClientFactoryFactory(
            TrackingModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public RestClientFactory<TrackingLog> get() {
        // The Application provider is queried on each get, not at construction, so building this
        // factory does not resolve the Application.
        return Preconditions.checkNotNull(
                module.providesTrackingRestClientFactory(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RestClientFactory<TrackingLog>> create(
            TrackingModule module, Provider<Application> applicationProvider) {
        return new TrackingModule_ProvidesTrackingRestClientFactoryFactory(
                module, applicationProvider);
    }

    public static RestClientFactory<TrackingLog> proxyProvidesTrackingRestClientFactory(
            TrackingModule instance, Application application) {
        return instance.providesTrackingRestClientFactory(application);
    }
}

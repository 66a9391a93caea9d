/*
 * Dagger module that binds the key-value store and the remote blob storage, each created once per
 * component from its dependencies.
 */
package com.renrorel.drive.android.modules.storage;

import android.app.Application;
import android.content.SharedPreferences;

import com.renrorel.drive.modules.system.SchedulerProvider;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class StorageModuleLib {
    @Provides
    @Singleton
    public KeyValueStoreModel providesKeyValueStoreServiceModel(
            SharedPreferences sharedPreferences, Application application) {
        // The store finds its preferences file through application.
        return new KeyValueStoreModelImpl(sharedPreferences, application);
    }

    @Provides
    @Singleton
    public RemoteStorage providesRemoteStorage(SchedulerProvider scheduler) {
        return new RemoteStorageImpl(scheduler);
    }
}

/*
 * Dagger module that binds RestClientFactory for TrackingLog to a TrackingDatabaseRestClient
 * factory built from the Application, kept as one instance per component by @Singleton.
 */
package com.renrorel.drive.android.modules.tracking;

import android.app.Application;

import com.renrorel.drive.android.modules.tracking.data.TrackingDatabaseRestClient;
import com.renrorel.drive.modules.datasync.RestClientFactory;
import com.renrorel.drive.modules.tracking.data.TrackingLog;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class TrackingModule {

    @Provides
    @Singleton
    RestClientFactory<TrackingLog> providesTrackingRestClientFactory(Application application) {
        return new TrackingDatabaseRestClient.TrackingRestClientFactory(application);
    }
}

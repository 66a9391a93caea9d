/*
 * Declares how the dependency graph obtains the data sync client, the driver and the legacy
 * client, each marked @Singleton. The driver takes the client as a constructor argument. The
 * legacy binding returns that same client object, so within a singleton scope all three bindings
 * rest on a single client instance.
 */
package com.renrorel.drive.android.modules.datasync;

import android.app.Application;

import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.SyncModuleDriver;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class DataSyncModule {

    /**
     * Builds the client implementation from the application, the event broadcast, the push source
     * and the scheduler.
     */
    @Singleton
    @Provides
    SyncModuleClient providesSyncModuleClient(Application application,
                                              EventBroadcast eventBroadcast,
                                              PushObservable pushSource,
                                              SchedulerProvider schedulerProvider) {

        return new SyncModuleClientImpl(application,
                eventBroadcast,
                pushSource,
                schedulerProvider);
    }

    /**
     * Takes the bound SyncModuleClient as an argument, so obtaining a driver also asks the graph
     * for the client.
     */
    @Singleton
    @Provides
    SyncModuleDriver providesSyncModuleDriver(Application application,
                                              ContextService contextService,
                                              SecurityContextSource securityContextSource,
                                              EventBroadcast eventBroadcast,
                                              PushObservable pushSource,
                                              SchedulerProvider schedulerProvider,
                                              SyncModuleClient syncModuleClient) {

        return new SyncModuleDriverImpl(application,
                contextService,
                securityContextSource,
                eventBroadcast,
                pushSource,
                schedulerProvider,
                syncModuleClient);
    }

    /**
     * Returns the given client itself and creates no new object. This works only because
     * SyncModuleClient is a subtype of SyncModuleClientLegacy.
     */
    @Singleton
    @Provides
    SyncModuleClientLegacy providesSyncModuleLegacy(SyncModuleClient syncModuleClient) {
        return syncModuleClient;
    }

}

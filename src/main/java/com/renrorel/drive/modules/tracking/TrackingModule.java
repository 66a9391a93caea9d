/*
 * Dagger module that binds the tracking model and the tracking queue as singletons. The queue is
 * built from the model's tracking-log output, so each log the model emits flows into the
 * database-backed queue to be stored and synced.
 */
package com.renrorel.drive.modules.tracking;

import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.RestClientFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.tracking.data.DatabaseTrackingQueueImpl;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.renrorel.drive.modules.tracking.data.TrackingQueue;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModelImpl;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.Provides;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Singleton;

@dagger.Module
public class TrackingModule {

    @Provides
    @Singleton
    TrackingModel providesTrackingModel(
            ConfigService configService,
            ContextService contextService,
            LocationModel locationModel,
            DeviceMonitor deviceMonitor,
            AccountModel accountModel
    ) {
        // All five services pass straight through, and the @Singleton scope means one shared
        // instance per component.
        return new TrackingModelImpl(
                configService,
                contextService,
                locationModel,
                deviceMonitor,
                accountModel
        );
    }

    @Provides
    @Singleton
    TrackingQueue providesTrackingQueue(
            TrackingModel trackingModel,
            DatabaseFactory databaseFactory,
            SyncModuleClientLegacy syncModuleClient,
            RestClientFactory<TrackingLog> clientFactory,
            AccountModel accountModel
    ) {
        // The queue subscribes to getTrackingLogOutput while it is being built and observes it on
        // the RxJava io scheduler, which keeps database writes off the emitting thread.
        return new DatabaseTrackingQueueImpl(
                trackingModel.getTrackingLogOutput(),
                databaseFactory,
                syncModuleClient,
                clientFactory,
                Schedulers.io(),
                accountModel);

    }

}

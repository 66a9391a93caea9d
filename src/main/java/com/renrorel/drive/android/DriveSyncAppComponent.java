/*
 * Dagger component for the sync side, built from the sync Java and Android modules plus AppModule,
 * which exposes the sync manager, device context and event broadcast and injects the two sync
 * services.
 */
package com.renrorel.drive.android;

import com.renrorel.drive.android.module.datasync.Core360SyncService;
import com.renrorel.drive.android.modules.AppModule;
import com.renrorel.drive.modules.JavaModulesSync;
import com.renrorel.drive.modules.context.DeviceContextModel;
import com.renrorel.drive.modules.datasync.SynchronizationManager;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton-scoped bindings get one instance for each instance of this component.
 */
@Singleton
@Component(modules = {JavaModulesSync.class, AndroidModulesSync.class, AppModule.class})
public interface DriveSyncAppComponent
{
    SynchronizationManager synchronizationManager();

    DeviceContextModel deviceContextModel();

    EventBroadcast interprocessEventBroadcast();

    void inject(Core360SyncService service);

    void inject(MainSyncService service);
}

/*
 * Dagger module that binds EventBroadcast to an EventBroadcastImpl built from the application and
 * the scheduler provider, one instance per singleton-scoped component.
 */
package com.renrorel.drive.android.modules.message;

import android.app.Application;

import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class InterprocessEventModuleLib{
    @Singleton
    @Provides
    EventBroadcast provideInterprocessEventBroadcast(Application application, SchedulerProvider scheduler){
        return new EventBroadcastImpl(application, scheduler);
    }
}

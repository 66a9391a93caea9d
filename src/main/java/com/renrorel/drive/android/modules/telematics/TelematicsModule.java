/*
 * Dagger module that binds TelematicModel to TelematicModelImpl, built from the application, the
 * event broadcast and the scheduler provider.
 */
package com.renrorel.drive.android.modules.telematics;

import android.app.Application;

import com.renrorel.drive.android.modules.telematics.mvp.models.TelematicModelImpl;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class TelematicsModule {

    /**
     * The Singleton scope makes the component reuse one TelematicModelImpl for all injections
     * instead of building one per request.
     */
    @Provides
    @Singleton
    TelematicModel providesTelematicModel(Application application,
                                          EventBroadcast eventBroadcast,
                                          SchedulerProvider schedulerProvider) {
        return new TelematicModelImpl(application, eventBroadcast, schedulerProvider);
    }
}

/*
 * Dagger module that binds the system-level interfaces to their implementations, each as a
 * singleton built from the Application or from other bindings. ScreenModel gets its ELD data
 * access, context data access and scheduler provider from the graph, and TimeModel is built from
 * LocationModel rather than the Application.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;

import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.ApplicationMonitor;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.DeviceMonitorDriver;
import com.renrorel.drive.modules.system.HardwareModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.system.TimeModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class SystemModule {

    @Provides @Singleton
    DeviceMonitor providesDeviceMonitor(Application application) {
        return new DeviceMonitorImpl(application);
    }

    @Provides @Singleton
    DeviceMonitorDriver providesDeviceMonitorDriver(DeviceMonitor deviceMonitor) {
        // No new object is made here: the DeviceMonitor singleton is cast, so both types resolve
        // to the same DeviceMonitorImpl. If the DeviceMonitor binding returned a type that does
        // not implement DeviceMonitorDriver, this would throw ClassCastException at injection
        // time.
        return (DeviceMonitorDriver) deviceMonitor;
    }

    @Provides @Singleton
    ApplicationMonitor providesApplicationMonitor(Application application) {
        return new ApplicationMonitorImpl(application);
    }

    @Provides @Singleton
    ResourceResolverModel providesResourceResolverModel(Application application) {
        return new ResourceResolverModelImpl(application);
    }

    @Provides @Singleton
    TimeModel providesTimeModel(LocationModel locationModel) {
        return new TimeModelImpl(locationModel);
    }

    @Provides @Singleton
    ScreenModel providesScreenModel(Application application, EldDataAccess eldDataAccess, EldContextDataAccess eldContextDataAccess, SchedulerProvider schedulerProvider) {
        return new ScreenModelImpl(application, eldDataAccess, eldContextDataAccess, schedulerProvider);
    }

    @Provides @Singleton
    HardwareModel providesHardwareModel(Application application) {
        return new HardwareModelImpl(application);
    }
}

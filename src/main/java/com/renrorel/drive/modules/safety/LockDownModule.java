/*
 * Dagger module that binds LockDownModel to a LockDownModelImpl built from ten app-wide services.
 * The @Singleton scope on the provider method lets a component keep one instance instead of
 * building a new one per injection.
 */
package com.renrorel.drive.modules.safety;

import android.app.Application;

import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.safety.models.LockDownModel;
import com.renrorel.drive.modules.safety.models.LockDownModelImpl;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class LockDownModule {

    @Provides
    @Singleton
    LockDownModel providesLockDownModel(ConfigService configService,
                                        AccountModel accountModel,
                                        DriverModel driverModel,
                                        ContextService contextService,
                                        LocationModel locationModel,
                                        TelematicModel telematicModel,
                                        Application context,
                                        SchedulerProvider scheduler,
                                        ScreenModel screenModel,
                                        DeviceMonitor deviceMonitor) {
        // The constructor expects Application first and DeviceMonitor before ScreenModel, so the
        // arguments are reordered from this method's parameter list; every type differs, so a
        // wrong order fails to compile.
        return new LockDownModelImpl(context, configService, accountModel, driverModel, contextService, telematicModel, locationModel,
            scheduler, deviceMonitor, screenModel);
    }
}

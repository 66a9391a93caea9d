/*
 * Dagger module that builds one AssignmentModel and one LegacyIdMapper as singletons, from the
 * application and the account, vehicle, context-history and scheduler objects it is given.
 */
package com.renrorel.drive.modules.legacy;

import android.app.Application;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.datasync.mapping.LegacyIdMapper;
import com.norlebex.drive.lib.datasync.mapping.LegacyIdMapperImpl;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.assignment.AssignmentModelImpl;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class LegacyModules {

    @Provides
    @Singleton
    public AssignmentModel getAssignmentModel(Application context, VehicleModel vehicleModel, ContextHistoryModel contextHistoryModel, AccountModel accountModel, SchedulerProvider schedulerProvider) {
        return new AssignmentModelImpl(context, vehicleModel, contextHistoryModel, accountModel, schedulerProvider);
    }

    @Provides
    @Singleton
    public LegacyIdMapper getLegacyIdMapper(Application context, AccountModel accountModel) {
        return new LegacyIdMapperImpl(context, accountModel);
    }

}

/*
 * Dagger module that wires the inspection model and its data access layer. The inspection model is
 * a singleton InspectionModelImpl built from application, context, account, vehicle, user, sync,
 * event, storage, telematics and scheduler services together with the data access model. The data
 * access model is unscoped, so Dagger calls its provider anew for each dependency that needs one.
 * The legacy binding hands back the singleton inspection model, so old and new callers share one
 * object.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModelImpl;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.models.InspectionModelImpl;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.dvir.InspectionModelLegacy;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * A module without fields; all of its state lives in the objects it returns.
 */
@dagger.Module
public class InspectionModule {

    @Provides
    @Singleton
    InspectionModel providesInspectionModel(Application application,
                                            ContextService contextService,
                                            CardModel cardModel,
                                            AccountModel accountModel,
                                            AssignmentModel assignmentModel,
                                            VehicleModel vehicleModel,
                                            DriverModel driverModel,
                                            UserModel userModel,
                                            SyncModuleClientLegacy syncModuleClient,
                                            EventBroadcast eventBroadcast,
                                            KeyValueStoreModel keyValueStoreModel,
                                            TelematicModel telematicModel,
                                            EldModel eldModel,
                                            SchedulerProvider schedulerProvider,
                                            DvirDataAccessModel dvirDataAccessModel) {
        // The constructor takes schedulerProvider right after userModel, before syncModuleClient,
        // which is not the order of this method's parameters. Keep the two orders matched when
        // either one changes.
        return new InspectionModelImpl(application, contextService, cardModel, accountModel, assignmentModel, vehicleModel, driverModel, userModel, schedulerProvider, syncModuleClient, eventBroadcast, keyValueStoreModel, telematicModel, dvirDataAccessModel);
    }

    /**
     * Carries no scope annotation. Each request, including the one made while building the
     * singleton inspection model, gets a newly built DvirDataAccessModelImpl.
     */
    @Provides
    DvirDataAccessModel providesDvirDataAccessModel(DatabaseFactory databaseFactory,
                                                      SchedulerProvider schedulerProvider,
                                                      VehicleModel vehicleModel,
                                                      AccountModel accountModel,
                                                      UserModel userModel) {
        return new DvirDataAccessModelImpl(databaseFactory, schedulerProvider, vehicleModel, accountModel, userModel);
    }

    /**
     * Compiles only because InspectionModel is assignable to InspectionModelLegacy. The result is
     * the same scoped instance, not a second model.
     */
    @Provides
    InspectionModelLegacy providesInspectionModelLegacy(InspectionModel inspectionModel) {
        return inspectionModel;
    }
}

/*
 * Dagger module that binds LogDiagnosticsModel to a LogDiagnosticsModelImpl built from six
 * injected dependencies: scheduler, account, driver, assignment, ELD context data access and
 * remote storage. The @Singleton scope makes the component build the model once and hand the same
 * instance to every consumer.
 */
package com.renrorel.drive.modules.diagnostics;

import com.renrorel.drive.android.modules.storage.RemoteStorage;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class DiagnosticModule {
    @Provides
    @Singleton
    public LogDiagnosticsModel providesLogDiagnosticsModel(SchedulerProvider schedulerProvider,
                                                    AccountModel accountModel , DriverModel driverModel,
                                                    AssignmentModel assignmentModel, EldContextDataAccess eldContextDataAccess, RemoteStorage remoteStorage) {
        // Arguments must follow the implementation constructor's order: scheduler, account,
        // driver, assignment, ELD context, storage.
        return new LogDiagnosticsModelImpl(schedulerProvider, accountModel,driverModel,assignmentModel, eldContextDataAccess, remoteStorage);
    }
}

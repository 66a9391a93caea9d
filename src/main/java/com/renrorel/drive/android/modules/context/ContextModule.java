/*
 * Declares the injection bindings for the context layer: one singleton SecurityContextSourceImpl
 * built from the application, the account, assignment and driver models and a scheduler provider;
 * the SecurityContextSource interface bound to that same instance; and a singleton ContextService
 * fed by the source's context-set stream. The service binding depends on the interface binding,
 * which in turn depends on the Impl binding.
 */
package com.renrorel.drive.android.modules.context;

import android.app.Application;

import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.context.ContextServiceImpl;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ContextModule {

    @Provides
    @Singleton
    SecurityContextSourceImpl providesSecurityContextSourceImpl(Application application,
                                                                AccountModel accountModel,
                                                                AssignmentModel assignmentModel,
                                                                DriverModel driverModel,
                                                                SchedulerProvider scheduler) {
        return new SecurityContextSourceImpl(application, accountModel, assignmentModel, driverModel, scheduler);
    }

    @Provides
    @Singleton
    ContextService providesContextService(SecurityContextSource securityContextSource, AccountModel account) {
        // getObservable is read only once here, but because it switches to the latest account's
        // stream, the service keeps following account changes.
        return new ContextServiceImpl(account, securityContextSource.getObservable());
    }

    @Provides
    @Singleton
    SecurityContextSource providesSecurityContextSource(SecurityContextSourceImpl securityContextSource) {
        return securityContextSource;
    }
}

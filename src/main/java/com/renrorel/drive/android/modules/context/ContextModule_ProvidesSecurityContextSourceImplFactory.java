/*
 * Builds SecurityContextSourceImpl by drawing the application, account model, assignment model,
 * driver model and scheduler provider from five providers and handing them to
 * ContextModule.providesSecurityContextSourceImpl. Each get() draws every dependency again and
 * runs the module method, which constructs a new source. That constructor immediately subscribes
 * to the account, assignment and driver streams. The static proxy runs the same construction with
 * already-resolved objects.
 */
package com.renrorel.drive.android.modules.context;

import android.app.Application;

import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextModule_ProvidesSecurityContextSourceImplFactory
    implements Factory<SecurityContextSourceImpl> {
  private final ContextModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  /**
   * Supplies the DriverModel passed as the module's driverModel argument, despite the
   * user-prefixed field name.
   */
  private final Provider<DriverModel> userModelProvider;

  /**
   * Supplies the SchedulerProvider whose io() scheduler the built source uses for all three of its
   * subscriptions.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  public ContextModule_ProvidesSecurityContextSourceImplFactory(
      ContextModule module,
      Provider<Application> applicationProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<DriverModel> userModelProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.accountModelProvider = accountModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.userModelProvider = userModelProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public SecurityContextSourceImpl get() {
    // All five argument types differ, so a misordered argument fails to compile rather than
    // silently swapping models. A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providesSecurityContextSourceImpl(
            applicationProvider.get(),
            accountModelProvider.get(),
            assignmentModelProvider.get(),
            userModelProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SecurityContextSourceImpl> create(
      ContextModule module,
      Provider<Application> applicationProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<DriverModel> userModelProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new ContextModule_ProvidesSecurityContextSourceImplFactory(
        module,
        applicationProvider,
        accountModelProvider,
        assignmentModelProvider,
        userModelProvider,
        schedulerProvider);
  }

  /**
   * Proxies {@link ContextModule#providesSecurityContextSourceImpl(Application, AccountModel,
   * AssignmentModel, DriverModel, SchedulerProvider)}.
   */
  public static SecurityContextSourceImpl proxyProvidesSecurityContextSourceImpl(
      ContextModule instance,
      Application application,
      AccountModel accountModel,
      AssignmentModel assignmentModel,
      DriverModel userModel,
      SchedulerProvider scheduler) {
    // Passes the caller's objects straight through, with no provider lookups and no null check on
    // the result.
    return instance.providesSecurityContextSourceImpl(
        application, accountModel, assignmentModel, userModel, scheduler);
  }
}

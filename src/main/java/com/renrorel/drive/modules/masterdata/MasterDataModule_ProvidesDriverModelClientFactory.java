/*
 * Supplies a DriverModelClient through MasterDataModule.providesDriverModelClient. That method
 * receives an Application, an AccountModel, a UserModel, a ContextHistoryModel, an AssignmentModel
 * and a SchedulerProvider, each taken from its provider. The AccountModel slot can be served by
 * the AccountModel factories in this package, so getting a driver client may in turn build an
 * account model. Each get() resolves all six providers again in parameter order and throws on a
 * null result, and nothing is cached between calls. The static proxy calls the module with ready
 * values and no null check.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModelClient;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModule_ProvidesDriverModelClientFactory implements Factory<DriverModelClient> {
  private final MasterDataModule module;

  private final Provider<Application> contextProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<UserModel> userModelProvider;

  /**
   * Named for assignment history but typed Provider<ContextHistoryModel>. Its value is the fourth
   * argument to providesDriverModelClient.
   */
  private final Provider<ContextHistoryModel> assignmentHistoryModelProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  public MasterDataModule_ProvidesDriverModelClientFactory(
      MasterDataModule module,
      Provider<Application> contextProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<ContextHistoryModel> assignmentHistoryModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.accountModelProvider = accountModelProvider;
    this.userModelProvider = userModelProvider;
    this.assignmentHistoryModelProvider = assignmentHistoryModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * The providers run in order before the module method, so an exception from any of them ends
   * get() early. A null from providesDriverModelClient becomes a NullPointerException with the
   * message below.
   */
  @Override
  public DriverModelClient get() {
    return Preconditions.checkNotNull(
        module.providesDriverModelClient(
            contextProvider.get(),
            accountModelProvider.get(),
            userModelProvider.get(),
            assignmentHistoryModelProvider.get(),
            assignmentModelProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DriverModelClient> create(
      MasterDataModule module,
      Provider<Application> contextProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<ContextHistoryModel> assignmentHistoryModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    // Same as the constructor, returned typed as Factory<DriverModelClient>.
    return new MasterDataModule_ProvidesDriverModelClientFactory(module, contextProvider, accountModelProvider, userModelProvider, assignmentHistoryModelProvider, assignmentModelProvider, schedulerProvider);
  }

  /**
   * Proxies {@link MasterDataModule#providesDriverModelClient(Application, AccountModel,
   * UserModel, ContextHistoryModel, AssignmentModel, SchedulerProvider)}.
   */
  public static DriverModelClient proxyProvidesDriverModelClient(
      MasterDataModule instance,
      Application context,
      AccountModel accountModel,
      UserModel userModel,
      ContextHistoryModel assignmentHistoryModel,
      AssignmentModel assignmentModel,
      SchedulerProvider scheduler) {
    // Hands the six values to the module unchanged and returns its result without a null check.
    return instance.providesDriverModelClient(context, accountModel, userModel, assignmentHistoryModel, assignmentModel, scheduler);
  }
}

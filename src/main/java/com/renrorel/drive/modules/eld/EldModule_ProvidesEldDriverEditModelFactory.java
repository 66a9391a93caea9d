/*
 * Supplies EldDriverEditModel to Dagger by forwarding to EldModule.providesEldDriverEditModel. The
 * factory keeps the module and nine Providers covering the Android Application, the driver,
 * account, assignment and user models, ELD data access, the sync module client, the scheduler and
 * the database factory. Every get() pulls one value from each Provider in that order, calls the
 * module once, and rejects a null result; nothing is retained between calls.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDriverEditModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldDriverEditModelFactory implements Factory<EldDriverEditModel> {
  /**
   * Target of each get(); the factory never checks it for null, so a null module fails on the
   * first get().
   */
  private final EldModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<UserModel> userModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  /**
   * Supplies the sync client passed seventh; it is read on every get() along with the rest, not
   * once at construction.
   */
  private final Provider<SyncModuleClient> syncModuleClientProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  /**
   * Stores each Provider in the field of the same name; each Provider type appears only once in
   * this list, so a wrong pairing shows up as a type error.
   */
  public EldModule_ProvidesEldDriverEditModelFactory(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<DatabaseFactory> databaseFactoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.driverModelProvider = driverModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.userModelProvider = userModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.schedulerProvider = schedulerProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
  }

  @Override
  public EldDriverEditModel get() {
    // Each Provider is called exactly once per get(), in the order listed, so nine values are
    // fetched for one model; if the module yields null, checkNotNull throws NullPointerException
    // with this message rather than returning it.
    return Preconditions.checkNotNull(
        module.providesEldDriverEditModel(
            applicationProvider.get(),
            driverModelProvider.get(),
            accountModelProvider.get(),
            assignmentModelProvider.get(),
            userModelProvider.get(),
            eldDataAccessProvider.get(),
            syncModuleClientProvider.get(),
            schedulerProvider.get(),
            databaseFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Builds a factory around the given Providers without reading them; the argument order must
   * match the constructor's.
   */
  public static Factory<EldDriverEditModel> create(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<DatabaseFactory> databaseFactoryProvider) {
    return new EldModule_ProvidesEldDriverEditModelFactory(module, applicationProvider, driverModelProvider, accountModelProvider, assignmentModelProvider, userModelProvider, eldDataAccessProvider, syncModuleClientProvider, schedulerProvider, databaseFactoryProvider);
  }

  /** Proxies {@link EldModule#providesEldDriverEditModel(Application, DriverModel, AccountModel, AssignmentModel, UserModel, EldDataAccess, SyncModuleClient, SchedulerProvider, DatabaseFactory)}. */
  public static EldDriverEditModel proxyProvidesEldDriverEditModel(
      EldModule instance, 
      Application application, 
      DriverModel driverModel, 
      AccountModel accountModel, 
      AssignmentModel assignmentModel, 
      UserModel userModel, 
      EldDataAccess eldDataAccess, 
      SyncModuleClient syncModuleClient, 
      SchedulerProvider schedulerProvider, 
      DatabaseFactory databaseFactory) {
    // Direct route for callers holding the nine values; nothing here checks for null, on either
    // the inputs or the returned model.
    return instance.providesEldDriverEditModel(application, driverModel, accountModel, assignmentModel, userModel, eldDataAccess, syncModuleClient, schedulerProvider, databaseFactory);
  }
}

/*
 * Supplies an EldDataRecordingMalfunctionMonitorModel, although the factory and module method
 * names omit "Malfunction". Each get() resolves five providers in declaration order and passes the
 * results to EldModule.providesEldDataRecordingMonitorModel, rejecting null. The constructor and
 * create() only store references. proxyProvidesEldDataRecordingMonitorModel() calls the module
 * with ready instances and no null check.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataRecordingMalfunctionMonitorModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldDataRecordingMonitorModelFactory implements
    Factory<EldDataRecordingMalfunctionMonitorModel> {
  private final EldModule module;

  /**
   * Application is the Android framework input here; the certification factory takes it as well.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Assigns fields without calling any provider or checking for null.
   */
  public EldModule_ProvidesEldDataRecordingMonitorModelFactory(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.accountModelProvider = accountModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Resolves application, database factory, account model, data access and scheduler in that
   * order, then calls the module once; a throwing provider prevents the module call.
   */
  @Override
  public EldDataRecordingMalfunctionMonitorModel get() {
    // A null from the module method is turned into a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providesEldDataRecordingMonitorModel(
            applicationProvider.get(),
            databaseFactoryProvider.get(),
            accountModelProvider.get(),
            eldDataAccessProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EldDataRecordingMalfunctionMonitorModel> create(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new EldModule_ProvidesEldDataRecordingMonitorModelFactory(module, applicationProvider,
        databaseFactoryProvider, accountModelProvider, eldDataAccessProvider, schedulerProvider);
  }

  /**
   * Returns the module's result directly, with no provider resolution and no null check.
   */
  public static EldDataRecordingMalfunctionMonitorModel proxyProvidesEldDataRecordingMonitorModel(
      EldModule instance,
      Application application,
      DatabaseFactory databaseFactory,
      AccountModel accountModel,
      EldDataAccess eldDataAccess,
      SchedulerProvider schedulerProvider) {
    return instance.providesEldDataRecordingMonitorModel(application, databaseFactory, accountModel, eldDataAccess, schedulerProvider);
  }
}

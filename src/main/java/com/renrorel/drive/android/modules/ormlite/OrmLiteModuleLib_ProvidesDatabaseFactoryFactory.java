/*
 * Supplies a DatabaseFactory to dependency injection by resolving an Application and a
 * SchedulerProvider from their providers and passing them to OrmLiteModuleLib's factory method on
 * each get call. The module and both providers are held from construction. create is a static
 * shortcut for the constructor. The proxy method calls the module method directly with values the
 * caller already has, without any provider lookup.
 */
package com.renrorel.drive.android.modules.ormlite;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.system.SchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OrmLiteModuleLib_ProvidesDatabaseFactoryFactory implements Factory<DatabaseFactory> {
  private final OrmLiteModuleLib module;

  private final Provider<Application> applicationProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  public OrmLiteModuleLib_ProvidesDatabaseFactoryFactory(
      OrmLiteModuleLib module,
      Provider<Application> applicationProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public DatabaseFactory get() {
    // A null from the module method is turned into an immediate exception carrying the given
    // message, so consumers never receive a null factory.
    return Preconditions.checkNotNull(
        module.providesDatabaseFactory(applicationProvider.get(), schedulerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DatabaseFactory> create(
      OrmLiteModuleLib module,
      Provider<Application> applicationProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new OrmLiteModuleLib_ProvidesDatabaseFactoryFactory(module, applicationProvider, schedulerProvider);
  }

  /** Proxies {@link OrmLiteModuleLib#providesDatabaseFactory(Application, SchedulerProvider)}. */
  public static DatabaseFactory proxyProvidesDatabaseFactory(
      OrmLiteModuleLib instance, Application application, SchedulerProvider schedulerProvider) {
    // Skips the providers and the null check, so the caller passes ready values and gets the
    // module's result unchanged.
    return instance.providesDatabaseFactory(application, schedulerProvider);
  }
}

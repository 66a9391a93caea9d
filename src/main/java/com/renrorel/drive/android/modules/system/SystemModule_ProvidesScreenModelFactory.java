/*
 * Supplies ScreenModel instances to Dagger by delegating to SystemModule.providesScreenModel. The
 * constructor stores the module and four providers. Each get() call pulls a fresh value from every
 * provider and passes them, in a fixed order (application, ELD data access, ELD context data
 * access, scheduler), to the module method, then rejects a null result. The static create method
 * builds the factory, while proxyProvidesScreenModel calls the module method directly with ready
 * values and skips the null check.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;

import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SystemModule_ProvidesScreenModelFactory
    implements Factory<ScreenModel> {
  private final SystemModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<EldContextDataAccess> eldCtxDataAccessProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  public SystemModule_ProvidesScreenModelFactory(
      SystemModule module,
      Provider<Application> applicationProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.eldCtxDataAccessProvider = eldCtxDataAccessProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Providers are resolved at call time, not in the constructor, so how each dependency is shared
   * is decided by its own provider. A null return from the module throws NullPointerException with
   * the given message.
   */
  @Override
  public ScreenModel get() {
    return Preconditions.checkNotNull(
        module.providesScreenModel(applicationProvider.get(), eldDataAccessProvider.get(), eldCtxDataAccessProvider.get(), schedulerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScreenModel> create(
      SystemModule module,
      Provider<Application> applicationProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new SystemModule_ProvidesScreenModelFactory(module, applicationProvider, eldDataAccessProvider, eldCtxDataAccessProvider, schedulerProvider);
  }

  /**
   * Unlike get(), this passes through whatever the module returns, null included.
   */
  public static ScreenModel proxyProvidesScreenModel(SystemModule instance,
      Application application,
      EldDataAccess eldDataAccess,
      EldContextDataAccess eldCtxDataAccess,
      SchedulerProvider schedulerProvider) {
    return instance.providesScreenModel(application,eldDataAccess,eldCtxDataAccess,schedulerProvider);
  }
}

/*
 * Supplies a SyncModuleClient by calling DataSyncModule.providesSyncModuleClient with one value
 * fetched from each of four providers. The factory keeps no instance of its own, so every get()
 * runs the module method again and queries every provider again. create is an alternative to the
 * constructor, and the static proxy calls the module method directly with values the caller
 * already holds.
 */
package com.renrorel.drive.android.modules.datasync;

import android.app.Application;

import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSyncModule_ProvidesSyncModuleClientFactory implements Factory<SyncModuleClient> {
  private final DataSyncModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<PushObservable> pushSourceProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Stores the module and providers as given. A null provider only fails later, when get() uses
   * it.
   */
  public DataSyncModule_ProvidesSyncModuleClientFactory(
      DataSyncModule module,
      Provider<Application> applicationProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<PushObservable> pushSourceProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.pushSourceProvider = pushSourceProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public SyncModuleClient get() {
    // The providers are queried left to right in parameter order. If the module method returns
    // null, the caller receives a NullPointerException with this message instead of the null.
    return Preconditions.checkNotNull(
        module.providesSyncModuleClient(
            applicationProvider.get(),
            eventBroadcastProvider.get(),
            pushSourceProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor with the same five arguments.
   */
  public static Factory<SyncModuleClient> create(
      DataSyncModule module,
      Provider<Application> applicationProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<PushObservable> pushSourceProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new DataSyncModule_ProvidesSyncModuleClientFactory(
        module,
        applicationProvider,
        eventBroadcastProvider,
        pushSourceProvider,
        schedulerProvider);
  }

  /** Proxies {@link DataSyncModule#providesSyncModuleClient(Application, EventBroadcast, PushObservable, SchedulerProvider)}. */
  public static SyncModuleClient proxyProvidesSyncModuleClient(
      DataSyncModule instance,
      Application application,
      EventBroadcast eventBroadcast,
      PushObservable pushSource,
      SchedulerProvider schedulerProvider) {
    // Skips the null check that get() applies, so a null from the module method is returned
    // unchanged.
    return instance.providesSyncModuleClient(application, eventBroadcast, pushSource, schedulerProvider);
  }
}

/*
 * Supplies a SyncModuleDriver by calling DataSyncModule.providesSyncModuleDriver with one value
 * from each of seven providers; the last of these is the SyncModuleClient. No instance is kept
 * here, so each get() reruns the module method and asks every provider again. create wraps the
 * constructor. The static proxy calls the module method directly for callers that already hold the
 * arguments.
 */
package com.renrorel.drive.android.modules.datasync;

import android.app.Application;

import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.SyncModuleDriver;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSyncModule_ProvidesSyncModuleDriverFactory implements Factory<SyncModuleDriver> {
  private final DataSyncModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<ContextService> contextServiceProvider;

  private final Provider<SecurityContextSource> securityContextSourceProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<PushObservable> pushSourceProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Supplies the client the driver is built on. Its get() runs on every get() of this factory.
   */
  private final Provider<SyncModuleClient> syncModuleClientProvider;

  /**
   * Arguments are stored as given. A null provider fails only when get() uses it.
   */
  public DataSyncModule_ProvidesSyncModuleDriverFactory(
      DataSyncModule module,
      Provider<Application> applicationProvider,
      Provider<ContextService> contextServiceProvider,
      Provider<SecurityContextSource> securityContextSourceProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<PushObservable> pushSourceProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<SyncModuleClient> syncModuleClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.contextServiceProvider = contextServiceProvider;
    this.securityContextSourceProvider = securityContextSourceProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.pushSourceProvider = pushSourceProvider;
    this.schedulerProvider = schedulerProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
  }

  @Override
  public SyncModuleDriver get() {
    // Java evaluates arguments left to right, so the providers are asked in parameter order and
    // the client comes last. If any provider throws, the module method is never called. A null
    // driver becomes a NullPointerException that carries the message below.
    return Preconditions.checkNotNull(
        module.providesSyncModuleDriver(
            applicationProvider.get(),
            contextServiceProvider.get(),
            securityContextSourceProvider.get(),
            eventBroadcastProvider.get(),
            pushSourceProvider.get(),
            schedulerProvider.get(),
            syncModuleClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor with the same eight arguments.
   */
  public static Factory<SyncModuleDriver> create(
      DataSyncModule module,
      Provider<Application> applicationProvider,
      Provider<ContextService> contextServiceProvider,
      Provider<SecurityContextSource> securityContextSourceProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<PushObservable> pushSourceProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<SyncModuleClient> syncModuleClientProvider) {
    return new DataSyncModule_ProvidesSyncModuleDriverFactory(
        module,
        applicationProvider,
        contextServiceProvider,
        securityContextSourceProvider,
        eventBroadcastProvider,
        pushSourceProvider,
        schedulerProvider,
        syncModuleClientProvider);
  }

  /** Proxies {@link DataSyncModule#providesSyncModuleDriver(Application, ContextService, SecurityContextSource, EventBroadcast, PushObservable, SchedulerProvider, SyncModuleClient)}. */
  public static SyncModuleDriver proxyProvidesSyncModuleDriver(
      DataSyncModule instance,
      Application application,
      ContextService contextService,
      SecurityContextSource securityContextSource,
      EventBroadcast eventBroadcast,
      PushObservable pushSource,
      SchedulerProvider schedulerProvider,
      SyncModuleClient syncModuleClient) {
    // Passes the arguments through in the same order and does not check the result for null.
    return instance.providesSyncModuleDriver(
        application,
        contextService,
        securityContextSource,
        eventBroadcast,
        pushSource,
        schedulerProvider,
        syncModuleClient);
  }
}

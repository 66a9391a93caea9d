package com.renrorel.drive.android;

import com.renrorel.drive.modules.datasync.SynchronizationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for MainSyncService that sets its SynchronizationManager from a single
 * provider, either through injectMembers or through the static single-field method.
 */
public final class MainSyncService_MembersInjector
    implements MembersInjector<MainSyncService> {
  private final Provider<SynchronizationManager> synchronizationManagerProvider;

  public MainSyncService_MembersInjector(
      Provider<SynchronizationManager> synchronizationManagerProvider) {
    this.synchronizationManagerProvider = synchronizationManagerProvider;
  }

  public static MembersInjector<MainSyncService> create(
      Provider<SynchronizationManager> synchronizationManagerProvider) {
    return new MainSyncService_MembersInjector(synchronizationManagerProvider);
  }

  @Override
  public void injectMembers(MainSyncService instance) {
    // A null service throws here, before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.synchronizationManager = synchronizationManagerProvider.get();
  }

  public static void injectSynchronizationManager(
      MainSyncService instance,
      Provider<SynchronizationManager> synchronizationManagerProvider) {
    // Unlike injectMembers, this skips the null check.
    instance.synchronizationManager = synchronizationManagerProvider.get();
  }
}

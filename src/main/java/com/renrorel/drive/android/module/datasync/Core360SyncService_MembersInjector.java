/*
 * Implements Dagger's MembersInjector for Core360SyncService by assigning its two injected fields
 * from providers. The instance method fills both fields at once and rejects a null instance, while
 * each static method sets one field. Every call reads the provider anew, so whether the service
 * gets a shared or a fresh object depends on the provider's scope.
 */
package com.renrorel.drive.android.module.datasync;

import com.renrorel.drive.modules.context.DeviceContextModel;
import com.renrorel.drive.modules.datasync.SynchronizationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Core360SyncService_MembersInjector implements MembersInjector<Core360SyncService> {
  private final Provider<SynchronizationManager> synchronizationManagerProvider;

  private final Provider<DeviceContextModel> deviceContextModelProvider;

  public Core360SyncService_MembersInjector(
      Provider<SynchronizationManager> synchronizationManagerProvider,
      Provider<DeviceContextModel> deviceContextModelProvider) {
    this.synchronizationManagerProvider = synchronizationManagerProvider;
    this.deviceContextModelProvider = deviceContextModelProvider;
  }

  public static MembersInjector<Core360SyncService> create(
      Provider<SynchronizationManager> synchronizationManagerProvider,
      Provider<DeviceContextModel> deviceContextModelProvider) {
    return new Core360SyncService_MembersInjector(
        synchronizationManagerProvider, deviceContextModelProvider);
  }

  @Override
  public void injectMembers(Core360SyncService instance) {
    // Null is rejected up front, so the error names the cause instead of failing on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.synchronizationManager = synchronizationManagerProvider.get();
    instance.deviceContextModel = deviceContextModelProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do no null check on the instance.
   */
  public static void injectSynchronizationManager(
      Core360SyncService instance, Provider<SynchronizationManager> synchronizationManagerProvider) {
    instance.synchronizationManager = synchronizationManagerProvider.get();
  }

  public static void injectDeviceContextModel(
      Core360SyncService instance, Provider<DeviceContextModel> deviceContextModelProvider) {
    instance.deviceContextModel = deviceContextModelProvider.get();
  }
}

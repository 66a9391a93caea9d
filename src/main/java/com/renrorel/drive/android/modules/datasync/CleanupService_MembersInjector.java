/*
 * Fills the three @Inject fields of CleanupService from providers. injectMembers sets all of them
 * in one call, while each static method sets a single field from the provider it is given. The
 * fields are protected, so this code depends on sharing the service's package.
 */
package com.renrorel.drive.android.modules.datasync;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.tracking.data.TrackingQueue;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CleanupService_MembersInjector implements MembersInjector<CleanupService> {
  private final Provider<TrackingQueue> trackingModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<ContextHistoryModel> contextHistoryModelProvider;

  public CleanupService_MembersInjector(
      Provider<TrackingQueue> trackingModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<ContextHistoryModel> contextHistoryModelProvider) {
    this.trackingModelProvider = trackingModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.contextHistoryModelProvider = contextHistoryModelProvider;
  }

  public static MembersInjector<CleanupService> create(
      Provider<TrackingQueue> trackingModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<ContextHistoryModel> contextHistoryModelProvider) {
    return new CleanupService_MembersInjector(
        trackingModelProvider, accountModelProvider, contextHistoryModelProvider);
  }

  @Override
  public void injectMembers(CleanupService instance) {
    // A null service is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks each provider again, so the object assigned depends on how that provider is
    // bound. The fields are set in declaration order.
    instance.trackingModel = trackingModelProvider.get();
    instance.accountModel = accountModelProvider.get();
    instance.contextHistoryModel = contextHistoryModelProvider.get();
  }

  /**
   * There is no null check here, so a null instance fails with a NullPointerException on the
   * assignment, after the provider's get() has already run.
   */
  public static void injectTrackingModel(
      CleanupService instance, Provider<TrackingQueue> trackingModelProvider) {
    instance.trackingModel = trackingModelProvider.get();
  }

  public static void injectAccountModel(
      CleanupService instance, Provider<AccountModel> accountModelProvider) {
    instance.accountModel = accountModelProvider.get();
  }

  public static void injectContextHistoryModel(
      CleanupService instance,
      Provider<ContextHistoryModel> contextHistoryModelProvider) {
    instance.contextHistoryModel = contextHistoryModelProvider.get();
  }
}

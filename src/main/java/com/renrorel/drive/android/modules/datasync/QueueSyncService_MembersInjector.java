/*
 * Sets the two @Inject fields of QueueSyncService from providers. injectMembers fills both in one
 * call, and each static method fills one field from the provider it is given.
 */
package com.renrorel.drive.android.modules.datasync;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QueueSyncService_MembersInjector implements MembersInjector<QueueSyncService> {
  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  public QueueSyncService_MembersInjector(
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<EventBroadcast> eventBroadcastProvider) {
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
  }

  public static MembersInjector<QueueSyncService> create(
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<EventBroadcast> eventBroadcastProvider) {
    return new QueueSyncService_MembersInjector(databaseFactoryProvider, eventBroadcastProvider);
  }

  @Override
  public void injectMembers(QueueSyncService instance) {
    // Rejects a null service before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked again on every call, with databaseFactory first.
    instance.databaseFactory = databaseFactoryProvider.get();
    instance.eventBroadcast = eventBroadcastProvider.get();
  }

  public static void injectDatabaseFactory(
      QueueSyncService instance, Provider<DatabaseFactory> databaseFactoryProvider) {
    // There is no null check here, so a null instance fails on the assignment after the provider's
    // get() has already run.
    instance.databaseFactory = databaseFactoryProvider.get();
  }

  public static void injectEventBroadcast(
      QueueSyncService instance, Provider<EventBroadcast> eventBroadcastProvider) {
    instance.eventBroadcast = eventBroadcastProvider.get();
  }
}

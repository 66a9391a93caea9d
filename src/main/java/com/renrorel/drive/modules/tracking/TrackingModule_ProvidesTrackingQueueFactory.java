/*
 * Dagger factory that builds the TrackingQueue by resolving a tracking model, database factory,
 * sync client, rest client factory and account model from providers. It passes them to
 * TrackingModule.providesTrackingQueue. The tracking model provider ties this factory to the model
 * binding, because the queue subscribes to the output of whichever model that provider yields.
 */
package com.renrorel.drive.modules.tracking;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.RestClientFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.renrorel.drive.modules.tracking.data.TrackingQueue;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvidesTrackingQueueFactory implements Factory<TrackingQueue> {
  private final TrackingModule module;
  private final Provider<TrackingModel> trackingModelProvider;
  private final Provider<DatabaseFactory> databaseFactoryProvider;
  private final Provider<SyncModuleClientLegacy> syncModuleClientProvider;
  private final Provider<RestClientFactory<TrackingLog>> restClientFactoryProvider;
  private final Provider<AccountModel> accountModelProvider;
  
  /**
   * Leaves the providers unresolved, so building the object graph creates no queue, and therefore
   * no subscription to the log stream, until get is called.
   */
  public TrackingModule_ProvidesTrackingQueueFactory(TrackingModule module, 
				     Provider<TrackingModel> trackingModelProvider,
				     Provider<DatabaseFactory> databaseFactoryProvider,
				     Provider<SyncModuleClientLegacy> syncModuleClientProvider,
				     Provider<RestClientFactory<TrackingLog>> restClientFactoryProvider,
				     Provider<AccountModel> accountModelProvider){

      this.module = module;
      this.trackingModelProvider = trackingModelProvider;
      this.databaseFactoryProvider = databaseFactoryProvider;
      this.syncModuleClientProvider = syncModuleClientProvider;
      this.restClientFactoryProvider = restClientFactoryProvider;
      this.accountModelProvider = accountModelProvider;
  };

  /**
   * Each call resolves all five providers and builds a new DatabaseTrackingQueueImpl through the
   * module, and that queue subscribes to the model's output again. A null result throws
   * NullPointerException with the given message.
   */
  @Override 
    public TrackingQueue get() {
      return Preconditions.checkNotNull(module.providesTrackingQueue(
									   trackingModelProvider.get(),
									   databaseFactoryProvider.get(),
									   syncModuleClientProvider.get(),
									   restClientFactoryProvider.get(),
									   accountModelProvider.get()
									   ), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static counterpart of the constructor that takes the module and the same five providers in
     * the same order.
     */
    public static Factory<TrackingQueue> create(TrackingModule module, 
					    Provider<TrackingModel> trackingModelProvider,
					    Provider<DatabaseFactory> databaseFactoryProvider,
                        Provider<SyncModuleClientLegacy> syncModuleClientProvider,
                        Provider<RestClientFactory<TrackingLog>> restClientFactoryProvider,
                        Provider<AccountModel> accountModelProvider) {
      return new TrackingModule_ProvidesTrackingQueueFactory(module, trackingModelProvider, databaseFactoryProvider, syncModuleClientProvider, restClientFactoryProvider, accountModelProvider);
    }

    /** This method does not have a {@code Nullable} annotation */
    public static TrackingQueue proxyProvidesTrackingQueue(TrackingModule instance,
							TrackingModel trackingModel,
							DatabaseFactory databaseFactory,
							SyncModuleClientLegacy syncModuleClient,
							RestClientFactory<TrackingLog> restClientFactory,
							AccountModel accountModel) {
      // Skips the null check that get performs and takes resolved instances, so the caller chooses
      // which tracking model's output the queue listens to.
      return instance.providesTrackingQueue(trackingModel, databaseFactory, syncModuleClient, restClientFactory, accountModel);
    }
}

/*
 * Supplies EldDataTransferModel to Dagger by forwarding to EldModule.providesEldDataTransfertModel
 * with values drawn from four Providers. The scheduler Provider is read twice per get(), once for
 * the third argument and once for the fifth, because the module method takes two SchedulerProvider
 * parameters; whether both reads yield the same object depends on that Provider's binding. Nothing
 * is cached, so each get() runs the module method anew.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.renrorel.drive.modules.system.SchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldDataTransfertModelFactory implements Factory<EldDataTransferModel> {
  private final EldModule module;

  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  /**
   * Single source for both SchedulerProvider arguments of the module method.
   */
  private final Provider<SchedulerProvider> schedulerAndSchedulerProvider;

  private final Provider<EldEventRestClient> eldEventRestClientProvider;

  public EldModule_ProvidesEldDataTransfertModelFactory(
      EldModule module,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerAndSchedulerProvider,
      Provider<EldEventRestClient> eldEventRestClientProvider) {
    this.module = module;
    this.keyValueStoreModelProvider = keyValueStoreModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.schedulerAndSchedulerProvider = schedulerAndSchedulerProvider;
    this.eldEventRestClientProvider = eldEventRestClientProvider;
  }

  @Override
  public EldDataTransferModel get() {
    // Order of reads: key-value store, data access, scheduler, REST client, then scheduler again;
    // a null result from the module turns into a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providesEldDataTransfertModel(
            keyValueStoreModelProvider.get(),
            eldDataAccessProvider.get(),
            schedulerAndSchedulerProvider.get(),
            eldEventRestClientProvider.get(),
            schedulerAndSchedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Wraps the four Providers without calling them; the one scheduler Provider here later fills
   * both scheduler slots.
   */
  public static Factory<EldDataTransferModel> create(
      EldModule module,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerAndSchedulerProvider,
      Provider<EldEventRestClient> eldEventRestClientProvider) {
    return new EldModule_ProvidesEldDataTransfertModelFactory(module, keyValueStoreModelProvider, eldDataAccessProvider, schedulerAndSchedulerProvider, eldEventRestClientProvider);
  }

  /** Proxies {@link EldModule#providesEldDataTransfertModel(KeyValueStoreModel, EldDataAccess, SchedulerProvider, EldEventRestClient, SchedulerProvider)}. */
  public static EldDataTransferModel proxyProvidesEldDataTransfertModel(
      EldModule instance, 
      KeyValueStoreModel keyValueStoreModel, 
      EldDataAccess eldDataAccess, 
      SchedulerProvider schedulerProvider, 
      EldEventRestClient eldEventRestClient, 
      SchedulerProvider schedulerProvider2) {
    // Callers pass both scheduler values themselves, so they may differ; no null check is applied
    // to the result.
    return instance.providesEldDataTransfertModel(keyValueStoreModel, eldDataAccess, schedulerProvider, eldEventRestClient, schedulerProvider2);
  }
}

/*
 * Supplies EldRuleModel objects by resolving five dependencies and passing them to
 * EldModule.providesEldRuleModel. The dependencies are an HtmlHostFactory, an AssetFileResolver, a
 * DataFileResolver, EldDataAccess and a SchedulerProvider. They are held as providers and resolved
 * anew in a fixed order on each get(), and a null result is rejected with an exception. create()
 * wraps the constructor, and proxyProvidesEldRuleModel() calls the module directly with resolved
 * values.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.android.modules.javascript.AssetFileResolver;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.rules.DataFileResolver;
import com.renrorel.drive.modules.eld.models.rules.EldRuleModel;
import com.renrorel.drive.modules.javascript.HtmlHostFactory;
import com.renrorel.drive.modules.system.SchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldRuleModelFactory implements Factory<EldRuleModel> {
  private final EldModule module;

  private final Provider<HtmlHostFactory> hostFactoryProvider;

  private final Provider<AssetFileResolver> assetResolverProvider;

  private final Provider<DataFileResolver> dataResolverProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Only records the module and the providers; nothing is resolved or null-checked until get().
   */
  public EldModule_ProvidesEldRuleModelFactory(
      EldModule module,
      Provider<HtmlHostFactory> hostFactoryProvider,
      Provider<AssetFileResolver> assetResolverProvider,
      Provider<DataFileResolver> dataResolverProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.hostFactoryProvider = hostFactoryProvider;
    this.assetResolverProvider = assetResolverProvider;
    this.dataResolverProvider = dataResolverProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EldRuleModel get() {
    // The five providers are queried left to right, so a failure in the HtmlHostFactory provider
    // stops everything after it. A null model makes checkNotNull throw a NullPointerException with
    // the message below.
    return Preconditions.checkNotNull(
        module.providesEldRuleModel(
            hostFactoryProvider.get(),
            assetResolverProvider.get(),
            dataResolverProvider.get(),
            eldDataAccessProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EldRuleModel> create(
      EldModule module,
      Provider<HtmlHostFactory> hostFactoryProvider,
      Provider<AssetFileResolver> assetResolverProvider,
      Provider<DataFileResolver> dataResolverProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new EldModule_ProvidesEldRuleModelFactory(module, hostFactoryProvider, assetResolverProvider, dataResolverProvider, eldDataAccessProvider, schedulerProvider);
  }

  /**
   * Calls providesEldRuleModel with concrete values and returns its result without the null check
   * that get() applies.
   */
  public static EldRuleModel proxyProvidesEldRuleModel(
      EldModule instance,
      HtmlHostFactory hostFactory,
      AssetFileResolver assetResolver,
      DataFileResolver dataResolver,
      EldDataAccess eldDataAccess,
      SchedulerProvider schedulerProvider) {
    return instance.providesEldRuleModel(hostFactory, assetResolver, dataResolver, eldDataAccess, schedulerProvider);
  }
}

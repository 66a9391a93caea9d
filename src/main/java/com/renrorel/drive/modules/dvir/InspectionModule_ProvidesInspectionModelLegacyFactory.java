/*
 * Produces an InspectionModelLegacy by passing an InspectionModel from its provider to
 * InspectionModule.providesInspectionModelLegacy. The legacy object is built from whatever
 * InspectionModel instance the provider returns on that call. create() and the constructor only
 * store references. The static proxy calls the module method without going through the provider.
 */
package com.renrorel.drive.modules.dvir;

import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.norlebex.drive.modules.dvir.InspectionModelLegacy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InspectionModule_ProvidesInspectionModelLegacyFactory implements Factory<InspectionModelLegacy> {
  private final InspectionModule module;

  private final Provider<InspectionModel> inspectionModelProvider;

  public InspectionModule_ProvidesInspectionModelLegacyFactory(
      InspectionModule module, Provider<InspectionModel> inspectionModelProvider) {
    this.module = module;
    this.inspectionModelProvider = inspectionModelProvider;
  }

  @Override
  public InspectionModelLegacy get() {
    // Resolves the InspectionModel each time get() runs. If the module returns null, a
    // NullPointerException with the message below is thrown instead of returning null.
    return Preconditions.checkNotNull(
        module.providesInspectionModelLegacy(inspectionModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InspectionModelLegacy> create(
      InspectionModule module, Provider<InspectionModel> inspectionModelProvider) {
    return new InspectionModule_ProvidesInspectionModelLegacyFactory(module, inspectionModelProvider);
  }

  /** Proxies {@link InspectionModule#providesInspectionModelLegacy(InspectionModel)}. */
  public static InspectionModelLegacy proxyProvidesInspectionModelLegacy(
      InspectionModule instance, InspectionModel inspectionModel) {
    return instance.providesInspectionModelLegacy(inspectionModel);
  }
}

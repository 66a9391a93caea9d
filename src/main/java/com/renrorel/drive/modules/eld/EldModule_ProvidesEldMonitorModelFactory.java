/*
 * Builds the EldMonitorModel by resolving 16 providers and passing them, in one fixed order, to
 * EldModule.providesEldMonitorModel. Most providers are malfunction and data-diagnostic monitors;
 * the rest are a resolver, driver model, scheduler and rule monitor. The providers are stored at
 * construction, and each get resolves them again and asks the module again. get converts a null
 * result into a NullPointerException, while proxyProvidesEldMonitorModel calls the module directly
 * with ready objects and no null check. Every parameter type is different, so an argument in the
 * wrong place fails to compile.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldDataTransferDiagMonitorImpl;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldEngineSyncDataDiagnosticMonitor;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldMissingDataDiagMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldPowerDataDiagMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldUnidentifiedDataDiagModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldAirMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataRecordingMalfunctionMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataTransferMalfuncMonitorImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldEngineSyncMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPowerMalfunctionModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldTimeMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds only final references and caches nothing, so any sharing of the EldMonitorModel across get
 * calls comes from the providers or the component's scoping.
 */
public final class EldModule_ProvidesEldMonitorModelFactory
    implements Factory<EldMonitorModel> {
  /**
   * Module whose providesEldMonitorModel does the construction for both get and
   * proxyProvidesEldMonitorModel.
   */
  private final EldModule module;

  private final Provider<EldTimeMalfuncMonitorModel> eldTimeMonitorModelProvider;

  /**
   * Typed EldAirMalfuncMonitorModel and passed as the second module argument, named
   * airMonitorModel in the proxy.
   */
  private final Provider<EldAirMalfuncMonitorModel> eldAirplaneMonitorModelProvider;

  private final Provider<EldPosMalfuncMonitorModel> eldPositionMonitorModelProvider;

  /**
   * Fourth module argument, named dataRecordingMonitorModel in the proxy.
   */
  private final Provider<EldDataRecordingMalfunctionMonitorModel>
      eldDataRecordingMonitorModelProvider;

  private final Provider<EldMissingDataDiagMonitorModel> eldMissingDataDiagMonitorModelProvider;

  private final Provider<EldUnidentifiedDataDiagModel> eldUnidentifiedDataDiagModelProvider;

  private final Provider<EldPowerDataDiagMonitorModel> eldPowerDataDiagMonitorModelProvider;

  /**
   * Eighth module argument; the power data-diagnostic monitor just above is a separate binding,
   * passed seventh.
   */
  private final Provider<EldPowerMalfunctionModel> eldPowerMalfunctionPowerModelProvider;

  /**
   * Ninth argument: one ResourceResolverModel resolved once per get, whereas the EldModel factory
   * asks its resolver provider twice.
   */
  private final Provider<ResourceResolverModel> resResolverProvider;

  private final Provider<DriverModel> driverModelProvider;

  /**
   * Eleventh argument; its diagnostic counterpart, eldDataTransfertDataDiagModelProvider, is
   * passed fifteenth.
   */
  private final Provider<EldDataTransferMalfuncMonitorImpl> eldDataTransfertMalfuncMonitorProvider;

  /**
   * Provider of the SchedulerProvider type, passed twelfth.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldEngineSyncMalfuncMonitorModel>
      eldEngineSyncMalfuncMonitorModelProvider;

  private final Provider<EldEngineSyncDataDiagnosticMonitor>
      eldEngineSyncDataDiagnosticMonitorProvider;

  private final Provider<EldDataTransferDiagMonitorImpl> eldDataTransfertDataDiagModelProvider;

  /**
   * Last argument; the EldModel factory also asks for this same EldRuleMonitorModel type directly.
   */
  private final Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider;

  /**
   * Takes the 16 providers in exactly the order get passes their results, so constructor position
   * n matches module argument n. Nothing is checked for null until get calls a provider.
   */
  public EldModule_ProvidesEldMonitorModelFactory(EldModule module,
      Provider<EldTimeMalfuncMonitorModel> eldTimeMonitorModelProvider,
      Provider<EldAirMalfuncMonitorModel> eldAirplaneMonitorModelProvider,
      Provider<EldPosMalfuncMonitorModel> eldPositionMonitorModelProvider,
      Provider<EldDataRecordingMalfunctionMonitorModel> eldDataRecordingMonitorModelProvider,
      Provider<EldMissingDataDiagMonitorModel> eldMissingDataDiagMonitorModelProvider,
      Provider<EldUnidentifiedDataDiagModel> eldUnidentifiedDataDiagModelProvider,
      Provider<EldPowerDataDiagMonitorModel> eldPowerDataDiagMonitorModelProvider,
      Provider<EldPowerMalfunctionModel> eldPowerMalfunctionPowerModelProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<EldDataTransferMalfuncMonitorImpl> eldDataTransfertMalfuncMonitorProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldEngineSyncMalfuncMonitorModel> eldEngineSyncMalfuncMonitorModelProvider,
      Provider<EldEngineSyncDataDiagnosticMonitor> eldEngineSyncDataDiagnosticMonitorProvider,
      Provider<EldDataTransferDiagMonitorImpl> eldDataTransfertDataDiagModelProvider,
      Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider) {
    // Only references are stored; no monitor is built until get runs.
    this.module = module;
    this.eldTimeMonitorModelProvider = eldTimeMonitorModelProvider;
    this.eldAirplaneMonitorModelProvider = eldAirplaneMonitorModelProvider;
    this.eldPositionMonitorModelProvider = eldPositionMonitorModelProvider;
    this.eldDataRecordingMonitorModelProvider = eldDataRecordingMonitorModelProvider;
    this.eldMissingDataDiagMonitorModelProvider = eldMissingDataDiagMonitorModelProvider;
    this.eldUnidentifiedDataDiagModelProvider = eldUnidentifiedDataDiagModelProvider;
    this.eldPowerDataDiagMonitorModelProvider = eldPowerDataDiagMonitorModelProvider;
    this.eldPowerMalfunctionPowerModelProvider = eldPowerMalfunctionPowerModelProvider;
    this.resResolverProvider = resResolverProvider;
    this.driverModelProvider = driverModelProvider;
    this.eldDataTransfertMalfuncMonitorProvider = eldDataTransfertMalfuncMonitorProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldEngineSyncMalfuncMonitorModelProvider = eldEngineSyncMalfuncMonitorModelProvider;
    this.eldEngineSyncDataDiagnosticMonitorProvider = eldEngineSyncDataDiagnosticMonitorProvider;
    this.eldDataTransfertDataDiagModelProvider = eldDataTransfertDataDiagModelProvider;
    this.eldRuleMonitorModelProvider = eldRuleMonitorModelProvider;
  }

  /**
   * Resolves all 16 providers again on every call.
   */
  @Override
  public EldMonitorModel get() {
    // Arguments are evaluated left to right, so the time monitor is requested first and the rule
    // monitor last. For example, if the scheduler provider (12th) throws, the first 11 providers
    // have already been asked and providesEldMonitorModel never runs. A null result is rejected
    // with the message below.
    return Preconditions.checkNotNull(
        module.providesEldMonitorModel(
            eldTimeMonitorModelProvider.get(),
            eldAirplaneMonitorModelProvider.get(),
            eldPositionMonitorModelProvider.get(),
            eldDataRecordingMonitorModelProvider.get(),
            eldMissingDataDiagMonitorModelProvider.get(),
            eldUnidentifiedDataDiagModelProvider.get(),
            eldPowerDataDiagMonitorModelProvider.get(),
            eldPowerMalfunctionPowerModelProvider.get(),
            resResolverProvider.get(),
            driverModelProvider.get(),
            eldDataTransfertMalfuncMonitorProvider.get(),
            schedulerProvider.get(),
            eldEngineSyncMalfuncMonitorModelProvider.get(),
            eldEngineSyncDataDiagnosticMonitorProvider.get(),
            eldDataTransfertDataDiagModelProvider.get(),
            eldRuleMonitorModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, with the same parameter order, returning the factory
   * typed as Factory<EldMonitorModel>.
   */
  public static Factory<EldMonitorModel> create(EldModule module,
      Provider<EldTimeMalfuncMonitorModel> eldTimeMonitorModelProvider,
      Provider<EldAirMalfuncMonitorModel> eldAirplaneMonitorModelProvider,
      Provider<EldPosMalfuncMonitorModel> eldPositionMonitorModelProvider,
      Provider<EldDataRecordingMalfunctionMonitorModel> eldDataRecordingMonitorModelProvider,
      Provider<EldMissingDataDiagMonitorModel> eldMissingDataDiagMonitorModelProvider,
      Provider<EldUnidentifiedDataDiagModel> eldUnidentifiedDataDiagModelProvider,
      Provider<EldPowerDataDiagMonitorModel> eldPowerDataDiagMonitorModelProvider,
      Provider<EldPowerMalfunctionModel> eldPowerMalfunctionPowerModelProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<EldDataTransferMalfuncMonitorImpl> eldDataTransfertMalfuncMonitorProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldEngineSyncMalfuncMonitorModel> eldEngineSyncMalfuncMonitorModelProvider,
      Provider<EldEngineSyncDataDiagnosticMonitor> eldEngineSyncDataDiagnosticMonitorProvider,
      Provider<EldDataTransferDiagMonitorImpl> eldDataTransfertDataDiagModelProvider,
      Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider) {
    // Passes the arguments straight through in the constructor's order.
    return new EldModule_ProvidesEldMonitorModelFactory(module, eldTimeMonitorModelProvider,
        eldAirplaneMonitorModelProvider, eldPositionMonitorModelProvider,
        eldDataRecordingMonitorModelProvider, eldMissingDataDiagMonitorModelProvider,
        eldUnidentifiedDataDiagModelProvider, eldPowerDataDiagMonitorModelProvider,
        eldPowerMalfunctionPowerModelProvider, resResolverProvider, driverModelProvider,
        eldDataTransfertMalfuncMonitorProvider, schedulerProvider,
        eldEngineSyncMalfuncMonitorModelProvider, eldEngineSyncDataDiagnosticMonitorProvider,
        eldDataTransfertDataDiagModelProvider, eldRuleMonitorModelProvider);
  }

  /**
   * Builds from monitors that are already resolved, skipping the providers and the null check in
   * get, so a null from the module reaches the caller unchanged.
   */
  public static EldMonitorModel proxyProvidesEldMonitorModel(EldModule instance,
      EldTimeMalfuncMonitorModel timeMonitorModel, EldAirMalfuncMonitorModel airMonitorModel,
      EldPosMalfuncMonitorModel posMonitorModel,
      EldDataRecordingMalfunctionMonitorModel dataRecordingMonitorModel,
      EldMissingDataDiagMonitorModel missingDataDiagMonitorModel,
      EldUnidentifiedDataDiagModel unidentifiedDataDiagModel,
      EldPowerDataDiagMonitorModel powerDataDiagMonitorModel,
      EldPowerMalfunctionModel powerMalfunctionModel, ResourceResolverModel resResolverModel,
      DriverModel driverModel, EldDataTransferMalfuncMonitorImpl dataTransferMalfuncMonitor,
      SchedulerProvider schedulerProvider,
      EldEngineSyncMalfuncMonitorModel engineSyncMalfuncMonitorModel,
      EldEngineSyncDataDiagnosticMonitor engineSyncDataDiagnosticMonitor,
      EldDataTransferDiagMonitorImpl dataTransferDiagMonitor,
      EldRuleMonitorModel ruleMonitorModel) {
    // The argument order here mirrors get, and since all 16 types differ, an argument in the wrong
    // place fails to compile rather than binding the wrong monitor.
    return instance.providesEldMonitorModel(
        timeMonitorModel,
        airMonitorModel,
        posMonitorModel,
        dataRecordingMonitorModel,
        missingDataDiagMonitorModel,
        unidentifiedDataDiagModel,
        powerDataDiagMonitorModel,
        powerMalfunctionModel,
        resResolverModel,
        driverModel,
        dataTransferMalfuncMonitor,
        schedulerProvider,
        engineSyncMalfuncMonitorModel,
        engineSyncDataDiagnosticMonitor,
        dataTransferDiagMonitor,
        ruleMonitorModel);
  }
}

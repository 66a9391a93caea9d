/*
 * Supplies a SynchronizationManager to Dagger by delegating to the module's
 * provideSynchronizationManager method. The constructor, or the static create method, only stores
 * the module and sixteen Providers, and no dependency is resolved at that point. Each call to get
 * asks every Provider for an instance, passes all of them to the module in a fixed order, and
 * rejects a null result. Whether repeated get calls share the same dependency instances depends on
 * the Providers passed in, not on this class.
 */
package com.renrorel.drive.modules.datasync;

import com.renrorel.drive.modules.context.sync.DeviceContextRestClient;
import com.renrorel.drive.modules.dvir.sync.AssignmentSynchronizer;
import com.renrorel.drive.modules.dvir.sync.DefectItemSynchronizer;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionSynchronizer;
import com.renrorel.drive.modules.dvir.sync.TemplateSynchronizer;
import com.renrorel.drive.modules.dvir.sync.VehicleGroupSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldEventDaySynchronizer;
import com.renrorel.drive.modules.eld.sync.EldEventSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldRuleSetSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.AccountSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.UserSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.VehicleSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger's Factory contract is a Provider whose get builds the bound SynchronizationManager, so
 * the graph calls get whenever it needs one.
 */
public final class DataSyncJavaModuleSync_ProvideSynchronizationManagerFactory
    implements Factory<SynchronizationManager> {
  /**
   * Module instance that does the actual construction; it is only called from get, never from the
   * constructor.
   */
  private final DataSyncJavaModuleSync module;

  /**
   * Each Provider field below is read only inside get, once per call, so a change in any
   * Provider's scoping changes what the built manager receives.
   */
  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<AccountSynchronizer> accountSynchronizerProvider;

  private final Provider<UserSynchronizer> userSynchronizerProvider;

  private final Provider<TemplateSynchronizer> templateSynchronizerProvider;

  private final Provider<AssignmentSynchronizer> assignmentSynchronizerProvider;

  private final Provider<VehicleSynchronizer> vehicleSynchronizerProvider;

  private final Provider<DefectItemSynchronizer> defectItemSynchronizerProvider;

  private final Provider<VehicleGroupSynchronizer> vehicleGroupSynchronizerProvider;

  /**
   * Unlike the other entries, this and the account model and scheduler are not synchronizers, yet
   * they go into the same single module call.
   */
  private final Provider<DeviceContextRestClient> restClientProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<DvirInspectionSynchronizer> dvirInspectionSynchronizerProvider;

  private final Provider<EldEventSynchronizer> eldEventSynchronizerProvider;

  private final Provider<EldEventDaySynchronizer> eldEventDaySynchronizerProvider;

  private final Provider<EldRuleSetSynchronizer> eldRuleSetSynchronizerProvider;

  private final Provider<EldDeviceReportSynchronizer> eldDeviceReportSynchronizerProvider;

  /**
   * Keeps references only and performs no null checks, so a missing Provider surfaces as a
   * NullPointerException on the first get rather than here.
   */
  public DataSyncJavaModuleSync_ProvideSynchronizationManagerFactory(
      DataSyncJavaModuleSync module,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<AccountSynchronizer> accountSynchronizerProvider,
      Provider<UserSynchronizer> userSynchronizerProvider,
      Provider<TemplateSynchronizer> templateSynchronizerProvider,
      Provider<AssignmentSynchronizer> assignmentSynchronizerProvider,
      Provider<VehicleSynchronizer> vehicleSynchronizerProvider,
      Provider<DefectItemSynchronizer> defectItemSynchronizerProvider,
      Provider<VehicleGroupSynchronizer> vehicleGroupSynchronizerProvider,
      Provider<DeviceContextRestClient> restClientProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DvirInspectionSynchronizer> dvirInspectionSynchronizerProvider,
      Provider<EldEventSynchronizer> eldEventSynchronizerProvider,
      Provider<EldEventDaySynchronizer> eldEventDaySynchronizerProvider,
      Provider<EldRuleSetSynchronizer> eldRuleSetSynchronizerProvider,
      Provider<EldDeviceReportSynchronizer> eldDeviceReportSynchronizerProvider) {
    this.module = module;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.schedulerProvider = schedulerProvider;
    this.accountSynchronizerProvider = accountSynchronizerProvider;
    this.userSynchronizerProvider = userSynchronizerProvider;
    this.templateSynchronizerProvider = templateSynchronizerProvider;
    this.assignmentSynchronizerProvider = assignmentSynchronizerProvider;
    this.vehicleSynchronizerProvider = vehicleSynchronizerProvider;
    this.defectItemSynchronizerProvider = defectItemSynchronizerProvider;
    this.vehicleGroupSynchronizerProvider = vehicleGroupSynchronizerProvider;
    this.restClientProvider = restClientProvider;
    this.accountModelProvider = accountModelProvider;
    this.dvirInspectionSynchronizerProvider = dvirInspectionSynchronizerProvider;
    this.eldEventSynchronizerProvider = eldEventSynchronizerProvider;
    this.eldEventDaySynchronizerProvider = eldEventDaySynchronizerProvider;
    this.eldRuleSetSynchronizerProvider = eldRuleSetSynchronizerProvider;
    this.eldDeviceReportSynchronizerProvider = eldDeviceReportSynchronizerProvider;
  }

  /**
   * Java evaluates the arguments left to right, so dependencies are requested in declaration
   * order, from the event broadcast first to the ELD device report synchronizer last; any side
   * effects of creating them happen in that order.
   */
  @Override
  public SynchronizationManager get() {
    // If the module method returns null, checkNotNull throws a NullPointerException with the
    // message below instead of handing null into the graph.
    return Preconditions.checkNotNull(
        module.provideSynchronizationManager(
            eventBroadcastProvider.get(),
            schedulerProvider.get(),
            accountSynchronizerProvider.get(),
            userSynchronizerProvider.get(),
            templateSynchronizerProvider.get(),
            assignmentSynchronizerProvider.get(),
            vehicleSynchronizerProvider.get(),
            defectItemSynchronizerProvider.get(),
            vehicleGroupSynchronizerProvider.get(),
            restClientProvider.get(),
            accountModelProvider.get(),
            dvirInspectionSynchronizerProvider.get(),
            eldEventSynchronizerProvider.get(),
            eldEventDaySynchronizerProvider.get(),
            eldRuleSetSynchronizerProvider.get(),
            eldDeviceReportSynchronizerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point with the same parameter order as the constructor; it returns the instance
   * typed as the Factory interface, so callers depend only on get.
   */
  public static Factory<SynchronizationManager> create(
      DataSyncJavaModuleSync module,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<AccountSynchronizer> accountSynchronizerProvider,
      Provider<UserSynchronizer> userSynchronizerProvider,
      Provider<TemplateSynchronizer> templateSynchronizerProvider,
      Provider<AssignmentSynchronizer> assignmentSynchronizerProvider,
      Provider<VehicleSynchronizer> vehicleSynchronizerProvider,
      Provider<DefectItemSynchronizer> defectItemSynchronizerProvider,
      Provider<VehicleGroupSynchronizer> vehicleGroupSynchronizerProvider,
      Provider<DeviceContextRestClient> restClientProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DvirInspectionSynchronizer> dvirInspectionSynchronizerProvider,
      Provider<EldEventSynchronizer> eldEventSynchronizerProvider,
      Provider<EldEventDaySynchronizer> eldEventDaySynchronizerProvider,
      Provider<EldRuleSetSynchronizer> eldRuleSetSynchronizerProvider,
      Provider<EldDeviceReportSynchronizer> eldDeviceReportSynchronizerProvider) {
    // Arguments are forwarded one to one, so adding a dependency means changing this call, the
    // constructor, the fields and the argument list in get together, keeping the same order.
    return new DataSyncJavaModuleSync_ProvideSynchronizationManagerFactory(
        module,
        eventBroadcastProvider,
        schedulerProvider,
        accountSynchronizerProvider,
        userSynchronizerProvider,
        templateSynchronizerProvider,
        assignmentSynchronizerProvider,
        vehicleSynchronizerProvider,
        defectItemSynchronizerProvider,
        vehicleGroupSynchronizerProvider,
        restClientProvider,
        accountModelProvider,
        dvirInspectionSynchronizerProvider,
        eldEventSynchronizerProvider,
        eldEventDaySynchronizerProvider,
        eldRuleSetSynchronizerProvider,
        eldDeviceReportSynchronizerProvider);
  }
}

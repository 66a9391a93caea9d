/*
 * Dagger members injector that fills every @Inject field of MainService. It holds one Provider per
 * field. injectMembers checks for null, then calls each provider's get() once and assigns the
 * result to the matching field, in field declaration order. The static per-field methods set a
 * single field from a given provider without the null check.
 */
package com.renrorel.drive.android;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.SyncModuleDriver;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.safety.models.LockDownModel;
import com.renrorel.drive.modules.shared.models.DebugModel;
import com.renrorel.drive.modules.system.DeviceMonitorDriver;
import com.renrorel.drive.modules.tracking.data.TrackingQueue;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.messaging.MessagingModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainService_MembersInjector implements MembersInjector<MainService> {
  private final Provider<TrackingModel> trackingModelProvider;
  private final Provider<TrackingQueue> trackingQueueProvider;
  private final Provider<DatabaseFactory> databaseFactoryProvider;
  private final Provider<AccountModel> accountModelProvider;
  private final Provider<DriverModel> driverModelProvider;
  private final Provider<InspectionModel> inspectionModelProvider;
  private final Provider<AssignmentModel> assignmentModelProvider;
  private final Provider<SyncModuleClientLegacy> syncModuleClientProvider;
  private final Provider<SyncModuleDriver> syncModuleDriverProvider;
  private final Provider<MessagingModel> messagingModelProvider;
  private final Provider<LockDownModel> lockDownModelProvider;
  private final Provider<EldModel> eldModelProvider;
  private final Provider<DebugModel> debugModelProvider;
  private final Provider<DeviceMonitorDriver> deviceMonitorDriverProvider;
  private final Provider<AccountRestClient> accountRestClientProvider;

  /**
   * Providers are taken in the same order as the fields, and create passes them through in that
   * order. Swapping two parameters of the same type would put the wrong dependency into a field.
   */
  public MainService_MembersInjector(
      Provider<TrackingModel> trackingModelProvider,
      Provider<TrackingQueue> trackingQueueProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<InspectionModel> inspectionModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<SyncModuleClientLegacy> syncModuleClientProvider,
      Provider<SyncModuleDriver> syncModuleDriverProvider,
      Provider<MessagingModel> messagingModelProvider,
      Provider<LockDownModel> lockDownModelProvider,
      Provider<EldModel> eldModelProvider,
      Provider<DebugModel> debugModelProvider,
      Provider<DeviceMonitorDriver> deviceMonitorDriverProvider,
      Provider<AccountRestClient> accountRestClientProvider) {
    this.trackingModelProvider = trackingModelProvider;
    this.trackingQueueProvider = trackingQueueProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.accountModelProvider = accountModelProvider;
    this.driverModelProvider = driverModelProvider;
    this.inspectionModelProvider = inspectionModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.syncModuleDriverProvider = syncModuleDriverProvider;
    this.messagingModelProvider = messagingModelProvider;
    this.lockDownModelProvider = lockDownModelProvider;
    this.eldModelProvider = eldModelProvider;
    this.debugModelProvider = debugModelProvider;
    this.deviceMonitorDriverProvider = deviceMonitorDriverProvider;
    this.accountRestClientProvider = accountRestClientProvider;
  }

  /**
   * Static factory that only forwards its arguments to the constructor.
   */
  public static MembersInjector<MainService> create(
      Provider<TrackingModel> trackingModelProvider,
      Provider<TrackingQueue> trackingQueueProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<InspectionModel> inspectionModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<SyncModuleClientLegacy> syncModuleClientProvider,
      Provider<SyncModuleDriver> syncModuleDriverProvider,
      Provider<MessagingModel> messagingModelProvider,
      Provider<LockDownModel> lockDownModelProvider,
      Provider<EldModel> eldModelProvider,
      Provider<DebugModel> debugModelProvider,
      Provider<DeviceMonitorDriver> deviceMonitorDriverProvider,
      Provider<AccountRestClient> accountRestClientProvider) {
    return new MainService_MembersInjector(
        trackingModelProvider,
        trackingQueueProvider,
        databaseFactoryProvider,
        accountModelProvider,
        driverModelProvider,
        inspectionModelProvider,
        assignmentModelProvider,
        syncModuleClientProvider,
        syncModuleDriverProvider,
        messagingModelProvider,
        lockDownModelProvider,
        eldModelProvider,
        debugModelProvider,
        deviceMonitorDriverProvider,
        accountRestClientProvider);
  }

  @Override
  public void injectMembers(MainService instance) {
    // Fails before any provider is called, so a null service triggers no dependency creation.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked exactly once per injection. A failure in any get() stops the loop
    // there and leaves the later fields null.
    instance.trackingModel = trackingModelProvider.get();
    instance.trackingQueue = trackingQueueProvider.get();
    instance.databaseFactory = databaseFactoryProvider.get();
    instance.accountModel = accountModelProvider.get();
    instance.driverModel = driverModelProvider.get();
    instance.inspectionModel = inspectionModelProvider.get();
    instance.assignmentModel = assignmentModelProvider.get();
    instance.syncModuleClient = syncModuleClientProvider.get();
    instance.syncModuleDriver = syncModuleDriverProvider.get();
    instance.messagingModel = messagingModelProvider.get();
    instance.lockDownModel = lockDownModelProvider.get();
    instance.eldModel = eldModelProvider.get();
    instance.debugModel = debugModelProvider.get();
    instance.deviceMonitorDriver = deviceMonitorDriverProvider.get();
    instance.accountRestClient = accountRestClientProvider.get();
  }

  /**
   * Sets one field without going through injectMembers. A null instance fails at the assignment
   * with a NullPointerException instead of the descriptive message.
   */
  public static void injectTrackingModel(
      MainService instance, Provider<TrackingModel> trackingModelProvider) {
    instance.trackingModel = trackingModelProvider.get();
  }

  public static void injectTrackingQueue(
      MainService instance, Provider<TrackingQueue> trackingQueueProvider) {
    instance.trackingQueue = trackingQueueProvider.get();
  }

  public static void injectDatabaseFactory(
      MainService instance, Provider<DatabaseFactory> databaseFactoryProvider) {
    // MainService's account removal receiver uses this factory to delete databases.
    instance.databaseFactory = databaseFactoryProvider.get();
  }

  public static void injectAccountModel(
      MainService instance, Provider<AccountModel> accountModelProvider) {
    // MainService passes this model to AccountHelper when it registers the account removal
    // listener.
    instance.accountModel = accountModelProvider.get();
  }

  public static void injectDriverModel(
      MainService instance, Provider<DriverModel> driverModelProvider) {
    instance.driverModel = driverModelProvider.get();
  }

  public static void injectInspectionModel(
      MainService instance, Provider<InspectionModel> inspectionModelProvider) {
    instance.inspectionModel = inspectionModelProvider.get();
  }

  public static void injectAssignmentModel(
      MainService instance, Provider<AssignmentModel> assignmentModelProvider) {
    instance.assignmentModel = assignmentModelProvider.get();
  }

  public static void injectSyncModuleClient(
      MainService instance, Provider<SyncModuleClientLegacy> syncModuleClientProvider) {
    instance.syncModuleClient = syncModuleClientProvider.get();
  }

  public static void injectSyncModuleDriver(
      MainService instance, Provider<SyncModuleDriver> syncModuleDriverProvider) {
    instance.syncModuleDriver = syncModuleDriverProvider.get();
  }

  public static void injectMessagingModel(
      MainService instance, Provider<MessagingModel> messagingModelProvider) {
    instance.messagingModel = messagingModelProvider.get();
  }

  public static void injectLockDownModel(
      MainService instance, Provider<LockDownModel> lockDownModelProvider) {
    instance.lockDownModel = lockDownModelProvider.get();
  }

  public static void injectEldModel(MainService instance, Provider<EldModel> eldModelProvider) {
    // MainService calls dispose on this model in onDestroy.
    instance.eldModel = eldModelProvider.get();
  }

  public static void injectDebugModel(
      MainService instance, Provider<DebugModel> debugModelProvider) {
    instance.debugModel = debugModelProvider.get();
  }

  public static void injectDeviceMonitorDriver(
      MainService instance, Provider<DeviceMonitorDriver> deviceMonitorDriverProvider) {
    // MainService initialises this driver second in onCreate, after the sync client.
    instance.deviceMonitorDriver = deviceMonitorDriverProvider.get();
  }

  public static void injectAccountRestClient(
      MainService instance, Provider<AccountRestClient> accountRestClientProvider) {
    instance.accountRestClient = accountRestClientProvider.get();
  }
}

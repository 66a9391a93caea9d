/*
 * Assembles the object graph for the sync services. The Builder collects module instances, build()
 * supplies defaults for all but AppModule, and initialize() wires one Provider per binding, each
 * built from providers assigned before it. Most bindings are wrapped in DoubleCheck, so they are
 * made once per component on first request. REST clients, the Application, SharedPreferences and
 * the context history model are fetched from their modules on each request. Nothing is created
 * until an accessor or inject call needs it. The SynchronizationManager at the top receives twelve
 * synchronizers and the device context REST client, which draw on one shared account model, token
 * provider, scheduler and event broadcast.
 */
package com.renrorel.drive.android;

import android.app.Application;
import android.content.SharedPreferences;

import com.renrorel.drive.android.module.datasync.Core360SyncService;
import com.renrorel.drive.android.module.datasync.Core360SyncService_MembersInjector;
import com.renrorel.drive.android.modules.AppModule;
import com.renrorel.drive.android.modules.AppModule_ProvidesApplicationFactory;
import com.renrorel.drive.android.modules.AppModule_ProvidesSharedPreferencesFactory;
import com.renrorel.drive.android.modules.message.InterprocessEventModuleLib;
import com.renrorel.drive.android.modules.message.InterprocessEventModuleLib_ProvideInterprocessEventBroadcastFactory;
import com.renrorel.drive.android.modules.ormlite.OrmLiteModuleLib;
import com.renrorel.drive.android.modules.ormlite.OrmLiteModuleLib_ProvidesDatabaseFactoryFactory;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.android.modules.storage.StorageModuleLib;
import com.renrorel.drive.android.modules.storage.StorageModuleLib_ProvidesKeyValueStoreServiceModelFactory;
import com.renrorel.drive.modules.JavaModulesSync;
import com.renrorel.drive.modules.context.ContextModuleLib;
import com.renrorel.drive.modules.context.ContextModuleLib_ProvidesAssignHistoryModelFactory;
import com.renrorel.drive.modules.context.DeviceContextModel;
import com.renrorel.drive.modules.context.JavaContextModuleSync;
import com.renrorel.drive.modules.context.JavaContextModuleSync_ProvidesDeviceContextModelFactory;
import com.renrorel.drive.modules.context.JavaContextModuleSync_ProvidesDeviceContextRestClientFactory;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.context.sync.DeviceContextRestClient;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360CertTokenProvider;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib_ProvideCore360CertTokenProviderFactory;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib_ProvideCore360ServiceDirectoryFactory;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib_ProvideCore360TokenProviderFactory;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleSync;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleSync_ProvideSynchronizationManagerFactory;
import com.renrorel.drive.modules.datasync.SynchronizationManager;
import com.renrorel.drive.modules.dvir.DvirModuleLib;
import com.renrorel.drive.modules.dvir.DvirModuleLib_ProvidesDvirAssignmentRestClientFactory;
import com.renrorel.drive.modules.dvir.DvirModuleLib_ProvidesDvirDefectItemRestClientFactory;
import com.renrorel.drive.modules.dvir.DvirModuleLib_ProvidesDvirInspectionRestClientFactory;
import com.renrorel.drive.modules.dvir.DvirModuleLib_ProvidesDvirTemplatesRestClientFactory;
import com.renrorel.drive.modules.dvir.DvirModuleLib_ProvidesVehicleGroupRestClientFactory;
import com.renrorel.drive.modules.dvir.DvirModuleSync;
import com.renrorel.drive.modules.dvir.DvirModuleSync_ProvidesAssignmentSynchronisationFactory;
import com.renrorel.drive.modules.dvir.DvirModuleSync_ProvidesDefectItemSynchronizationFactory;
import com.renrorel.drive.modules.dvir.DvirModuleSync_ProvidesDvirInspectionSynchronizationFactory;
import com.renrorel.drive.modules.dvir.DvirModuleSync_ProvidesTemplateSynchronisationFactory;
import com.renrorel.drive.modules.dvir.DvirModuleSync_ProvidesVehicleGroupSynchronizationFactory;
import com.renrorel.drive.modules.dvir.sync.AssignmentRestClient;
import com.renrorel.drive.modules.dvir.sync.AssignmentSynchronizer;
import com.renrorel.drive.modules.dvir.sync.DefectItemRestClient;
import com.renrorel.drive.modules.dvir.sync.DefectItemSynchronizer;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionRestClient;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionSynchronizer;
import com.renrorel.drive.modules.dvir.sync.TemplateRestClient;
import com.renrorel.drive.modules.dvir.sync.TemplateSynchronizer;
import com.renrorel.drive.modules.dvir.sync.VehicleGroupSynchronizer;
import com.renrorel.drive.modules.eld.EldModuleLib;
import com.renrorel.drive.modules.eld.EldModuleLib_ProvidesEldDataAccessFactory;
import com.renrorel.drive.modules.eld.EldModuleLib_ProvidesEldEventDayRestClientFactory;
import com.renrorel.drive.modules.eld.EldModuleLib_ProvidesEldEventRestClientFactory;
import com.renrorel.drive.modules.eld.EldModuleLib_ProvidesEldReportRestClientFactory;
import com.renrorel.drive.modules.eld.EldModuleLib_ProvidesEldRuleSetRestClientFactory;
import com.renrorel.drive.modules.eld.EldModuleSync;
import com.renrorel.drive.modules.eld.EldModuleSync_ProvidesEldEventDaySynchronisationFactory;
import com.renrorel.drive.modules.eld.EldModuleSync_ProvidesEldEventSynchronisationFactory;
import com.renrorel.drive.modules.eld.EldModuleSync_ProvidesEldReportSynchronisationFactory;
import com.renrorel.drive.modules.eld.EldModuleSync_ProvidesEldRuleSetSynchronisationFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportRestClient;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldEventDayRestClient;
import com.renrorel.drive.modules.eld.sync.EldEventDaySynchronizer;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.renrorel.drive.modules.eld.sync.EldEventSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldRuleSetRestClient;
import com.renrorel.drive.modules.eld.sync.EldRuleSetSynchronizer;
import com.renrorel.drive.modules.legacy.LegacyModules;
import com.renrorel.drive.modules.legacy.LegacyModules_GetAssignmentModelFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib_ProvidesUserDataModelFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib_ProvidesUserRestClientFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib_ProvidesVehicleModelFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleSync;
import com.renrorel.drive.modules.masterdata.MasterDataModuleSync_ProvidesAccountDataRestClientFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleSync_ProvidesAccountDataSynchronisationFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleSync_ProvidesAccountModelFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleSync_ProvidesUserDataSynchronisationFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleSync_ProvidesVehicleDataRestClientFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleSync_ProvidesVehicleDataSynchronisationFactory;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.masterdata.sync.AccountSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.UserRestClient;
import com.renrorel.drive.modules.masterdata.sync.UserSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.VehicleGroupRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleSynchronizer;
import com.renrorel.drive.modules.system.JavaSystemModule;
import com.renrorel.drive.modules.system.JavaSystemModule_ProvidesSchedulerProviderFactory;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Callers reach this component only through builder().build(), because the constructor is private.
 * Each build() call gives a separate component with its own cached instances.
 */
public final class DaggerDriveSyncAppComponent implements DriveSyncAppComponent {
  /**
   * Fills a Core360SyncService's injected members from the synchronization manager and device
   * context model providers. It is assigned last in initialize because both of those providers
   * must exist first.
   */
  private MembersInjector<Core360SyncService> core360SyncServiceMembersInjector;

  /**
   * Fills a MainSyncService from the synchronization manager provider only. Such a service gets
   * the same cached manager that Core360SyncService and the accessor receive.
   */
  private MembersInjector<MainSyncService> mainSyncServiceMembersInjector;

  /**
   * Root of the Core360 chain. The cert token provider feeds the token provider, which feeds the
   * service directory. All three are cached, so every REST client in this component sees the same
   * token provider and directory.
   */
  private Provider<Core360CertTokenProvider> provideCore360CertTokenProvider;

  private Provider<Core360TokenProvider> provideCore360TokenProvider;

  private Provider<Core360ServiceDirectory> provideCore360ServiceDirectoryProvider;

  /**
   * Cached top-level manager. It takes all twelve synchronizers, and through them the REST
   * clients, models, database factory and token chain.
   */
  private Provider<SynchronizationManager> provideSynchronizationManagerProvider;

  /**
   * Cached event broadcast built from the Application and the scheduler. The same instance is
   * passed to the manager and to every synchronizer, and interprocessEventBroadcast() returns it.
   */
  private Provider<EventBroadcast> provideInterprocessEventBroadcastProvider;

  /**
   * Cached device context model, built from the Application, account model, assignment model and
   * context history model. deviceContextModel() and Core360SyncService injection share it.
   */
  private Provider<DeviceContextModel> providesDeviceContextModelProvider;

  /**
   * Builder.build() runs before this and has already defaulted every module except AppModule. So
   * initialize can read the builder fields with no null checks of its own.
   */
  private DaggerDriveSyncAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh Builder on each call; nothing is shared between builders.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not wrapped in DoubleCheck, so AppModule is asked for the Application on every get(), with no
   * caching in this component.
   */
  private Provider<Application> providesApplicationProvider;

  /**
   * Cached scheduler source, shared by the broadcast, the database factory, several models and
   * every synchronizer, so they all schedule work through one SchedulerProvider.
   */
  private Provider<SchedulerProvider> providesSchedulerProvider;

  /**
   * Cached database factory built from the Application and the scheduler. Every synchronizer and
   * the local models draw on this one instance.
   */
  private Provider<DatabaseFactory> providesDatabaseFactoryProvider;

  /**
   * Cached vehicle model. It is built before the account model, whose factory takes it as a
   * dependency.
   */
  private Provider<VehicleModel> providesVehicleModelProvider;

  /**
   * Uncached, like the Application provider. In this component only the key-value store consumes
   * it.
   */
  private Provider<SharedPreferences> providesSharedPreferencesProvider;

  /**
   * Cached key-value store built over SharedPreferences and the Application. It is passed to every
   * synchronizer and to the ELD data access.
   */
  private Provider<KeyValueStoreModel> providesKeyValueStoreServiceModelProvider;

  /**
   * REST client providers like this one are not cached, so each get() asks the module again. Each
   * of them takes the service directory, token provider and account model, so they all use the
   * same cached Core360 chain and account.
   */
  private Provider<AccountRestClient> providesAccountDataRestClientProvider;

  /**
   * Cached account model built from the Application, database factory, Core360 directory, token
   * provider, scheduler and vehicle model. It must be assigned before any REST client, because
   * each client factory captures this provider.
   */
  private Provider<AccountModel> providesAccountModelProvider;

  /**
   * Each synchronizer provider is cached, so the manager and any other holder see one instance per
   * component. Most take the Application, database factory, their own REST client, broadcast,
   * scheduler and key-value store. The account and ELD synchronizers also take extra models.
   */
  private Provider<AccountSynchronizer> providesAccountDataSynchronisationProvider;

  private Provider<UserRestClient> providesUserRestClientProvider;

  private Provider<UserSynchronizer> providesUserDataSynchronisationProvider;

  private Provider<TemplateRestClient> providesDvirTemplatesRestClientProvider;

  private Provider<TemplateSynchronizer> providesTemplateSynchronisationProvider;

  private Provider<AssignmentRestClient> providesDvirAssignmentRestClientProvider;

  private Provider<AssignmentSynchronizer> providesAssignmentSynchronisationProvider;

  private Provider<VehicleRestClient> providesVehicleDataRestClientProvider;

  private Provider<VehicleSynchronizer> providesVehicleDataSynchronisationProvider;

  private Provider<DefectItemRestClient> providesDvirDefectItemRestClientProvider;

  private Provider<DefectItemSynchronizer> providesDefectItemSynchronizationProvider;

  /**
   * Supplied by the DVIR module even though its type lives in the master data sync package. The
   * vehicle group synchronizer below is likewise built by the DVIR sync module.
   */
  private Provider<VehicleGroupRestClient> providesVehicleGroupRestClientProvider;

  private Provider<VehicleGroupSynchronizer> providesVehicleGroupSynchronizationProvider;

  /**
   * The one REST client handed straight to the manager rather than wrapped in a synchronizer. Like
   * the other clients, it is uncached.
   */
  private Provider<DeviceContextRestClient> providesDeviceContextRestClientProvider;

  private Provider<DvirInspectionRestClient> providesDvirInspectionRestClientProvider;

  private Provider<DvirInspectionSynchronizer> providesDvirInspectionSynchronizationProvider;

  private Provider<EldEventRestClient> providesEldEventRestClientProvider;

  /**
   * Cached user model built from the Application, account model and database factory. It must
   * exist before the ELD data access, which takes it.
   */
  private Provider<UserModel> providesUserDataModelProvider;

  /**
   * Cached ELD data access, shared by the ELD event and event-day synchronizers. It is built on
   * the user model, account model, database factory, key-value store and scheduler.
   */
  private Provider<EldDataAccess> providesEldDataAccessProvider;

  private Provider<EldEventSynchronizer> providesEldEventSynchronisationProvider;

  private Provider<EldEventDayRestClient> providesEldEventDayRestClientProvider;

  private Provider<EldEventDaySynchronizer> providesEldEventDaySynchronisationProvider;

  private Provider<EldRuleSetRestClient> providesEldRuleSetRestClientProvider;

  private Provider<EldRuleSetSynchronizer> providesEldRuleSetSynchronisationProvider;

  private Provider<EldDeviceReportRestClient> providesEldReportRestClientProvider;

  private Provider<EldDeviceReportSynchronizer> providesEldReportSynchronisationProvider;

  /**
   * Uncached, so each get() calls the context module again. Both the assignment model and the
   * device context model read it.
   */
  private Provider<ContextHistoryModel> providesAssignHistoryModelProvider;

  /**
   * Cached assignment model from the legacy module. It must exist before the device context model,
   * which consumes it.
   */
  private Provider<AssignmentModel> getAssignmentModelProvider;

  /**
   * Assigns every provider in dependency order. Each factory's create() captures the Provider
   * references it is given at that moment. So a provider must be assigned before any line that
   * passes it; moving a line above its dependencies would pass null to that factory. No bound
   * object is created here, only providers.
   */
  private void initialize(final Builder builder) {
    // Uncached Application provider, assigned first because nearly every later binding takes it.
    this.providesApplicationProvider = AppModule_ProvidesApplicationFactory.create(builder.appModule);
    // DoubleCheck.provider wraps a factory: its first get() builds the object under double-checked
    // locking, and later calls return that same instance. The same pattern recurs below.
    this.providesSchedulerProvider = DoubleCheck.provider(JavaSystemModule_ProvidesSchedulerProviderFactory.create(builder.javaSystemModule));
    this.provideInterprocessEventBroadcastProvider = DoubleCheck.provider(InterprocessEventModuleLib_ProvideInterprocessEventBroadcastFactory.create(builder.interprocessEventModuleLib, providesApplicationProvider, providesSchedulerProvider));
    // The broadcast and the database factory both need the Application and the scheduler, so they
    // follow those two lines.
    this.providesDatabaseFactoryProvider = DoubleCheck.provider(OrmLiteModuleLib_ProvidesDatabaseFactoryFactory.create(builder.ormLiteModuleLib, providesApplicationProvider, providesSchedulerProvider));
    // The token chain order is fixed: first the cert token provider, then the token provider that
    // uses it, then the service directory that uses the token provider.
    this.provideCore360CertTokenProvider = DoubleCheck.provider(DataSyncJavaModuleLib_ProvideCore360CertTokenProviderFactory.create(builder.dataSyncJavaModuleLib));
    this.provideCore360TokenProvider = DoubleCheck.provider(DataSyncJavaModuleLib_ProvideCore360TokenProviderFactory.create(builder.dataSyncJavaModuleLib, provideCore360CertTokenProvider));
    this.provideCore360ServiceDirectoryProvider = DoubleCheck.provider(DataSyncJavaModuleLib_ProvideCore360ServiceDirectoryFactory.create(builder.dataSyncJavaModuleLib, provideCore360TokenProvider));
    this.providesVehicleModelProvider = DoubleCheck.provider(MasterDataModuleLib_ProvidesVehicleModelFactory.create(builder.masterDataModuleLib, providesDatabaseFactoryProvider));
    // The account model needs the token chain and the vehicle model, so it comes after both. Every
    // REST client line below depends on it.
    this.providesAccountModelProvider = DoubleCheck.provider(MasterDataModuleSync_ProvidesAccountModelFactory.create(builder.masterDataModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesSchedulerProvider, providesVehicleModelProvider));
    this.providesAccountDataRestClientProvider = MasterDataModuleSync_ProvidesAccountDataRestClientFactory.create(builder.masterDataModuleSync, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    // SharedPreferences must come before the key-value store, which must come before the first
    // synchronizer.
    this.providesSharedPreferencesProvider = AppModule_ProvidesSharedPreferencesFactory.create(builder.appModule);
    this.providesKeyValueStoreServiceModelProvider = DoubleCheck.provider(StorageModuleLib_ProvidesKeyValueStoreServiceModelFactory.create(builder.storageModuleLib, providesSharedPreferencesProvider, providesApplicationProvider));
    // Unlike the other synchronizers, the account synchronizer also receives the account model
    // itself.
    this.providesAccountDataSynchronisationProvider = DoubleCheck.provider(MasterDataModuleSync_ProvidesAccountDataSynchronisationFactory.create(builder.masterDataModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesAccountDataRestClientProvider, provideInterprocessEventBroadcastProvider, providesAccountModelProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesUserRestClientProvider = MasterDataModuleLib_ProvidesUserRestClientFactory.create(builder.masterDataModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesUserDataSynchronisationProvider = DoubleCheck.provider(MasterDataModuleSync_ProvidesUserDataSynchronisationFactory.create(builder.masterDataModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesUserRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesDvirTemplatesRestClientProvider = DvirModuleLib_ProvidesDvirTemplatesRestClientFactory.create(builder.dvirModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesTemplateSynchronisationProvider = DoubleCheck.provider(DvirModuleSync_ProvidesTemplateSynchronisationFactory.create(builder.dvirModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesDvirTemplatesRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesDvirAssignmentRestClientProvider = DvirModuleLib_ProvidesDvirAssignmentRestClientFactory.create(builder.dvirModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesAssignmentSynchronisationProvider = DoubleCheck.provider(DvirModuleSync_ProvidesAssignmentSynchronisationFactory.create(builder.dvirModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesDvirAssignmentRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesVehicleDataRestClientProvider = MasterDataModuleSync_ProvidesVehicleDataRestClientFactory.create(builder.masterDataModuleSync, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesVehicleDataSynchronisationProvider = DoubleCheck.provider(MasterDataModuleSync_ProvidesVehicleDataSynchronisationFactory.create(builder.masterDataModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesVehicleDataRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesDvirDefectItemRestClientProvider = DvirModuleLib_ProvidesDvirDefectItemRestClientFactory.create(builder.dvirModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesDefectItemSynchronizationProvider = DoubleCheck.provider(DvirModuleSync_ProvidesDefectItemSynchronizationFactory.create(builder.dvirModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesDvirDefectItemRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesVehicleGroupRestClientProvider = DvirModuleLib_ProvidesVehicleGroupRestClientFactory.create(builder.dvirModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesVehicleGroupSynchronizationProvider = DoubleCheck.provider(DvirModuleSync_ProvidesVehicleGroupSynchronizationFactory.create(builder.dvirModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesVehicleGroupRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesDeviceContextRestClientProvider = JavaContextModuleSync_ProvidesDeviceContextRestClientFactory.create(builder.javaContextModuleSync, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesDvirInspectionRestClientProvider = DvirModuleLib_ProvidesDvirInspectionRestClientFactory.create(builder.dvirModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesDvirInspectionSynchronizationProvider = DoubleCheck.provider(DvirModuleSync_ProvidesDvirInspectionSynchronizationFactory.create(builder.dvirModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesDvirInspectionRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesEldEventRestClientProvider = EldModuleLib_ProvidesEldEventRestClientFactory.create(builder.eldModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    // The user model and the ELD data access are placed just before the first ELD synchronizer
    // that needs them. The ELD event REST client above does not depend on them.
    this.providesUserDataModelProvider = DoubleCheck.provider(MasterDataModuleLib_ProvidesUserDataModelFactory.create(builder.masterDataModuleLib, providesApplicationProvider, providesAccountModelProvider, providesDatabaseFactoryProvider));
    this.providesEldDataAccessProvider = DoubleCheck.provider(EldModuleLib_ProvidesEldDataAccessFactory.create(builder.eldModuleLib, providesUserDataModelProvider, providesAccountModelProvider, providesDatabaseFactoryProvider, providesKeyValueStoreServiceModelProvider, providesSchedulerProvider));
    // The ELD event and event-day synchronizers also take the shared ELD data access. Its argument
    // position differs between the two create() calls.
    this.providesEldEventSynchronisationProvider = DoubleCheck.provider(EldModuleSync_ProvidesEldEventSynchronisationFactory.create(builder.eldModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesEldEventRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesEldDataAccessProvider, providesKeyValueStoreServiceModelProvider));
    this.providesEldEventDayRestClientProvider = EldModuleLib_ProvidesEldEventDayRestClientFactory.create(builder.eldModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesEldEventDaySynchronisationProvider = DoubleCheck.provider(EldModuleSync_ProvidesEldEventDaySynchronisationFactory.create(builder.eldModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesEldEventDayRestClientProvider, provideInterprocessEventBroadcastProvider, providesEldDataAccessProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesEldRuleSetRestClientProvider = EldModuleLib_ProvidesEldRuleSetRestClientFactory.create(builder.eldModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesEldRuleSetSynchronisationProvider = DoubleCheck.provider(EldModuleSync_ProvidesEldRuleSetSynchronisationFactory.create(builder.eldModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesEldRuleSetRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    this.providesEldReportRestClientProvider = EldModuleLib_ProvidesEldReportRestClientFactory.create(builder.eldModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
    this.providesEldReportSynchronisationProvider = DoubleCheck.provider(EldModuleSync_ProvidesEldReportSynchronisationFactory.create(builder.eldModuleSync, providesApplicationProvider, providesDatabaseFactoryProvider, providesEldReportRestClientProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesKeyValueStoreServiceModelProvider));
    // The manager comes after all twelve synchronizers and the device context REST client it
    // receives. Wrapping it in DoubleCheck means none of them is built by this line.
    this.provideSynchronizationManagerProvider = DoubleCheck.provider(DataSyncJavaModuleSync_ProvideSynchronizationManagerFactory.create(builder.dataSyncJavaModuleSync, provideInterprocessEventBroadcastProvider, providesSchedulerProvider, providesAccountDataSynchronisationProvider, providesUserDataSynchronisationProvider, providesTemplateSynchronisationProvider, providesAssignmentSynchronisationProvider, providesVehicleDataSynchronisationProvider, providesDefectItemSynchronizationProvider, providesVehicleGroupSynchronizationProvider, providesDeviceContextRestClientProvider, providesAccountModelProvider, providesDvirInspectionSynchronizationProvider, providesEldEventSynchronisationProvider, providesEldEventDaySynchronisationProvider, providesEldRuleSetSynchronisationProvider, providesEldReportSynchronisationProvider));
    // The context history provider needs only the database factory. It must precede its two
    // consumers below.
    this.providesAssignHistoryModelProvider = ContextModuleLib_ProvidesAssignHistoryModelFactory.create(builder.contextModuleLib, providesDatabaseFactoryProvider);
    this.getAssignmentModelProvider = DoubleCheck.provider(LegacyModules_GetAssignmentModelFactory.create(builder.legacyModules, providesApplicationProvider, providesVehicleModelProvider, providesAssignHistoryModelProvider, providesAccountModelProvider, providesSchedulerProvider));
    // The device context model needs the assignment and context history models, so it follows
    // both.
    this.providesDeviceContextModelProvider = DoubleCheck.provider(JavaContextModuleSync_ProvidesDeviceContextModelFactory.create(builder.javaContextModuleSync, providesApplicationProvider, providesAccountModelProvider, getAssignmentModelProvider, providesAssignHistoryModelProvider));
    // The members injectors are created last because they capture the manager and device context
    // providers.
    this.core360SyncServiceMembersInjector = Core360SyncService_MembersInjector.create(provideSynchronizationManagerProvider, providesDeviceContextModelProvider);
    this.mainSyncServiceMembersInjector = MainSyncService_MembersInjector.create(provideSynchronizationManagerProvider);
  }

  /**
   * Sets the service's injected members from the shared manager and device context model. The
   * service should be injected before it uses them. Two services injected from one component get
   * the same two instances.
   */
  @Override
  public void inject(Core360SyncService service) {
    core360SyncServiceMembersInjector.injectMembers(service);
  }

  /**
   * Gives a MainSyncService the same cached manager that Core360SyncService and
   * synchronizationManager() receive.
   */
  @Override
  public void inject(MainSyncService service) {
    mainSyncServiceMembersInjector.injectMembers(service);
  }

  /**
   * The first call builds the manager and what it depends on. Later calls return the same instance
   * from the DoubleCheck cache.
   */
  @Override
  public SynchronizationManager synchronizationManager() {
    return provideSynchronizationManagerProvider.get();
  }

  /**
   * Returns the cached broadcast, the same instance each synchronizer was given.
   */
  @Override
  public EventBroadcast interprocessEventBroadcast() {
    return provideInterprocessEventBroadcastProvider.get();
  }

  /**
   * Returns the cached device context model. For example, calling this before
   * inject(Core360SyncService) builds the model once, and the injection then reuses it.
   */
  @Override
  public DeviceContextModel deviceContextModel() {
    return providesDeviceContextModelProvider.get();
  }

  /**
   * Collects module instances before build(). Defaults are stored back into these fields, so
   * calling build() twice reuses the same module objects but yields two components with separate
   * caches.
   */
  public static final class Builder {
    /**
     * Required: build() has no default for it and throws IllegalStateException if it was never
     * set.
     */
    private AppModule appModule;

    /**
     * Optional, like every module field except appModule. If it is left null, build() fills it
     * with a new instance from the no-argument constructor.
     */
    private JavaSystemModule javaSystemModule;

    private InterprocessEventModuleLib interprocessEventModuleLib;

    private OrmLiteModuleLib ormLiteModuleLib;

    private DataSyncJavaModuleLib dataSyncJavaModuleLib;

    private MasterDataModuleLib masterDataModuleLib;

    private MasterDataModuleSync masterDataModuleSync;

    private StorageModuleLib storageModuleLib;

    private DvirModuleLib dvirModuleLib;

    private DvirModuleSync dvirModuleSync;

    private JavaContextModuleSync javaContextModuleSync;

    private EldModuleLib eldModuleLib;

    private EldModuleSync eldModuleSync;

    private DataSyncJavaModuleSync dataSyncJavaModuleSync;

    private ContextModuleLib contextModuleLib;

    private LegacyModules legacyModules;

    /**
     * Private, so a builder comes only from DaggerDriveSyncAppComponent.builder().
     */
    private Builder() {
    }

    /**
     * Checks AppModule, defaults each of the other fifteen modules, then passes this builder to
     * the component constructor. That constructor wires the providers without creating any bound
     * object.
     */
    public DriveSyncAppComponent build() {
      // The exception message is AppModule's canonical class name followed by " must be set".
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Each default is a fresh module object stored into the builder. Because a default is used
      // only when the field is null, explicitly passed modules always win.
      if (javaSystemModule == null) {
        this.javaSystemModule = new JavaSystemModule();
      }
      if (interprocessEventModuleLib == null) {
        this.interprocessEventModuleLib = new InterprocessEventModuleLib();
      }
      if (ormLiteModuleLib == null) {
        this.ormLiteModuleLib = new OrmLiteModuleLib();
      }
      if (dataSyncJavaModuleLib == null) {
        this.dataSyncJavaModuleLib = new DataSyncJavaModuleLib();
      }
      if (masterDataModuleLib == null) {
        this.masterDataModuleLib = new MasterDataModuleLib();
      }
      if (masterDataModuleSync == null) {
        this.masterDataModuleSync = new MasterDataModuleSync();
      }
      if (storageModuleLib == null) {
        this.storageModuleLib = new StorageModuleLib();
      }
      if (dvirModuleLib == null) {
        this.dvirModuleLib = new DvirModuleLib();
      }
      if (dvirModuleSync == null) {
        this.dvirModuleSync = new DvirModuleSync();
      }
      if (javaContextModuleSync == null) {
        this.javaContextModuleSync = new JavaContextModuleSync();
      }
      if (eldModuleLib == null) {
        this.eldModuleLib = new EldModuleLib();
      }
      if (eldModuleSync == null) {
        this.eldModuleSync = new EldModuleSync();
      }
      if (dataSyncJavaModuleSync == null) {
        this.dataSyncJavaModuleSync = new DataSyncJavaModuleSync();
      }
      if (contextModuleLib == null) {
        this.contextModuleLib = new ContextModuleLib();
      }
      if (legacyModules == null) {
        this.legacyModules = new LegacyModules();
      }
      // The builder fields are read during construction. Setters called after this point change
      // the builder but not the component already returned.
      return new DaggerDriveSyncAppComponent(this);
    }

    @Deprecated
    public Builder javaModulesSync(JavaModulesSync javaModulesSync) {
      Preconditions.checkNotNull(javaModulesSync);
      return this;
    }

    /**
     * Each setter rejects null with a NullPointerException from checkNotNull, replaces any earlier
     * value, and returns this for chaining. For example,
     * dataSyncJavaModuleLib(a).dataSyncJavaModuleLib(b) leaves b.
     */
    public Builder dataSyncJavaModuleLib(
        DataSyncJavaModuleLib dataSyncJavaModuleLib) {
      this.dataSyncJavaModuleLib = Preconditions.checkNotNull(dataSyncJavaModuleLib);
      return this;
    }

    /**
     * This one module instance backs five client bindings: the four DVIR REST clients and the
     * vehicle group REST client.
     */
    public Builder dvirModuleLib(DvirModuleLib dvirModuleLib) {
      this.dvirModuleLib = Preconditions.checkNotNull(dvirModuleLib);
      return this;
    }

    /**
     * Supplies the vehicle model, the user REST client and the user model.
     */
    public Builder masterDataModuleLib(MasterDataModuleLib masterDataModuleLib) {
      this.masterDataModuleLib = Preconditions.checkNotNull(masterDataModuleLib);
      return this;
    }

    /**
     * Supplies the broadcast, which is cached once per component.
     */
    public Builder interprocessEventModuleLib(
        InterprocessEventModuleLib interprocessEventModuleLib) {
      this.interprocessEventModuleLib = Preconditions.checkNotNull(interprocessEventModuleLib);
      return this;
    }

    /**
     * Supplies the context history model, which is not cached.
     */
    public Builder contextModuleLib(ContextModuleLib contextModuleLib) {
      this.contextModuleLib = Preconditions.checkNotNull(contextModuleLib);
      return this;
    }

    /**
     * Supplies the five DVIR-side synchronizers, including the vehicle group synchronizer.
     */
    public Builder dvirModuleSync(DvirModuleSync dvirModuleSync) {
      this.dvirModuleSync = Preconditions.checkNotNull(dvirModuleSync);
      return this;
    }

    /**
     * Supplies only the SynchronizationManager.
     */
    public Builder dataSyncJavaModuleSync(
        DataSyncJavaModuleSync dataSyncJavaModuleSync) {
      this.dataSyncJavaModuleSync = Preconditions.checkNotNull(dataSyncJavaModuleSync);
      return this;
    }

    /**
     * Supplies the account model, the account and vehicle REST clients, and the account, user and
     * vehicle synchronizers.
     */
    public Builder masterDataModuleSync(MasterDataModuleSync masterDataModuleSync) {
      this.masterDataModuleSync = Preconditions.checkNotNull(masterDataModuleSync);
      return this;
    }

    /**
     * Supplies the device context REST client and the device context model.
     */
    public Builder javaContextModuleSync(JavaContextModuleSync javaContextModuleSync) {
      this.javaContextModuleSync = Preconditions.checkNotNull(javaContextModuleSync);
      return this;
    }

    /**
     * Supplies the scheduler provider that nearly every cached binding shares.
     */
    public Builder javaSystemModule(JavaSystemModule javaSystemModule) {
      this.javaSystemModule = Preconditions.checkNotNull(javaSystemModule);
      return this;
    }

    /**
     * Supplies the assignment model used by the device context model.
     */
    public Builder legacyModules(LegacyModules legacyModules) {
      this.legacyModules = Preconditions.checkNotNull(legacyModules);
      return this;
    }

    /**
     * Supplies the four ELD synchronizers.
     */
    public Builder eldModuleSync(EldModuleSync eldModuleSync) {
      this.eldModuleSync = Preconditions.checkNotNull(eldModuleSync);
      return this;
    }

    /**
     * Supplies the ELD data access and the four ELD REST clients.
     */
    public Builder eldModuleLib(EldModuleLib eldModuleLib) {
      this.eldModuleLib = Preconditions.checkNotNull(eldModuleLib);
      return this;
    }

    @Deprecated
    public Builder androidModulesSync(AndroidModulesSync androidModulesSync) {
      Preconditions.checkNotNull(androidModulesSync);
      return this;
    }

    /**
     * Supplies the key-value store that every synchronizer receives.
     */
    public Builder storageModuleLib(StorageModuleLib storageModuleLib) {
      this.storageModuleLib = Preconditions.checkNotNull(storageModuleLib);
      return this;
    }

    /**
     * Supplies the database factory behind every synchronizer and local model.
     */
    public Builder ormLiteModuleLib(OrmLiteModuleLib ormLiteModuleLib) {
      this.ormLiteModuleLib = Preconditions.checkNotNull(ormLiteModuleLib);
      return this;
    }

    /**
     * The one module build() insists on. It supplies both the Application and SharedPreferences.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}

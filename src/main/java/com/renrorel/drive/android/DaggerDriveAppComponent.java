/*
 * Assembles the application's object graph from module instances. The Builder collects the modules
 * and fills in defaults, and it requires an AppModule. The private constructor then links one
 * Provider per binding in initialize, followed by initialize2. Most providers are wrapped in
 * DoubleCheck, so each of those objects is created on its first get() and reused for the life of
 * this component. The unwrapped ones reach their module method again on every get(). Wiring only
 * links providers; no binding object exists until an accessor or inject method asks for it, and
 * that request pulls its dependencies through the chain.
 */
package com.renrorel.drive.android;

import android.app.Application;
import android.content.SharedPreferences;

import com.renrorel.drive.android.modules.AndroidModules;
import com.renrorel.drive.android.modules.AppModule;
import com.renrorel.drive.android.modules.AppModule_ProvidesApplicationFactory;
import com.renrorel.drive.android.modules.AppModule_ProvidesSharedPreferencesFactory;
import com.renrorel.drive.android.modules.audio.AudioServiceModule;
import com.renrorel.drive.android.modules.audio.AudioServiceModule_ProvidesCardServiceFactory;
import com.renrorel.drive.android.modules.config.policy.PolicyConfigServiceModule;
import com.renrorel.drive.android.modules.config.policy.PolicyConfigServiceModule_ProvidesConfigServiceFactory;
import com.renrorel.drive.android.modules.config.policy.PolicyConfigServiceModule_ProvidesPolicyCompilerFactoryFactory;
import com.renrorel.drive.android.modules.context.ContextModule;
import com.renrorel.drive.android.modules.context.ContextModule_ProvidesContextServiceFactory;
import com.renrorel.drive.android.modules.context.ContextModule_ProvidesSecurityContextSourceFactory;
import com.renrorel.drive.android.modules.context.ContextModule_ProvidesSecurityContextSourceImplFactory;
import com.renrorel.drive.android.modules.context.SecurityContextSourceImpl;
import com.renrorel.drive.android.modules.datasync.CleanupService;
import com.renrorel.drive.android.modules.datasync.CleanupService_MembersInjector;
import com.renrorel.drive.android.modules.datasync.DataSyncModule;
import com.renrorel.drive.android.modules.datasync.DataSyncModule_ProvidesSyncModuleClientFactory;
import com.renrorel.drive.android.modules.datasync.DataSyncModule_ProvidesSyncModuleDriverFactory;
import com.renrorel.drive.android.modules.datasync.DataSyncModule_ProvidesSyncModuleLegacyFactory;
import com.renrorel.drive.android.modules.datasync.QueueSyncService;
import com.renrorel.drive.android.modules.datasync.QueueSyncService_MembersInjector;
import com.renrorel.drive.android.modules.javascript.AssetFileResolver;
import com.renrorel.drive.android.modules.javascript.JavascriptModule;
import com.renrorel.drive.android.modules.javascript.JavascriptModule_ProvidesAssetFileResolverFactory;
import com.renrorel.drive.android.modules.javascript.JavascriptModule_ProvidesHtmlHostFactoryFactory;
import com.renrorel.drive.android.modules.location.LocationModule;
import com.renrorel.drive.android.modules.location.LocationModule_ProvidesLocationModelFactory;
import com.renrorel.drive.android.modules.message.InterprocessEventModuleLib;
import com.renrorel.drive.android.modules.message.InterprocessEventModuleLib_ProvideInterprocessEventBroadcastFactory;
import com.renrorel.drive.android.modules.ormlite.OrmLiteModuleLib;
import com.renrorel.drive.android.modules.ormlite.OrmLiteModuleLib_ProvidesDatabaseFactoryFactory;
import com.renrorel.drive.android.modules.shared.debug.DebugModule;
import com.renrorel.drive.android.modules.shared.debug.DebugModule_ProvidesDebugModelFactory;
import com.renrorel.drive.android.modules.speech.SpeechModule;
import com.renrorel.drive.android.modules.speech.SpeechModule_ProvidesCardServiceFactory;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.android.modules.storage.RemoteStorage;
import com.renrorel.drive.android.modules.storage.StorageModuleLib;
import com.renrorel.drive.android.modules.storage.StorageModuleLib_ProvidesKeyValueStoreServiceModelFactory;
import com.renrorel.drive.android.modules.storage.StorageModuleLib_ProvidesRemoteStorageFactory;
import com.renrorel.drive.android.modules.system.SystemModule;
import com.renrorel.drive.android.modules.system.SystemModule_ProvidesDeviceMonitorDriverFactory;
import com.renrorel.drive.android.modules.system.SystemModule_ProvidesDeviceMonitorFactory;
import com.renrorel.drive.android.modules.system.SystemModule_ProvidesHardwareModelFactory;
import com.renrorel.drive.android.modules.system.SystemModule_ProvidesResourceResolverModelFactory;
import com.renrorel.drive.android.modules.system.SystemModule_ProvidesScreenModelFactory;
import com.renrorel.drive.android.modules.system.SystemModule_ProvidesTimeModelFactory;
import com.renrorel.drive.android.modules.telematics.TelematicsModule;
import com.renrorel.drive.android.modules.telematics.TelematicsModule_ProvidesTelematicModelFactory;
import com.renrorel.drive.android.modules.tracking.TrackingModule_ProvidesTrackingRestClientFactoryFactory;
import com.renrorel.drive.modules.JavaModules;
import com.renrorel.drive.modules.audio.AudioService;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.cards.CardsModule;
import com.renrorel.drive.modules.cards.CardsModule_ProvidesCardModelFactory;
import com.renrorel.drive.modules.cards.CardsModule_ProvidesPopupCardModelFactory;
import com.renrorel.drive.modules.cards.PopupCardModel;
import com.renrorel.drive.modules.cards.mvp.presenters.CardListPresenter;
import com.renrorel.drive.modules.cards.mvp.presenters.CardListPresenter_Factory;
import com.renrorel.drive.modules.cards.mvp.presenters.PopupCardPresenter;
import com.renrorel.drive.modules.cards.mvp.presenters.PopupCardPresenter_Factory;
import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.config.policy.PolicyCompilerFactory;
import com.renrorel.drive.modules.context.ContextModuleLib;
import com.renrorel.drive.modules.context.ContextModuleLib_ProvidesAssignHistoryModelFactory;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.context.JavaContextModule;
import com.renrorel.drive.modules.context.JavaContextModule_ProvidesInspectionModelLegacyFactory;
import com.renrorel.drive.modules.context.JavaContextModule_ProvidesSignoutModelFactory;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360CertTokenProvider;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib_ProvideCore360CertTokenProviderFactory;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib_ProvideCore360ServiceDirectoryFactory;
import com.renrorel.drive.modules.datasync.DataSyncJavaModuleLib_ProvideCore360TokenProviderFactory;
import com.renrorel.drive.modules.datasync.RestClientFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.SyncModuleDriver;
import com.renrorel.drive.modules.diagnostics.DiagnosticModule;
import com.renrorel.drive.modules.diagnostics.DiagnosticModule_ProvidesLogDiagnosticsModelFactory;
import com.renrorel.drive.modules.diagnostics.LogDiagnosticsModel;
import com.renrorel.drive.modules.dvir.DvirModule;
import com.renrorel.drive.modules.dvir.DvirModuleLib;
import com.renrorel.drive.modules.dvir.DvirModuleLib_ProvidesDvirDefectItemRestClientFactory;
import com.renrorel.drive.modules.dvir.DvirModuleLib_ProvidesDvirInspectionRestClientFactory;
import com.renrorel.drive.modules.dvir.DvirModuleLib_ProvidesDvirTemplatesRestClientFactory;
import com.renrorel.drive.modules.dvir.InspectionModule;
import com.renrorel.drive.modules.dvir.InspectionModule_ProvidesDvirDataAccessModelFactory;
import com.renrorel.drive.modules.dvir.InspectionModule_ProvidesInspectionModelFactory;
import com.renrorel.drive.modules.dvir.InspectionModule_ProvidesInspectionModelLegacyFactory;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.sync.DefectItemRestClient;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionRestClient;
import com.renrorel.drive.modules.dvir.sync.TemplateRestClient;
import com.renrorel.drive.modules.eld.EldModule;
import com.renrorel.drive.modules.eld.EldModuleLib;
import com.renrorel.drive.modules.eld.EldModuleLib_ProvidesEldDataAccessFactory;
import com.renrorel.drive.modules.eld.EldModuleLib_ProvidesEldEventRestClientFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvideDriverSummaryDataModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesDataFileResolverFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldAirplaneMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldBuilderModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldCertificationModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldContextDAtaAccessFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldDataAccessLegacyFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldDataChangeModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldDataRecordingMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldDataTransferDiagMonitorFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldDataTransferMalfuncMonitorFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldDataTransfertModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldDebugModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldDriverEditModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldEngineSyncDataDiagnosticMonitorFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldEngineSyncMalfuncMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldLocationMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldLogContextModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldMissingDataDiagMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldModelDriverFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldModelLegacyFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldPowerDataDiagMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldPowerMalfunctionPowerModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldProposalModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldRuleHosEventMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldRuleModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldRuleMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldRuleViolationMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldStatusHelperFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldTelematicModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldTimeMonitorModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldUnidentifiedDataDiagModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesEldUnidentifiedModelFactory;
import com.renrorel.drive.modules.eld.EldModule_ProvidesShipmentModelFactory;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldCertificationModel;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.EldDriverEditModel;
import com.renrorel.drive.modules.eld.models.EldDriverModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.EldProposalModel;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.eld.models.EldUnidentifiedEventModel;
import com.renrorel.drive.modules.eld.models.ShipmentModel;
import com.renrorel.drive.modules.eld.models.debug.EldDebugModel;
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
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleHosEventMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleViolationMonitorModel;
import com.renrorel.drive.modules.eld.models.rules.DataFileResolver;
import com.renrorel.drive.modules.eld.models.rules.EldRuleModel;
import com.renrorel.drive.modules.eld.mvp.DriverSummaryDataModel;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.renrorel.drive.modules.javascript.HtmlHostFactory;
import com.renrorel.drive.modules.legacy.LegacyModules;
import com.renrorel.drive.modules.legacy.LegacyModules_GetAssignmentModelFactory;
import com.renrorel.drive.modules.legacy.LegacyModules_GetLegacyIdMapperFactory;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.masterdata.MasterDataModule;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib_ProvidesUserDataModelFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModuleLib_ProvidesVehicleModelFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModule_ProvidesAccountDataRestClientFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModule_ProvidesAccountModelClientFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModule_ProvidesAccountModelFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModule_ProvidesDriverModelClientFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModule_ProvidesDriverModelFactory;
import com.renrorel.drive.modules.masterdata.MasterDataModule_ProvidesVehicleDataRestClientFactory;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.renrorel.drive.modules.messaging.MessagingModule;
import com.renrorel.drive.modules.messaging.MessagingModule_ProvidesMessagingModelFactory;
import com.renrorel.drive.modules.push.PushModule;
import com.renrorel.drive.modules.push.PushModule_ProvidesPushDriverFactory;
import com.renrorel.drive.modules.push.PushModule_ProvidesPushObservableFactory;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.report.ReportModule;
import com.renrorel.drive.modules.report.ReportModule_ProvidesReportDataAccessFactory;
import com.renrorel.drive.modules.report.model.ReportDataAccess;
import com.renrorel.drive.modules.safety.LockDownModule;
import com.renrorel.drive.modules.safety.LockDownModule_ProvidesLockDownModelFactory;
import com.renrorel.drive.modules.safety.models.LockDownModel;
import com.renrorel.drive.modules.shared.models.DebugModel;
import com.renrorel.drive.modules.speech.SpeechService;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.DeviceMonitorDriver;
import com.renrorel.drive.modules.system.HardwareModel;
import com.renrorel.drive.modules.system.JavaSystemModule;
import com.renrorel.drive.modules.system.JavaSystemModule_ProvidesSchedulerProviderFactory;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.system.SignoutModel;
import com.renrorel.drive.modules.system.TimeModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.renrorel.drive.modules.tracking.TrackingModule;
import com.renrorel.drive.modules.tracking.TrackingModule_ProvidesTrackingModelFactory;
import com.renrorel.drive.modules.tracking.TrackingModule_ProvidesTrackingQueueFactory;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.renrorel.drive.modules.tracking.data.TrackingQueue;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.norlebex.drive.lib.datasync.mapping.LegacyIdMapper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.AccountModelClient;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.dvir.InspectionModelLegacy;
import com.norlebex.drive.modules.eld.EldDataAccessLegacy;
import com.norlebex.drive.modules.eld.EldModelLegacy;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.messaging.MessagingModel;
import com.norlebex.drive.modules.security.SignoutModelLegacy;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.DriverModelClient;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.notification.PushDriver;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements DriveAppComponent with one provider field per binding, and each accessor is a single
 * get() on the matching field. Adding a binding takes three steps: a field, an assignment in
 * initialize or initialize2 placed after every provider it takes, and an accessor if callers need
 * it.
 */
public final class DaggerDriveAppComponent implements DriveAppComponent {
    /**
     * Cached AssignmentModel from LegacyModules, built from the application, vehicle model,
     * history model, account model and scheduler. Driver, messaging, location and many ELD
     * bindings take this provider, and assignmentModel() returns the same instance.
     */
    private Provider<AssignmentModel> getAssignmentModelProvider;

    /**
     * Cached LegacyIdMapper from LegacyModules that needs the application and account model.
     * legacyIdMapper() is the only reader of this field.
     */
    private Provider<LegacyIdMapper> getLegacyIdMapperProvider;

    /**
     * Application from AppModule, not wrapped in DoubleCheck, so each get() goes back to the
     * module method. Almost every chain here depends on it, and build() throws if no AppModule was
     * supplied.
     */
    private Provider<Application> providesApplicationProvider;

    /**
     * SharedPreferences from AppModule, also unwrapped. The key-value store binding is the only
     * one that takes it.
     */
    private Provider<SharedPreferences> providesSharedPreferencesProvider;

    /**
     * Cached HardwareModel from SystemModule, built from the application. No other binding takes
     * it; it is reached only through hardwareModel().
     */
    private Provider<HardwareModel> providesHardwareModelProvider;

    /**
     * Cached SchedulerProvider from JavaSystemModule, which needs no other binding. It is assigned
     * fourth because the database factory, event broadcast and most later models take it as an
     * input.
     */
    private Provider<SchedulerProvider> providesSchedulerProvider;

    /**
     * Cached DatabaseFactory from OrmLiteModuleLib, built from the application and scheduler. The
     * single instance is shared by the account, vehicle, ELD, DVIR, tracking and report bindings
     * and by the service injectors, and databaseFactory() returns it too.
     */
    private Provider<DatabaseFactory> providesDatabaseFactoryProvider;

    /**
     * Cached VehicleModel from MasterDataModuleLib; the database factory is its only input.
     */
    private Provider<VehicleModel> providesVehicleModelProvider;

    /**
     * Cached EventBroadcast from InterprocessEventModuleLib, built from the application and
     * scheduler. The sync client, sync driver, telematics, inspection and ELD models and the queue
     * sync service injector all receive this same instance.
     */
    private Provider<EventBroadcast> provideInterprocessEventBroadcastProvider;

    /**
     * Cached PushObservable from PushModule with no dependencies. It feeds the sync client, the
     * sync driver, the push driver, the missing-data monitor and the rule monitor.
     */
    private Provider<PushObservable> providesPushObservableProvider;

    /**
     * Cached SyncModuleClient from DataSyncModule, built from the application, event broadcast,
     * push observable and scheduler. The legacy client, sync driver, report access and many ELD
     * models take it.
     */
    private Provider<SyncModuleClient> providesSyncModuleClientProvider;

    /**
     * Cached legacy sync client from DataSyncModule. Its only input is the SyncModuleClient
     * provider, so it must be assigned after that provider.
     */
    private Provider<SyncModuleClientLegacy> providesSyncModuleLegacyProvider;

    /**
     * Cached Core360CertTokenProvider from DataSyncJavaModuleLib; its one consumer is the token
     * provider below.
     */
    private Provider<Core360CertTokenProvider> provideCore360CertTokenProvider;

    /**
     * Cached token provider built from the cert token provider. Together with the service
     * directory, it is passed to the account model and to each Core360 REST client binding.
     */
    private Provider<Core360TokenProvider> provideCore360TokenProvider;

    /**
     * Cached service directory built from the token provider, so the three Core360 bindings must
     * be assigned in cert, token, directory order.
     */
    private Provider<Core360ServiceDirectory> provideCore360ServiceDirectoryProvider;

    /**
     * Cached AccountModel from MasterDataModule. It takes the application, database, legacy sync
     * client, service directory, token provider, scheduler and vehicle model. Many later bindings
     * take it, including the Core360 REST clients.
     */
    private Provider<AccountModel> providesAccountModelProvider;

    /**
     * Cached client-side account model built only from the application, database and scheduler. No
     * binding depends on it; accountModelClient() is its only reader.
     */
    private Provider<AccountModelClient> providesAccountModelClientProvider;

    /**
     * ContextHistoryModel from ContextModuleLib, built on the database factory and not wrapped in
     * DoubleCheck, so each get() calls the module method again. The assignment and driver models,
     * the cleanup injector, historyModel() and contextHistoryModel() all draw from it.
     */
    private Provider<ContextHistoryModel> providesAssignHistoryModelProvider;

    /**
     * Cached PushDriver from PushModule, built on the shared PushObservable. pushDriver() is its
     * only reader.
     */
    private Provider<PushDriver> providesPushDriverProvider;

    /**
     * Cached UserModel from MasterDataModuleLib, built from the application, account model and
     * database. It is exposed as userModel().
     */
    private Provider<UserModel> providesUserDataModelProvider;

    /**
     * Cached PopupCardModel from CardsModule with no dependencies. The card model and the popup
     * presenter share it, and popupCardModel() and cardPopupService() return this same instance.
     */
    private Provider<PopupCardModel> providesPopupCardModelProvider;

    /**
     * Despite sharing a prefix with the next field, this field holds the AudioService from
     * AudioServiceModule, built from the application. The card model and audioService() read it.
     */
    private Provider<AudioService> providesCardServiceProvider;

    /**
     * Holds the SpeechService from SpeechModule, built from the application. Only the card model
     * takes it, and no accessor returns it directly.
     */
    private Provider<SpeechService> providesCardServiceProvider2;

    /**
     * Cached CardModel from CardsModule, composed from the popup card model, audio service and
     * speech service. Many monitors and models receive this same instance, and cardModel() returns
     * it.
     */
    private Provider<CardModel> providesCardModelProvider;

    /**
     * Cached DriverModel from MasterDataModule, drawing on the account, user, history, card and
     * assignment models plus the scheduler. It must be assigned after all of those, and many ELD
     * bindings take it.
     */
    private Provider<DriverModel> providesDriverModelProvider;

    /**
     * Cached MessagingModel built from the application and the card, account and assignment
     * models. It is read by messagingModel() and injected into MainService.
     */
    private Provider<MessagingModel> providesMessagingModelProvider;

    /**
     * Cached client-side driver model with the same inputs as the driver model except the card
     * model. driverModelClient() is its only reader.
     */
    private Provider<DriverModelClient> providesDriverModelClientProvider;

    /**
     * Cached concrete security context source from ContextModule, built from the application, the
     * account, assignment and driver models, and the scheduler. Only the interface-typed provider
     * below consumes it.
     */
    private Provider<SecurityContextSourceImpl> providesSecurityContextSourceImplProvider;

    /**
     * Cached interface-typed binding whose only input is the concrete source above. The context
     * service, config service and sync driver take this one, so all of them share the single
     * concrete instance.
     */
    private Provider<SecurityContextSource> providesSecurityContextSourceProvider;

    /**
     * Cached ContextService built from the security context source and the account model. The
     * inspection, tracking, sync driver and lock-down bindings take it.
     */
    private Provider<ContextService> providesContextServiceProvider;

    /**
     * Cached KeyValueStoreModel from StorageModuleLib, built from SharedPreferences and the
     * application. keyValueStore() returns it, and several ELD bindings read it.
     */
    private Provider<KeyValueStoreModel> providesKeyValueStoreServiceModelProvider;

    /**
     * Cached TelematicModel from TelematicsModule, built from the application, event broadcast and
     * scheduler. EldTelematicModel is a separate binding that takes this one as an input.
     */
    private Provider<TelematicModel> providesTelematicModelProvider;

    /**
     * Cached ResourceResolverModel from SystemModule, built from the application and handed to
     * many ELD monitors and models.
     */
    private Provider<ResourceResolverModel> providesResourceResolverModelProvider;

    /**
     * Cached DeviceMonitor from SystemModule, built from the application. The device monitor
     * driver wraps this same instance. The ELD time, airplane and position monitors, tracking and
     * lock-down also read it.
     */
    private Provider<DeviceMonitor> providesDeviceMonitorProvider;

    /**
     * Cached LocationModel from LocationModule, taking the application, account, assignment and
     * database. The time model depends on it, so it is assigned just before that binding.
     */
    private Provider<LocationModel> providesLocationModelProvider;

    /**
     * Cached TimeModel from SystemModule whose only input is the location model. The ELD time and
     * position monitors take it, and no accessor exposes it.
     */
    private Provider<TimeModel> providesTimeModelProvider;

    /**
     * Cached EldDataAccess from EldModuleLib, built from the user, account, database, key-value
     * store and scheduler. Most ELD bindings after it take this instance, as does the legacy
     * data-access wrapper.
     */
    private Provider<EldDataAccess> providesEldDataAccessProvider;

    /**
     * Cached time malfunction monitor with ten inputs, including the time model and ELD data
     * access. It is one of the sixteen inputs of EldMonitorModel.
     */
    private Provider<EldTimeMalfuncMonitorModel> providesEldTimeMonitorModelProvider;

    /**
     * Cached airplane malfunction monitor, built from the application, device monitor, card model,
     * database, account, ELD data access and scheduler. EldMonitorModel takes it, and
     * eldAirplaneMonitor() returns it.
     */
    private Provider<EldAirMalfuncMonitorModel> providesEldAirplaneMonitorModelProvider;

    /**
     * Cached position malfunction monitor with eleven inputs, among them the time, location,
     * key-value store and vehicle models. Besides EldMonitorModel, the event builder and the ELD
     * debug model take it.
     */
    private Provider<EldPosMalfuncMonitorModel> providesEldLocationMonitorModelProvider;

    /**
     * Cached data-recording malfunction monitor, built from the application, database, account,
     * ELD data access and scheduler. It is used by EldMonitorModel and the ELD debug model.
     */
    private Provider<EldDataRecordingMalfunctionMonitorModel> providesEldDataRecordingMonitorModelProvider;

    /**
     * Cached EldDataChangeModel, built from the sync client, scheduler, driver model, ELD data
     * access and assignment model. Many later ELD bindings take it, so it comes before ELD context
     * data access.
     */
    private Provider<EldDataChangeModel> providesEldDataChangeModelProvider;

    /**
     * Cached ELD context data access. It takes the driver, user, account, ELD data, key-value
     * store, database and scheduler providers and the data change model.
     */
    private Provider<EldContextDataAccess> providesEldContextDAtaAccessProvider;

    /**
     * Cached ScreenModel from SystemModule. It draws on ELD data access and ELD context data
     * access as well as the application and scheduler.
     */
    private Provider<ScreenModel> providesScreenModelProvider;

    /**
     * Cached missing-data diagnostic monitor. Besides the usual database, sync, driver, user,
     * account and ELD data inputs, it takes the push observable and screen model.
     */
    private Provider<EldMissingDataDiagMonitorModel> providesEldMissingDataDiagMonitorModelProvider;

    /**
     * Cached unidentified-data diagnostic model. It is part of EldMonitorModel and is also
     * returned by eldUnidentifiedDataDiagModel().
     */
    private Provider<EldUnidentifiedDataDiagModel> providesEldUnidentifiedDataDiagModelProvider;

    /**
     * Cached power data diagnostic monitor. It takes the same nine providers, in the same order,
     * as the power malfunction binding below.
     */
    private Provider<EldPowerDataDiagMonitorModel> providesEldPowerDataDiagMonitorModelProvider;

    /**
     * Cached power malfunction model built from the same nine providers as the diagnostic above.
     * Both feed EldMonitorModel.
     */
    private Provider<EldPowerMalfunctionModel> providesEldPowerMalfunctionPowerModelProvider;

    /**
     * EldEventRestClient from EldModuleLib, built from the service directory, token provider and
     * account model. It is unscoped, so each get() calls the module method, and the data transfer
     * model is its one consumer.
     */
    private Provider<EldEventRestClient> providesEldEventRestClientProvider;

    /**
     * Cached data transfer model taking the key-value store, ELD data access, scheduler and the
     * event REST client provider. Both transfer monitors, the event builder, the ELD model and
     * dataTransfertModel() share it.
     */
    private Provider<EldDataTransferModel> providesEldDataTransfertModelProvider;

    /**
     * Cached data-transfer malfunction monitor built with the data transfer model. Its inputs
     * match those of the data-transfer diagnostic monitor below.
     */
    private Provider<EldDataTransferMalfuncMonitorImpl> providesEldDataTransferMalfuncMonitorProvider;

    /**
     * Cached engine-sync malfunction monitor. It and the engine-sync diagnostic monitor below take
     * the same seven providers in the same order.
     */
    private Provider<EldEngineSyncMalfuncMonitorModel> providesEldEngineSyncMalfuncMonitorModelProvider;

    /**
     * Cached engine-sync data diagnostic monitor, one of EldMonitorModel's inputs.
     */
    private Provider<EldEngineSyncDataDiagnosticMonitor> providesEldEngineSyncDataDiagnosticMonitorProvider;

    /**
     * Cached data-transfer diagnostic monitor, reached only through EldMonitorModel.
     */
    private Provider<EldDataTransferDiagMonitorImpl> providesEldDataTransferDiagMonitorProvider;

    /**
     * Cached HtmlHostFactory from JavascriptModule, built from the application. Only the ELD rule
     * model takes it.
     */
    private Provider<HtmlHostFactory> providesHtmlHostFactoryProvider;

    /**
     * Cached asset file resolver from JavascriptModule, built from the application. It too is
     * taken only by the ELD rule model.
     */
    private Provider<AssetFileResolver> providesAssetFileResolverProvider;

    /**
     * Cached data file resolver from EldModule, built from ELD data access, the user model and the
     * data change model. The rule model is its sole consumer.
     */
    private Provider<DataFileResolver> providesDataFileResolverProvider;

    /**
     * Cached EldRuleModel combining the HTML host factory, both file resolvers, ELD data access
     * and the scheduler. The rule monitor is the only binding that takes it.
     */
    private Provider<EldRuleModel> providesEldRuleModelProvider;

    /**
     * Cached rule monitor with twelve inputs, the last two being the rule model and the data
     * change model. EldMonitorModel, the violation and Hos event monitors, the ELD model and
     * eldRuleMonitorModel() share it.
     */
    private Provider<EldRuleMonitorModel> providesEldRuleMonitorModelProvider;

    /**
     * Cached aggregate of the time, airplane, position, recording, missing-data, unidentified,
     * power, transfer, engine-sync and rule monitors, plus the resource resolver, driver model and
     * scheduler. It must be assigned after all sixteen of its inputs.
     */
    private Provider<EldMonitorModel> providesEldMonitorModelProvider;

    /**
     * Cached log context model built from the driver, account and assignment models. The builder,
     * telematic, unidentified, proposal, driver-summary and ELD models take it.
     */
    private Provider<DriverLogContextModel> providesEldLogContextModelProvider;

    /**
     * Cached event builder with eighteen inputs, including the position monitor and
     * EldMonitorModel, so it is wired after both. Many ELD models downstream take it.
     */
    private Provider<EldEventBuilderModel> providesEldBuilderModelProvider;

    /**
     * Cached status helper built from ELD data access, the driver, account and assignment models,
     * and the scheduler. The ELD telematic and unidentified event models take it.
     */
    private Provider<EldStatusHelper> providesEldStatusHelperProvider;

    /**
     * Cached ELD telematic model. Its eighteen inputs include the event builder, the status helper
     * and the plain TelematicModel.
     */
    private Provider<EldTelematicModel> providesEldTelematicModelProvider;

    /**
     * Cached EldDriverModel built from ELD data access, the driver model and the event builder.
     * Only the ELD model takes it.
     */
    private Provider<EldDriverModel> providesEldModelDriverProvider;

    /**
     * Cached unidentified event model. Its inputs are the ELD telematic model's list without the
     * data change, account and location providers, plus ELD context data access.
     */
    private Provider<EldUnidentifiedEventModel> providesEldUnidentifiedModelProvider;

    /**
     * Cached proposal model built from the application, driver, user, resource resolver, ELD data,
     * card, sync, context data, scheduler, data change and log context providers.
     */
    private Provider<EldProposalModel> providesEldProposalModelProvider;

    /**
     * Cached shipment model with ten inputs, among them the event builder and ELD context data
     * access.
     */
    private Provider<ShipmentModel> providesShipmentModelProvider;

    /**
     * Cached certification model with fourteen inputs, ending with the event builder, card model
     * and data change model.
     */
    private Provider<EldCertificationModel> providesEldCertificationModelProvider;

    /**
     * Cached rule violation monitor built on the rule monitor and event builder. It and the Hos
     * event monitor below take identical inputs in identical order.
     */
    private Provider<EldRuleViolationMonitorModel> providesEldRuleViolationMonitorModelProvider;

    /**
     * Cached Hos event rule monitor; only the ELD model takes it.
     */
    private Provider<EldRuleHosEventMonitorModel> providesEldRuleHosEventMonitorModelProvider;

    /**
     * Cached EldModel, the widest binding here with twenty-nine inputs, so it is assigned after
     * every ELD model it consumes. The inspection model, the legacy ELD wrapper and MainService
     * take it.
     */
    private Provider<EldModel> providesEldModelProvider;

    /**
     * DvirDataAccessModel from InspectionModule, built on the database, scheduler, vehicle,
     * account and user providers. It is unscoped, so the inspection model and
     * dvirDataAccessModel() each trigger a separate module call.
     */
    private Provider<DvirDataAccessModel> providesDvirDataAccessModelProvider;

    /**
     * Cached InspectionModel with fifteen inputs, including the ELD model and DVIR data access.
     * MainService and inspectionModel() receive it.
     */
    private Provider<InspectionModel> providesInspectionModelProvider;

    /**
     * Unscoped legacy view produced from the cached InspectionModel. Every get() runs the module
     * method again, but always over the same underlying inspection model.
     */
    private Provider<InspectionModelLegacy> providesInspectionModelLegacyProvider;

    /**
     * Cached SignoutModel from JavaContextModule, built from the application only.
     */
    private Provider<SignoutModel> providesSignoutModelProvider;

    /**
     * Despite its name, this field holds SignoutModelLegacy, produced unscoped from the cached
     * SignoutModel. signoutModelLegacy() reads it.
     */
    private Provider<SignoutModelLegacy> providesInspectionModelLegacyProvider2;

    /**
     * Cached legacy wrapper built from the cached EldModel.
     */
    private Provider<EldModelLegacy> providesEldModelLegacyProvider;

    /**
     * Cached legacy wrapper built from the cached EldDataAccess.
     */
    private Provider<EldDataAccessLegacy> providesEldDataAccessLegacyProvider;

    /**
     * Cached policy compiler factory with no dependencies; the config service is its only
     * consumer.
     */
    private Provider<PolicyCompilerFactory> providesPolicyCompilerFactoryProvider;

    /**
     * Cached ConfigService from PolicyConfigServiceModule, taking the application, compiler
     * factory, security context source and account model. Tracking, lock-down and the popup
     * presenter use it.
     */
    private Provider<ConfigService> providesConfigServiceProvider;

    /**
     * Cached TrackingModel from the TrackingModule in the non-Android package, built from the
     * config, context, location, device monitor and account providers. The tracking queue and
     * MainService take it.
     */
    private Provider<TrackingModel> providesTrackingModelProvider;

    /**
     * Cached factory for TrackingLog REST clients. It is the only binding that draws on the
     * Android TrackingModule held in trackingModule2.
     */
    private Provider<RestClientFactory<TrackingLog>> providesTrackingRestClientFactoryProvider;

    /**
     * Cached TrackingQueue joining the tracking model, database, legacy sync client, REST client
     * factory and account model. The MainService and CleanupService injectors share it.
     */
    private Provider<TrackingQueue> providesTrackingQueueProvider;

    /**
     * Cached sync driver built over the sync client plus the context service, security context
     * source, event broadcast, push observable and scheduler. Only MainService receives it.
     */
    private Provider<SyncModuleDriver> providesSyncModuleDriverProvider;

    /**
     * Cached LockDownModel taking ten providers, from the config service through the device
     * monitor. MainService and lockDownModel() share it.
     */
    private Provider<LockDownModel> providesLockDownModelProvider;

    /**
     * Cached ELD debug model built from the position, recording and missing-data monitors and
     * other ELD inputs. Only DebugModel takes it.
     */
    private Provider<EldDebugModel> providesEldDebugModelProvider;

    /**
     * Cached DebugModel from DebugModule wrapping the ELD debug model; MainService is its only
     * consumer.
     */
    private Provider<DebugModel> providesDebugModelProvider;

    /**
     * Cached driver built on the same cached DeviceMonitor, handed to MainService and
     * deviceMonitorDriver().
     */
    private Provider<DeviceMonitorDriver> providesDeviceMonitorDriverProvider;

    /**
     * Unscoped account REST client built from the service directory, token provider and account
     * model. The MainService injector and accountRestClient() each reach the module method
     * separately.
     */
    private Provider<AccountRestClient> providesAccountDataRestClientProvider;

    /**
     * Fills the injectable members of a MainService from fifteen providers. The service is not
     * constructed by this component, so those members stay unset until inject(MainService) runs.
     */
    private MembersInjector<MainService> mainServiceMembersInjector;

    /**
     * Fills a QueueSyncService with the database factory and the event broadcast.
     */
    private MembersInjector<QueueSyncService> queueSyncServiceMembersInjector;

    /**
     * Fills a CleanupService with the tracking queue, the account model and the history model.
     */
    private MembersInjector<CleanupService> cleanupServiceMembersInjector;

    /**
     * Unscoped constructor-based factory, so each cardListPresenter() call builds a new presenter
     * around the shared CardModel. Its members injector is a no-op.
     */
    private Provider<CardListPresenter> cardListPresenterProvider;

    /**
     * Unscoped factory building a new PopupCardPresenter per call from the popup card model,
     * config service, scheduler and screen model.
     */
    private Provider<PopupCardPresenter> popupCardPresenterProvider;

    /**
     * Unscoped DVIR template REST client from DvirModuleLib. It and the two DVIR clients below
     * take the same service directory, token provider and account model.
     */
    private Provider<TemplateRestClient> providesDvirTemplatesRestClientProvider;

    /**
     * Unscoped DVIR defect item REST client, read only through dvirDefectItemRestClient().
     */
    private Provider<DefectItemRestClient> providesDvirDefectItemRestClientProvider;

    /**
     * Unscoped DVIR inspection REST client, read only through dvirInspectionRestClient().
     */
    private Provider<DvirInspectionRestClient> providesDvirInspectionRestClientProvider;

    /**
     * Cached driver summary model built from the driver, ELD data, user, log context, sync client,
     * data change and scheduler providers. It is exposed as summaryDataModel().
     */
    private Provider<DriverSummaryDataModel> provideDriverSummaryDataModelProvider;

    /**
     * Cached driver edit model built from the application, driver, account, assignment, user, ELD
     * data, sync client, scheduler and database providers.
     */
    private Provider<EldDriverEditModel> providesEldDriverEditModelProvider;

    /**
     * Cached RemoteStorage from StorageModuleLib, built from the scheduler. Only the log
     * diagnostics model takes it.
     */
    private Provider<RemoteStorage> providesRemoteStorageProvider;

    /**
     * Cached log diagnostics model wired in initialize2, after RemoteStorage. It also relies on
     * several providers set in initialize.
     */
    private Provider<LogDiagnosticsModel> providesLogDiagnosticsModelProvider;

    /**
     * Unscoped vehicle REST client with the same three inputs as the account REST client.
     */
    private Provider<VehicleRestClient> providesVehicleDataRestClientProvider;

    /**
     * Cached report data access built from the database factory and the sync client.
     */
    private Provider<ReportDataAccess> providesReportDataAccessProvider;

    /**
     * Private, so instances come only from Builder.build(), which has already filled every module
     * field.
     */
    private DaggerDriveAppComponent(Builder builder) {
        // initialize must run first, because initialize2 reads the scheduler, account, driver and
        // other providers that only initialize assigns. Swapping the calls would pass still-unset
        // fields to the later factories.
        initialize(builder);
        initialize2(builder);
    }

    /**
     * Entry point: chain module setters, then call build(). Only appModule(...) is required.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Assigns providers in dependency order. Each factory receives the field values at the moment
     * of the call, so a provider must be assigned before any line that passes it. No binding
     * object is created here; construction waits for the first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // The AppModule bindings are left unwrapped, so get() reaches the module on every call.
        this.providesApplicationProvider = AppModule_ProvidesApplicationFactory.create(builder.appModule);
        this.providesSharedPreferencesProvider = AppModule_ProvidesSharedPreferencesFactory.create(builder.appModule);
        // DoubleCheck makes get() build the object once and return the cached one afterwards, even
        // when several threads request it for the first time together.
        this.providesHardwareModelProvider = DoubleCheck.provider(SystemModule_ProvidesHardwareModelFactory.create(builder.systemModule, providesApplicationProvider));
        this.providesSchedulerProvider = DoubleCheck.provider(JavaSystemModule_ProvidesSchedulerProviderFactory.create(builder.javaSystemModule));
        // Example of the order rule: this assignment needs the application and scheduler providers
        // set above, and the vehicle model on the next assignment needs this one.
        this.providesDatabaseFactoryProvider =
                DoubleCheck.provider(
                        OrmLiteModuleLib_ProvidesDatabaseFactoryFactory.create(
                                builder.ormLiteModuleLib,
                                providesApplicationProvider,
                                providesSchedulerProvider));
        this.providesVehicleModelProvider =
                DoubleCheck.provider(MasterDataModuleLib_ProvidesVehicleModelFactory.create(builder.masterDataModuleLib,
                                providesDatabaseFactoryProvider));
        this.provideInterprocessEventBroadcastProvider =
                DoubleCheck.provider(
                        InterprocessEventModuleLib_ProvideInterprocessEventBroadcastFactory.create(
                                builder.interprocessEventModuleLib, providesApplicationProvider, providesSchedulerProvider));
        this.providesPushObservableProvider = DoubleCheck.provider(PushModule_ProvidesPushObservableFactory.create(builder.pushModule));
        this.providesSyncModuleClientProvider = DoubleCheck.provider(DataSyncModule_ProvidesSyncModuleClientFactory.create(builder.dataSyncModule, providesApplicationProvider, provideInterprocessEventBroadcastProvider, providesPushObservableProvider, providesSchedulerProvider));
        // Wraps the client assigned just above, so both share one SyncModuleClient.
        this.providesSyncModuleLegacyProvider = DoubleCheck.provider(DataSyncModule_ProvidesSyncModuleLegacyFactory.create(builder.dataSyncModule, providesSyncModuleClientProvider));
        this.provideCore360CertTokenProvider = DoubleCheck.provider(DataSyncJavaModuleLib_ProvideCore360CertTokenProviderFactory.create(builder.dataSyncJavaModuleLib));
        this.provideCore360TokenProvider = DoubleCheck.provider(DataSyncJavaModuleLib_ProvideCore360TokenProviderFactory.create(builder.dataSyncJavaModuleLib, provideCore360CertTokenProvider));
        this.provideCore360ServiceDirectoryProvider = DoubleCheck.provider(DataSyncJavaModuleLib_ProvideCore360ServiceDirectoryFactory.create(builder.dataSyncJavaModuleLib, provideCore360TokenProvider));
        this.providesAccountModelProvider = DoubleCheck.provider(MasterDataModule_ProvidesAccountModelFactory.create(builder.masterDataModule, providesApplicationProvider, providesDatabaseFactoryProvider, providesSyncModuleLegacyProvider, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesSchedulerProvider, providesVehicleModelProvider));
        this.providesAccountModelClientProvider = DoubleCheck.provider(MasterDataModule_ProvidesAccountModelClientFactory.create(builder.masterDataModule, providesApplicationProvider, providesDatabaseFactoryProvider, providesSchedulerProvider));
        // No DoubleCheck here, unlike its neighbours, so the assignment model, the driver models
        // and the cleanup injector may each receive a separate history model from the module.
        this.providesAssignHistoryModelProvider = ContextModuleLib_ProvidesAssignHistoryModelFactory.create(builder.contextModuleLib, providesDatabaseFactoryProvider);
        this.getAssignmentModelProvider = DoubleCheck.provider(LegacyModules_GetAssignmentModelFactory.create(builder.legacyModules, providesApplicationProvider, providesVehicleModelProvider, providesAssignHistoryModelProvider, providesAccountModelProvider, providesSchedulerProvider));
        this.providesPushDriverProvider = DoubleCheck.provider(PushModule_ProvidesPushDriverFactory.create(builder.pushModule, providesPushObservableProvider));
        this.providesUserDataModelProvider = DoubleCheck.provider(MasterDataModuleLib_ProvidesUserDataModelFactory.create(builder.masterDataModuleLib, providesApplicationProvider, providesAccountModelProvider, providesDatabaseFactoryProvider));
        this.providesPopupCardModelProvider = DoubleCheck.provider(CardsModule_ProvidesPopupCardModelFactory.create(builder.cardsModule));
        this.providesCardServiceProvider = DoubleCheck.provider(AudioServiceModule_ProvidesCardServiceFactory.create(builder.audioServiceModule, providesApplicationProvider));
        this.providesCardServiceProvider2 = DoubleCheck.provider(SpeechModule_ProvidesCardServiceFactory.create(builder.speechModule, providesApplicationProvider));
        // The card model must follow the popup, audio and speech providers it combines.
        this.providesCardModelProvider = DoubleCheck.provider(CardsModule_ProvidesCardModelFactory.create(builder.cardsModule, providesPopupCardModelProvider, providesCardServiceProvider, providesCardServiceProvider2));
        this.providesDriverModelProvider = DoubleCheck.provider(MasterDataModule_ProvidesDriverModelFactory.create(builder.masterDataModule, providesApplicationProvider, providesAccountModelProvider, providesUserDataModelProvider, providesAssignHistoryModelProvider, providesCardModelProvider, getAssignmentModelProvider, providesSchedulerProvider));
        this.providesMessagingModelProvider = DoubleCheck.provider(MessagingModule_ProvidesMessagingModelFactory.create(builder.messagingModule, providesApplicationProvider, providesCardModelProvider, providesAccountModelProvider, getAssignmentModelProvider));
        this.providesDriverModelClientProvider = DoubleCheck.provider(MasterDataModule_ProvidesDriverModelClientFactory.create(builder.masterDataModule, providesApplicationProvider, providesAccountModelProvider, providesUserDataModelProvider, providesAssignHistoryModelProvider, getAssignmentModelProvider, providesSchedulerProvider));
        this.providesSecurityContextSourceImplProvider = DoubleCheck.provider(ContextModule_ProvidesSecurityContextSourceImplFactory.create(builder.contextModule, providesApplicationProvider, providesAccountModelProvider, getAssignmentModelProvider, providesDriverModelProvider, providesSchedulerProvider));
        // Both the concrete and interface-typed sources are cached, and this one wraps the
        // concrete instance rather than building another.
        this.providesSecurityContextSourceProvider = DoubleCheck.provider(ContextModule_ProvidesSecurityContextSourceFactory.create(builder.contextModule, providesSecurityContextSourceImplProvider));
        this.providesContextServiceProvider = DoubleCheck.provider(ContextModule_ProvidesContextServiceFactory.create(builder.contextModule, providesSecurityContextSourceProvider, providesAccountModelProvider));
        this.providesKeyValueStoreServiceModelProvider = DoubleCheck.provider(StorageModuleLib_ProvidesKeyValueStoreServiceModelFactory.create(builder.storageModuleLib, providesSharedPreferencesProvider, providesApplicationProvider));
        this.providesTelematicModelProvider = DoubleCheck.provider(TelematicsModule_ProvidesTelematicModelFactory.create(builder.telematicsModule, providesApplicationProvider, provideInterprocessEventBroadcastProvider, providesSchedulerProvider));
        this.providesResourceResolverModelProvider = DoubleCheck.provider(SystemModule_ProvidesResourceResolverModelFactory.create(builder.systemModule, providesApplicationProvider));
        this.providesDeviceMonitorProvider = DoubleCheck.provider(SystemModule_ProvidesDeviceMonitorFactory.create(builder.systemModule, providesApplicationProvider));
        this.providesLocationModelProvider = DoubleCheck.provider(LocationModule_ProvidesLocationModelFactory.create(builder.locationModule, providesApplicationProvider, providesAccountModelProvider, getAssignmentModelProvider, providesDatabaseFactoryProvider));
        // Assigned right after the location model, because that model is its only input.
        this.providesTimeModelProvider = DoubleCheck.provider(SystemModule_ProvidesTimeModelFactory.create(builder.systemModule, providesLocationModelProvider));
        this.providesEldDataAccessProvider = DoubleCheck.provider(EldModuleLib_ProvidesEldDataAccessFactory.create(builder.eldModuleLib, providesUserDataModelProvider, providesAccountModelProvider, providesDatabaseFactoryProvider, providesKeyValueStoreServiceModelProvider, providesSchedulerProvider));
        this.providesEldTimeMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldTimeMonitorModelFactory.create(builder.eldModule, providesTelematicModelProvider, getAssignmentModelProvider, providesCardModelProvider, providesResourceResolverModelProvider, providesDeviceMonitorProvider, providesAccountModelProvider, providesTimeModelProvider, providesDatabaseFactoryProvider, providesEldDataAccessProvider, providesSchedulerProvider));
        this.providesEldAirplaneMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldAirplaneMonitorModelFactory.create(builder.eldModule, providesApplicationProvider, providesDeviceMonitorProvider, providesCardModelProvider, providesDatabaseFactoryProvider, providesAccountModelProvider, providesEldDataAccessProvider, providesSchedulerProvider));
        this.providesEldLocationMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldLocationMonitorModelFactory.create(builder.eldModule, providesTelematicModelProvider, getAssignmentModelProvider, providesDeviceMonitorProvider, providesAccountModelProvider, providesTimeModelProvider, providesLocationModelProvider, providesKeyValueStoreServiceModelProvider, providesDatabaseFactoryProvider, providesEldDataAccessProvider, providesSchedulerProvider, providesVehicleModelProvider));
        this.providesEldDataRecordingMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldDataRecordingMonitorModelFactory.create(builder.eldModule, providesApplicationProvider, providesDatabaseFactoryProvider, providesAccountModelProvider, providesEldDataAccessProvider, providesSchedulerProvider));
        this.providesEldDataChangeModelProvider = DoubleCheck.provider(EldModule_ProvidesEldDataChangeModelFactory.create(builder.eldModule, providesSyncModuleClientProvider, providesSchedulerProvider, providesDriverModelProvider, providesEldDataAccessProvider, getAssignmentModelProvider));
        this.providesEldContextDAtaAccessProvider = DoubleCheck.provider(EldModule_ProvidesEldContextDAtaAccessFactory.create(builder.eldModule, providesDriverModelProvider, providesUserDataModelProvider, providesAccountModelProvider, providesEldDataAccessProvider, providesKeyValueStoreServiceModelProvider, providesDatabaseFactoryProvider, providesSchedulerProvider, providesEldDataChangeModelProvider));
        // ScreenModel is wired here rather than beside the other SystemModule bindings because it
        // needs ELD context data access from the assignment above.
        this.providesScreenModelProvider = DoubleCheck.provider(SystemModule_ProvidesScreenModelFactory.create(builder.systemModule, providesApplicationProvider, providesEldDataAccessProvider, providesEldContextDAtaAccessProvider, providesSchedulerProvider));
        this.providesEldMissingDataDiagMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldMissingDataDiagMonitorModelFactory.create(builder.eldModule, providesDatabaseFactoryProvider, providesSyncModuleClientProvider, providesDriverModelProvider, providesPushObservableProvider, providesSchedulerProvider, providesUserDataModelProvider, providesAccountModelProvider, providesEldDataAccessProvider, providesScreenModelProvider, providesEldDataChangeModelProvider));
        this.providesEldUnidentifiedDataDiagModelProvider = DoubleCheck.provider(EldModule_ProvidesEldUnidentifiedDataDiagModelFactory.create(builder.eldModule, providesCardModelProvider, getAssignmentModelProvider, providesResourceResolverModelProvider, providesEldDataAccessProvider, providesAccountModelProvider, providesDriverModelProvider, providesSchedulerProvider, providesEldContextDAtaAccessProvider, providesVehicleModelProvider, providesDatabaseFactoryProvider, providesSyncModuleClientProvider, providesTelematicModelProvider));
        this.providesEldPowerDataDiagMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldPowerDataDiagMonitorModelFactory.create(builder.eldModule, providesDatabaseFactoryProvider, providesAccountModelProvider, providesTelematicModelProvider, getAssignmentModelProvider, providesSchedulerProvider, providesEldDataAccessProvider, providesCardModelProvider, providesResourceResolverModelProvider, providesVehicleModelProvider));
        this.providesEldPowerMalfunctionPowerModelProvider = DoubleCheck.provider(EldModule_ProvidesEldPowerMalfunctionPowerModelFactory.create(builder.eldModule, providesDatabaseFactoryProvider, providesAccountModelProvider, providesTelematicModelProvider, getAssignmentModelProvider, providesSchedulerProvider, providesEldDataAccessProvider, providesCardModelProvider, providesResourceResolverModelProvider, providesVehicleModelProvider));
        this.providesEldEventRestClientProvider = EldModuleLib_ProvidesEldEventRestClientFactory.create(builder.eldModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
        this.providesEldDataTransfertModelProvider = DoubleCheck.provider(EldModule_ProvidesEldDataTransfertModelFactory.create(builder.eldModule, providesKeyValueStoreServiceModelProvider, providesEldDataAccessProvider, providesSchedulerProvider, providesEldEventRestClientProvider));
        this.providesEldDataTransferMalfuncMonitorProvider = DoubleCheck.provider(EldModule_ProvidesEldDataTransferMalfuncMonitorFactory.create(builder.eldModule, providesDatabaseFactoryProvider, providesAccountModelProvider, providesSchedulerProvider, providesEldDataAccessProvider, providesCardModelProvider, providesResourceResolverModelProvider, providesEldDataTransfertModelProvider));
        this.providesEldEngineSyncMalfuncMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldEngineSyncMalfuncMonitorModelFactory.create(builder.eldModule, providesDatabaseFactoryProvider, providesAccountModelProvider, providesEldDataAccessProvider, providesSchedulerProvider, getAssignmentModelProvider, providesVehicleModelProvider, providesTelematicModelProvider));
        this.providesEldEngineSyncDataDiagnosticMonitorProvider = DoubleCheck.provider(EldModule_ProvidesEldEngineSyncDataDiagnosticMonitorFactory.create(builder.eldModule, providesDatabaseFactoryProvider, providesAccountModelProvider, providesEldDataAccessProvider, providesSchedulerProvider, getAssignmentModelProvider, providesVehicleModelProvider, providesTelematicModelProvider));
        this.providesEldDataTransferDiagMonitorProvider = DoubleCheck.provider(EldModule_ProvidesEldDataTransferDiagMonitorFactory.create(builder.eldModule, providesDatabaseFactoryProvider, providesAccountModelProvider, providesSchedulerProvider, providesEldDataAccessProvider, providesCardModelProvider, providesResourceResolverModelProvider, providesEldDataTransfertModelProvider));
        this.providesHtmlHostFactoryProvider = DoubleCheck.provider(JavascriptModule_ProvidesHtmlHostFactoryFactory.create(builder.javascriptModule, providesApplicationProvider));
        this.providesAssetFileResolverProvider = DoubleCheck.provider(JavascriptModule_ProvidesAssetFileResolverFactory.create(builder.javascriptModule, providesApplicationProvider));
        this.providesDataFileResolverProvider = DoubleCheck.provider(EldModule_ProvidesDataFileResolverFactory.create(builder.eldModule, providesEldDataAccessProvider, providesUserDataModelProvider, providesEldDataChangeModelProvider));
        this.providesEldRuleModelProvider = DoubleCheck.provider(EldModule_ProvidesEldRuleModelFactory.create(builder.eldModule, providesHtmlHostFactoryProvider, providesAssetFileResolverProvider, providesDataFileResolverProvider, providesEldDataAccessProvider, providesSchedulerProvider));
        this.providesEldRuleMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldRuleMonitorModelFactory.create(builder.eldModule, providesSyncModuleClientProvider, providesDriverModelProvider, providesAccountModelProvider, providesCardModelProvider, providesScreenModelProvider, providesResourceResolverModelProvider, providesPushObservableProvider, providesSchedulerProvider, providesUserDataModelProvider, providesEldDataAccessProvider, providesEldRuleModelProvider, providesEldDataChangeModelProvider));
        // Placed after all sixteen providers it aggregates; moving it above any monitor would pass
        // an unset field.
        this.providesEldMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldMonitorModelFactory.create(builder.eldModule, providesEldTimeMonitorModelProvider, providesEldAirplaneMonitorModelProvider, providesEldLocationMonitorModelProvider, providesEldDataRecordingMonitorModelProvider, providesEldMissingDataDiagMonitorModelProvider, providesEldUnidentifiedDataDiagModelProvider, providesEldPowerDataDiagMonitorModelProvider, providesEldPowerMalfunctionPowerModelProvider, providesResourceResolverModelProvider, providesDriverModelProvider, providesEldDataTransferMalfuncMonitorProvider, providesSchedulerProvider, providesEldEngineSyncMalfuncMonitorModelProvider, providesEldEngineSyncDataDiagnosticMonitorProvider, providesEldDataTransferDiagMonitorProvider, providesEldRuleMonitorModelProvider));
        this.providesEldLogContextModelProvider = DoubleCheck.provider(EldModule_ProvidesEldLogContextModelFactory.create(builder.eldModule, providesDriverModelProvider, providesAccountModelProvider, getAssignmentModelProvider));
        // Requesting eldEventBuilderModel() first builds this model, which asks EldMonitorModel
        // for its instance and so builds the sixteen monitors behind it. Later requests return the
        // cached builder.
        this.providesEldBuilderModelProvider = DoubleCheck.provider(EldModule_ProvidesEldBuilderModelFactory.create(builder.eldModule, providesLocationModelProvider, providesEldLogContextModelProvider, providesTelematicModelProvider, providesUserDataModelProvider, providesKeyValueStoreServiceModelProvider, providesDatabaseFactoryProvider, providesEldDataAccessProvider, providesSyncModuleClientProvider, providesApplicationProvider, providesEldLocationMonitorModelProvider, providesEldContextDAtaAccessProvider, providesVehicleModelProvider, providesEldMonitorModelProvider, providesSchedulerProvider, providesEldDataTransfertModelProvider, providesResourceResolverModelProvider, providesDriverModelProvider, providesEldDataChangeModelProvider));
        this.providesEldStatusHelperProvider = DoubleCheck.provider(EldModule_ProvidesEldStatusHelperFactory.create(builder.eldModule, providesEldDataAccessProvider, providesDriverModelProvider, providesAccountModelProvider, getAssignmentModelProvider, providesSchedulerProvider));
        this.providesEldTelematicModelProvider = DoubleCheck.provider(EldModule_ProvidesEldTelematicModelFactory.create(builder.eldModule, providesEldLogContextModelProvider, providesEldDataAccessProvider, providesEldBuilderModelProvider, providesResourceResolverModelProvider, providesDatabaseFactoryProvider, providesApplicationProvider, getAssignmentModelProvider, providesVehicleModelProvider, providesScreenModelProvider, providesTelematicModelProvider, providesSyncModuleClientProvider, providesDriverModelProvider, providesSchedulerProvider, providesCardModelProvider, providesEldStatusHelperProvider, providesEldDataChangeModelProvider, providesAccountModelProvider, providesLocationModelProvider));
        this.providesEldModelDriverProvider = DoubleCheck.provider(EldModule_ProvidesEldModelDriverFactory.create(builder.eldModule, providesEldDataAccessProvider, providesDriverModelProvider, providesEldBuilderModelProvider));
        this.providesEldUnidentifiedModelProvider = DoubleCheck.provider(EldModule_ProvidesEldUnidentifiedModelFactory.create(builder.eldModule, providesEldLogContextModelProvider, providesEldDataAccessProvider, providesEldBuilderModelProvider, providesResourceResolverModelProvider, providesDatabaseFactoryProvider, providesApplicationProvider, getAssignmentModelProvider, providesVehicleModelProvider, providesScreenModelProvider, providesTelematicModelProvider, providesSyncModuleClientProvider, providesDriverModelProvider, providesSchedulerProvider, providesCardModelProvider, providesEldStatusHelperProvider, providesEldContextDAtaAccessProvider));
        this.providesEldProposalModelProvider = DoubleCheck.provider(EldModule_ProvidesEldProposalModelFactory.create(builder.eldModule, providesApplicationProvider, providesDriverModelProvider, providesUserDataModelProvider, providesResourceResolverModelProvider, providesEldDataAccessProvider, providesCardModelProvider, providesSyncModuleClientProvider, providesEldContextDAtaAccessProvider, providesSchedulerProvider, providesEldDataChangeModelProvider, providesEldLogContextModelProvider));
        this.providesShipmentModelProvider = DoubleCheck.provider(EldModule_ProvidesShipmentModelFactory.create(builder.eldModule, providesApplicationProvider, providesDriverModelProvider, providesAccountModelProvider, providesResourceResolverModelProvider, providesEldDataAccessProvider, getAssignmentModelProvider, providesEldBuilderModelProvider, providesEldContextDAtaAccessProvider, providesSchedulerProvider, providesCardModelProvider));
        this.providesEldCertificationModelProvider = DoubleCheck.provider(EldModule_ProvidesEldCertificationModelFactory.create(builder.eldModule, providesApplicationProvider, providesDriverModelProvider, providesUserDataModelProvider, providesResourceResolverModelProvider, providesEldDataAccessProvider, providesSyncModuleClientProvider, providesSchedulerProvider, providesEldContextDAtaAccessProvider, providesAccountModelProvider, getAssignmentModelProvider, providesDatabaseFactoryProvider, providesEldBuilderModelProvider, providesCardModelProvider, providesEldDataChangeModelProvider));
        this.providesEldRuleViolationMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldRuleViolationMonitorModelFactory.create(builder.eldModule, providesApplicationProvider, providesEldRuleMonitorModelProvider, providesEldBuilderModelProvider, providesDriverModelProvider, providesEldDataChangeModelProvider, providesCardModelProvider, providesEldDataAccessProvider, providesResourceResolverModelProvider, providesSchedulerProvider));
        this.providesEldRuleHosEventMonitorModelProvider = DoubleCheck.provider(EldModule_ProvidesEldRuleHosEventMonitorModelFactory.create(builder.eldModule, providesApplicationProvider, providesEldRuleMonitorModelProvider, providesEldBuilderModelProvider, providesDriverModelProvider, providesEldDataChangeModelProvider, providesCardModelProvider, providesEldDataAccessProvider, providesResourceResolverModelProvider, providesSchedulerProvider));
        // All twenty-nine inputs of this binding appear earlier in this method, which is why it
        // sits near the end of the ELD block.
        this.providesEldModelProvider = DoubleCheck.provider(EldModule_ProvidesEldModelFactory.create(builder.eldModule, providesApplicationProvider, providesUserDataModelProvider, providesDriverModelProvider, providesAccountModelProvider, providesSyncModuleClientProvider, getAssignmentModelProvider, providesEldMonitorModelProvider, providesResourceResolverModelProvider, providesTelematicModelProvider, providesScreenModelProvider, providesEldTelematicModelProvider, providesEldLogContextModelProvider, providesEldDataAccessProvider, providesEldBuilderModelProvider, providesCardModelProvider, providesSchedulerProvider, providesEldContextDAtaAccessProvider, providesEldModelDriverProvider, providesEldUnidentifiedModelProvider, providesEldProposalModelProvider, providesEldDataTransfertModelProvider, providesShipmentModelProvider, providesEldCertificationModelProvider, providesEldDataChangeModelProvider, providesEldRuleViolationMonitorModelProvider, providesEldRuleHosEventMonitorModelProvider, provideInterprocessEventBroadcastProvider, providesVehicleModelProvider, providesEldRuleMonitorModelProvider));
        // Unscoped, like the history model.
        this.providesDvirDataAccessModelProvider = InspectionModule_ProvidesDvirDataAccessModelFactory.create(builder.inspectionModule, providesDatabaseFactoryProvider, providesSchedulerProvider, providesVehicleModelProvider, providesAccountModelProvider, providesUserDataModelProvider);
        this.providesInspectionModelProvider = DoubleCheck.provider(InspectionModule_ProvidesInspectionModelFactory.create(builder.inspectionModule, providesApplicationProvider, providesContextServiceProvider, providesCardModelProvider, providesAccountModelProvider, getAssignmentModelProvider, providesVehicleModelProvider, providesDriverModelProvider, providesUserDataModelProvider, providesSyncModuleLegacyProvider, provideInterprocessEventBroadcastProvider, providesKeyValueStoreServiceModelProvider, providesTelematicModelProvider, providesEldModelProvider, providesSchedulerProvider, providesDvirDataAccessModelProvider));
        // Unscoped, but its input is cached, so every legacy view comes from the one
        // InspectionModel.
        this.providesInspectionModelLegacyProvider = InspectionModule_ProvidesInspectionModelLegacyFactory.create(builder.inspectionModule, providesInspectionModelProvider);
        this.providesSignoutModelProvider = DoubleCheck.provider(JavaContextModule_ProvidesSignoutModelFactory.create(builder.javaContextModule, providesApplicationProvider));
        // Whatever its name, this is the SignoutModelLegacy binding, derived from the cached
        // SignoutModel assigned just above.
        this.providesInspectionModelLegacyProvider2 = JavaContextModule_ProvidesInspectionModelLegacyFactory.create(builder.javaContextModule, providesSignoutModelProvider);
        this.providesEldModelLegacyProvider = DoubleCheck.provider(EldModule_ProvidesEldModelLegacyFactory.create(builder.eldModule, providesEldModelProvider));
        this.providesEldDataAccessLegacyProvider = DoubleCheck.provider(EldModule_ProvidesEldDataAccessLegacyFactory.create(builder.eldModule, providesEldDataAccessProvider));
        this.getLegacyIdMapperProvider = DoubleCheck.provider(LegacyModules_GetLegacyIdMapperFactory.create(builder.legacyModules, providesApplicationProvider, providesAccountModelProvider));
        this.providesPolicyCompilerFactoryProvider = DoubleCheck.provider(PolicyConfigServiceModule_ProvidesPolicyCompilerFactoryFactory.create(builder.policyConfigServiceModule));
        this.providesConfigServiceProvider = DoubleCheck.provider(PolicyConfigServiceModule_ProvidesConfigServiceFactory.create(builder.policyConfigServiceModule, providesApplicationProvider, providesPolicyCompilerFactoryProvider, providesSecurityContextSourceProvider, providesAccountModelProvider));
        // Uses trackingModule, the non-Android module; the REST client factory on the next
        // assignment uses trackingModule2.
        this.providesTrackingModelProvider = DoubleCheck.provider(TrackingModule_ProvidesTrackingModelFactory.create(builder.trackingModule, providesConfigServiceProvider, providesContextServiceProvider, providesLocationModelProvider, providesDeviceMonitorProvider, providesAccountModelProvider));
        // trackingModule2 is the Android TrackingModule, set through the overloaded
        // trackingModule(...) setter.
        this.providesTrackingRestClientFactoryProvider = DoubleCheck.provider(TrackingModule_ProvidesTrackingRestClientFactoryFactory.create(builder.trackingModule2, providesApplicationProvider));
        this.providesTrackingQueueProvider = DoubleCheck.provider(TrackingModule_ProvidesTrackingQueueFactory.create(builder.trackingModule, providesTrackingModelProvider, providesDatabaseFactoryProvider, providesSyncModuleLegacyProvider, providesTrackingRestClientFactoryProvider, providesAccountModelProvider));
        this.providesSyncModuleDriverProvider = DoubleCheck.provider(DataSyncModule_ProvidesSyncModuleDriverFactory.create(builder.dataSyncModule, providesApplicationProvider, providesContextServiceProvider, providesSecurityContextSourceProvider, provideInterprocessEventBroadcastProvider, providesPushObservableProvider, providesSchedulerProvider, providesSyncModuleClientProvider));
        this.providesLockDownModelProvider = DoubleCheck.provider(LockDownModule_ProvidesLockDownModelFactory.create(builder.lockDownModule, providesConfigServiceProvider, providesAccountModelProvider, providesDriverModelProvider, providesContextServiceProvider, providesLocationModelProvider, providesTelematicModelProvider, providesApplicationProvider, providesSchedulerProvider, providesScreenModelProvider, providesDeviceMonitorProvider));
        this.providesEldDebugModelProvider = DoubleCheck.provider(EldModule_ProvidesEldDebugModelFactory.create(builder.eldModule, providesApplicationProvider, providesEldLocationMonitorModelProvider, providesEldDataRecordingMonitorModelProvider, providesEldMissingDataDiagMonitorModelProvider, providesEldContextDAtaAccessProvider, providesDriverModelProvider, providesDatabaseFactoryProvider, providesSchedulerProvider, providesEldDataAccessProvider));
        this.providesDebugModelProvider = DoubleCheck.provider(DebugModule_ProvidesDebugModelFactory.create(builder.debugModule, providesEldDebugModelProvider));
        this.providesDeviceMonitorDriverProvider = DoubleCheck.provider(SystemModule_ProvidesDeviceMonitorDriverFactory.create(builder.systemModule, providesDeviceMonitorProvider));
        this.providesAccountDataRestClientProvider = MasterDataModule_ProvidesAccountDataRestClientFactory.create(builder.masterDataModule, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
        // The injector holds providers rather than instances, so nothing it needs is built until
        // inject(MainService) runs.
        this.mainServiceMembersInjector = MainService_MembersInjector.create(providesTrackingModelProvider, providesTrackingQueueProvider, providesDatabaseFactoryProvider, providesAccountModelProvider, providesDriverModelProvider, providesInspectionModelProvider, getAssignmentModelProvider, providesSyncModuleLegacyProvider, providesSyncModuleDriverProvider, providesMessagingModelProvider, providesLockDownModelProvider, providesEldModelProvider, providesDebugModelProvider, providesDeviceMonitorDriverProvider, providesAccountDataRestClientProvider);
        this.queueSyncServiceMembersInjector = QueueSyncService_MembersInjector.create(providesDatabaseFactoryProvider, provideInterprocessEventBroadcastProvider);
        this.cleanupServiceMembersInjector = CleanupService_MembersInjector.create(providesTrackingQueueProvider, providesAccountModelProvider, providesAssignHistoryModelProvider);
        // MembersInjectors.noOp() means the presenter receives nothing after construction;
        // everything it needs comes through its constructor.
        this.cardListPresenterProvider = CardListPresenter_Factory.create(MembersInjectors.noOp(), providesCardModelProvider);
        this.popupCardPresenterProvider = PopupCardPresenter_Factory.create(MembersInjectors.noOp(), providesPopupCardModelProvider, providesConfigServiceProvider, providesSchedulerProvider, providesScreenModelProvider);
        this.providesDvirTemplatesRestClientProvider = DvirModuleLib_ProvidesDvirTemplatesRestClientFactory.create(builder.dvirModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
        this.providesDvirDefectItemRestClientProvider = DvirModuleLib_ProvidesDvirDefectItemRestClientFactory.create(builder.dvirModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
        this.providesDvirInspectionRestClientProvider = DvirModuleLib_ProvidesDvirInspectionRestClientFactory.create(builder.dvirModuleLib, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
        this.provideDriverSummaryDataModelProvider = DoubleCheck.provider(EldModule_ProvideDriverSummaryDataModelFactory.create(builder.eldModule, providesDriverModelProvider, providesEldDataAccessProvider, providesUserDataModelProvider, providesEldLogContextModelProvider, providesSyncModuleClientProvider, providesEldDataChangeModelProvider, providesSchedulerProvider));
        // Last assignment of initialize; wiring continues in initialize2.
        this.providesEldDriverEditModelProvider = DoubleCheck.provider(EldModule_ProvidesEldDriverEditModelFactory.create(builder.eldModule, providesApplicationProvider, providesDriverModelProvider, providesAccountModelProvider, getAssignmentModelProvider, providesUserDataModelProvider, providesEldDataAccessProvider, providesSyncModuleClientProvider, providesSchedulerProvider, providesDatabaseFactoryProvider));
    }

    /**
     * Continues wiring after initialize. Its four bindings use the scheduler, account, driver,
     * assignment, ELD context data access, database and sync client providers that initialize has
     * already assigned.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final Builder builder) {
        // RemoteStorage comes before the log diagnostics model that takes it.
        this.providesRemoteStorageProvider = DoubleCheck.provider(StorageModuleLib_ProvidesRemoteStorageFactory.create(builder.storageModuleLib, providesSchedulerProvider));
        this.providesLogDiagnosticsModelProvider = DoubleCheck.provider(DiagnosticModule_ProvidesLogDiagnosticsModelFactory.create(builder.diagnosticModule, providesSchedulerProvider, providesAccountModelProvider, providesDriverModelProvider, getAssignmentModelProvider, providesEldContextDAtaAccessProvider, providesRemoteStorageProvider));
        this.providesVehicleDataRestClientProvider = MasterDataModule_ProvidesVehicleDataRestClientFactory.create(builder.masterDataModule, provideCore360ServiceDirectoryProvider, provideCore360TokenProvider, providesAccountModelProvider);
        this.providesReportDataAccessProvider = DoubleCheck.provider(ReportModule_ProvidesReportDataAccessFactory.create(builder.reportModule, providesDatabaseFactoryProvider, providesSyncModuleClientProvider));
    }

    /**
     * On the first call, the factory asks the database provider, which builds the DatabaseFactory
     * from the application and scheduler. Both results are then cached, so a later
     * databaseFactory() returns that same factory.
     */
    @Override
    public VehicleModel vehicleModel() {
        return providesVehicleModelProvider.get();
    }

    /**
     * The first call pulls in the legacy sync client, the Core360 token chain and the vehicle
     * model before the account model is built; later calls return the cached object.
     */
    @Override
    public AccountModel accountModel() {
        return providesAccountModelProvider.get();
    }

    @Override
    public AccountModelClient accountModelClient() {
        return providesAccountModelClientProvider.get();
    }

    /**
     * Returns the same assignment model that the driver, messaging, location and ELD bindings
     * received.
     */
    @Override
    public AssignmentModel assignmentModel() {
        return getAssignmentModelProvider.get();
    }

    /**
     * Cached; the push driver shares its PushObservable with the sync bindings.
     */
    @Override
    public PushDriver pushDriver() {
        return providesPushDriverProvider.get();
    }

    @Override
    public DriverModel driverModel() {
        return providesDriverModelProvider.get();
    }

    @Override
    public MessagingModel messagingModel() {
        return providesMessagingModelProvider.get();
    }

    @Override
    public DriverModelClient driverModelClient() {
        return providesDriverModelClientProvider.get();
    }

    @Override
    public UserModel userModel() {
        return providesUserDataModelProvider.get();
    }

    /**
     * Each call runs the unscoped legacy factory, always over the single cached InspectionModel.
     */
    @Override
    public InspectionModelLegacy inspectionModelLegacy() {
        return providesInspectionModelLegacyProvider.get();
    }

    /**
     * Reads the SignoutModelLegacy provider, whose field name mentions inspection.
     */
    @Override
    public SignoutModelLegacy signoutModelLegacy() {
        return providesInspectionModelLegacyProvider2.get();
    }

    @Override
    public EldModelLegacy eldModelLegacy() {
        return providesEldModelLegacyProvider.get();
    }

    @Override
    public EldDataAccessLegacy eldDataAccessLegacy() {
        return providesEldDataAccessLegacyProvider.get();
    }

    /**
     * The same broadcast instance that the sync client, telematics and ELD models were built with.
     */
    @Override
    public EventBroadcast eventBroadcast() {
        return provideInterprocessEventBroadcastProvider.get();
    }

    /**
     * Unscoped: each call reaches the ContextModuleLib method again. contextHistoryModel() reads
     * this very provider.
     */
    @Override
    public ContextHistoryModel historyModel() {
        return providesAssignHistoryModelProvider.get();
    }

    @Override
    public LegacyIdMapper legacyIdMapper() {
        return getLegacyIdMapperProvider.get();
    }

    /**
     * The same scheduler instance handed to every binding that takes one.
     */
    @Override
    public SchedulerProvider schedulerProvider() {
        return providesSchedulerProvider.get();
    }

    @Override
    public ScreenModel screenModel() {
        return providesScreenModelProvider.get();
    }

    @Override
    public HardwareModel hardwareModel() {
        return providesHardwareModelProvider.get();
    }

    /**
     * Returns the same cached instance as cardPopupService().
     */
    @Override
    public PopupCardModel popupCardModel() {
        return providesPopupCardModelProvider.get();
    }

    /**
     * Uses a no-op injector, so the application's fields are left as they are and the call does
     * not touch the graph.
     */
    @Override
    public void inject(DriveApplication application) {
        MembersInjectors.<DriveApplication>noOp().injectMembers(application);
    }

    /**
     * Sets the service's injected members. A second call sets them again with the same cached
     * objects, except for the unscoped account REST client, which comes from a fresh module call.
     */
    @Override
    public void inject(MainService service) {
        mainServiceMembersInjector.injectMembers(service);
    }

    /**
     * Supplies the database factory and event broadcast to the given service.
     */
    @Override
    public void inject(QueueSyncService service) {
        queueSyncServiceMembersInjector.injectMembers(service);
    }

    /**
     * Supplies the tracking queue, account model and a history model, which comes from the
     * unscoped history provider.
     */
    @Override
    public void inject(CleanupService service) {
        cleanupServiceMembersInjector.injectMembers(service);
    }

    /**
     * Returns a new presenter on each call; only its CardModel is shared.
     */
    @Override
    public CardListPresenter cardListPresenter() {
        return cardListPresenterProvider.get();
    }

    /**
     * Returns a new presenter on each call, built over the cached popup card model, config
     * service, scheduler and screen model.
     */
    @Override
    public PopupCardPresenter cardPopupPresenter() {
        return popupCardPresenterProvider.get();
    }

    @Override
    public CardModel cardModel() {
        return providesCardModelProvider.get();
    }

    /**
     * Returns the same cached instance as popupCardModel().
     */
    @Override
    public PopupCardModel cardPopupService() {
        return providesPopupCardModelProvider.get();
    }

    /**
     * Cached AudioService; the speech service has no accessor of its own.
     */
    @Override
    public AudioService audioService() {
        return providesCardServiceProvider.get();
    }

    @Override
    public TrackingModel trackingModel() {
        return providesTrackingModelProvider.get();
    }

    @Override
    public LocationModel locationModel() {
        return providesLocationModelProvider.get();
    }

    @Override
    public DatabaseFactory databaseFactory() {
        return providesDatabaseFactoryProvider.get();
    }

    /**
     * Its driver wraps the same DeviceMonitor that deviceMonitor() returns.
     */
    @Override
    public DeviceMonitorDriver deviceMonitorDriver() {
        return providesDeviceMonitorDriverProvider.get();
    }

    @Override
    public DeviceMonitor deviceMonitor() {
        return providesDeviceMonitorProvider.get();
    }

    @Override
    public ContextService contextService() {
        return providesContextServiceProvider.get();
    }

    @Override
    public TelematicModel telematicModel() {
        return providesTelematicModelProvider.get();
    }

    @Override
    public InspectionModel inspectionModel() {
        return providesInspectionModelProvider.get();
    }

    /**
     * The first call can construct the ELD monitors, builder, telematic, proposal, shipment and
     * certification models behind the twenty-nine inputs; later calls return the cached model.
     */
    @Override
    public EldModel eldModel() {
        return providesEldModelProvider.get();
    }

    @Override
    public EldTelematicModel eldTelematicModel() {
        return providesEldTelematicModelProvider.get();
    }

    /**
     * Unscoped: each call is a new module call with the shared directory, token provider and
     * account model.
     */
    @Override
    public TemplateRestClient dvirTemplatesRestClient() {
        return providesDvirTemplatesRestClientProvider.get();
    }

    @Override
    public DefectItemRestClient dvirDefectItemRestClient() {
        return providesDvirDefectItemRestClientProvider.get();
    }

    @Override
    public DvirInspectionRestClient dvirInspectionRestClient() {
        return providesDvirInspectionRestClientProvider.get();
    }

    /**
     * Unscoped: each call is a new module call; MainService received its own client at injection
     * time.
     */
    @Override
    public AccountRestClient accountRestClient() {
        return providesAccountDataRestClientProvider.get();
    }

    @Override
    public LockDownModel lockDownModel() {
        return providesLockDownModelProvider.get();
    }

    /**
     * Shares its underlying SyncModuleClient with syncModuleClient().
     */
    @Override
    public SyncModuleClientLegacy syncModuleClientLegacy() {
        return providesSyncModuleLegacyProvider.get();
    }

    @Override
    public SyncModuleClient syncModuleClient() {
        return providesSyncModuleClientProvider.get();
    }

    @Override
    public KeyValueStoreModel keyValueStore() {
        return providesKeyValueStoreServiceModelProvider.get();
    }

    @Override
    public ResourceResolverModel resourceResolverModel() {
        return providesResourceResolverModelProvider.get();
    }

    @Override
    public EldAirMalfuncMonitorModel eldAirplaneMonitor() {
        return providesEldAirplaneMonitorModelProvider.get();
    }

    @Override
    public EldDataAccess eldDataAccess() {
        return providesEldDataAccessProvider.get();
    }

    @Override
    public EldContextDataAccess eldContextDataAccess() {
        return providesEldContextDAtaAccessProvider.get();
    }

    @Override
    public DriverSummaryDataModel summaryDataModel() {
        return provideDriverSummaryDataModelProvider.get();
    }

    @Override
    public EldProposalModel eldProposalModel() {
        return providesEldProposalModelProvider.get();
    }

    @Override
    public EldEventBuilderModel eldEventBuilderModel() {
        return providesEldBuilderModelProvider.get();
    }

    @Override
    public EldUnidentifiedDataDiagModel eldUnidentifiedDataDiagModel() {
        return providesEldUnidentifiedDataDiagModelProvider.get();
    }

    @Override
    public ShipmentModel shipmentModel() {
        return providesShipmentModelProvider.get();
    }

    @Override
    public EldCertificationModel eldCertificationModel() {
        return providesEldCertificationModelProvider.get();
    }

    @Override
    public EldStatusHelper eldStatusHelper() {
        return providesEldStatusHelperProvider.get();
    }

    @Override
    public EldDriverEditModel eldDriverEditModel() {
        return providesEldDriverEditModelProvider.get();
    }

    @Override
    public EldDataTransferModel dataTransfertModel() {
        return providesEldDataTransfertModelProvider.get();
    }

    @Override
    public EldUnidentifiedEventModel unidentifiedEventModel() {
        return providesEldUnidentifiedModelProvider.get();
    }

    @Override
    public EldRuleMonitorModel eldRuleMonitorModel() {
        return providesEldRuleMonitorModelProvider.get();
    }

    @Override
    public EldDataChangeModel eldDataChangeModel() {
        return providesEldDataChangeModelProvider.get();
    }

    @Override
    public LogDiagnosticsModel logDiagnosticModel() {
        return providesLogDiagnosticsModelProvider.get();
    }

    @Override
    public EldMonitorModel eldMonitorModel() {
        return providesEldMonitorModelProvider.get();
    }

    @Override
    public SignoutModel signoutModel() {
        return providesSignoutModelProvider.get();
    }

    @Override
    public EldRuleViolationMonitorModel eldRuleViolationMonitorModel() {
        return providesEldRuleViolationMonitorModelProvider.get();
    }

    /**
     * Unscoped, so this call and the inspection model's input come from separate module calls.
     */
    @Override
    public DvirDataAccessModel dvirDataAccessModel() {
        return providesDvirDataAccessModelProvider.get();
    }

    /**
     * Unscoped: each call is a new module call.
     */
    @Override
    public VehicleRestClient vehicleRestClient() {
        return providesVehicleDataRestClientProvider.get();
    }

    @Override
    public ReportDataAccess reportDataAccess() {
        return providesReportDataAccessProvider.get();
    }

    /**
     * Reads the same unscoped provider as historyModel().
     */
    @Override
    public ContextHistoryModel contextHistoryModel() {
        return providesAssignHistoryModelProvider.get();
    }

    /**
     * Collects module instances for the component. Any module left unset, except AppModule, is
     * created with its no-argument constructor in build().
     */
    public static final class Builder {
        /**
         * Required; build() throws if it was never set.
         */
        private AppModule appModule;

        private JavaSystemModule javaSystemModule;

        private OrmLiteModuleLib ormLiteModuleLib;

        private MasterDataModuleLib masterDataModuleLib;

        private DataSyncJavaModuleLib dataSyncJavaModuleLib;

        private InterprocessEventModuleLib interprocessEventModuleLib;

        private PushModule pushModule;

        private DataSyncModule dataSyncModule;

        private MasterDataModule masterDataModule;

        private ContextModuleLib contextModuleLib;

        private LegacyModules legacyModules;

        private CardsModule cardsModule;

        private AudioServiceModule audioServiceModule;

        private MessagingModule messagingModule;

        private ContextModule contextModule;

        private SpeechModule speechModule;

        private StorageModuleLib storageModuleLib;

        private TelematicsModule telematicsModule;

        private SystemModule systemModule;

        private LocationModule locationModule;

        private EldModuleLib eldModuleLib;

        private EldModule eldModule;

        private JavascriptModule javascriptModule;

        private InspectionModule inspectionModule;

        private JavaContextModule javaContextModule;

        private DvirModuleLib dvirModuleLib;

        private PolicyConfigServiceModule policyConfigServiceModule;

        /**
         * TrackingModule from the non-Android package, used by the tracking model and the tracking
         * queue.
         */
        private TrackingModule trackingModule;

        /**
         * Android TrackingModule, set by the trackingModule overload that takes this type and used
         * only for the tracking REST client factory.
         */
        private com.renrorel.drive.android.modules.tracking.TrackingModule trackingModule2;

        private LockDownModule lockDownModule;

        private DebugModule debugModule;

        private DiagnosticModule diagnosticModule;

        private ReportModule reportModule;

        /**
         * Reached through DaggerDriveAppComponent.builder().
         */
        private Builder() {
        }


        /**
         * Fills every unset module with a default instance, then wires the graph. Calling build()
         * twice on one builder yields two components that share the module objects but hold
         * separate DoubleCheck caches, so each has its own cached instances.
         */
        public DriveAppComponent build() {
            // AppModule is the only module without a fallback, and a missing one fails with an
            // IllegalStateException naming the class.
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            // Each remaining module gets a fresh default only when the caller supplied none, so a
            // module passed in earlier is kept.
            if (javaSystemModule == null) {
                this.javaSystemModule = new JavaSystemModule();
            }
            if (ormLiteModuleLib == null) {
                this.ormLiteModuleLib = new OrmLiteModuleLib();
            }
            if (masterDataModuleLib == null) {
                this.masterDataModuleLib = new MasterDataModuleLib();
            }
            if (interprocessEventModuleLib == null) {
                this.interprocessEventModuleLib = new InterprocessEventModuleLib();
            }
            if (pushModule == null) {
                this.pushModule = new PushModule();
            }
            if (dataSyncModule == null) {
                this.dataSyncModule = new DataSyncModule();
            }
            if (dataSyncJavaModuleLib == null) {
                this.dataSyncJavaModuleLib = new DataSyncJavaModuleLib();
            }
            if (masterDataModule == null) {
                this.masterDataModule = new MasterDataModule();
            }
            if (contextModuleLib == null) {
                this.contextModuleLib = new ContextModuleLib();
            }
            if (legacyModules == null) {
                this.legacyModules = new LegacyModules();
            }
            if (cardsModule == null) {
                this.cardsModule = new CardsModule();
            }
            if (audioServiceModule == null) {
                this.audioServiceModule = new AudioServiceModule();
            }
            if (speechModule == null) {
                this.speechModule = new SpeechModule();
            }
            if (messagingModule == null) {
                this.messagingModule = new MessagingModule();
            }
            if (contextModule == null) {
                this.contextModule = new ContextModule();
            }
            if (storageModuleLib == null) {
                this.storageModuleLib = new StorageModuleLib();
            }
            if (telematicsModule == null) {
                this.telematicsModule = new TelematicsModule();
            }
            if (systemModule == null) {
                this.systemModule = new SystemModule();
            }
            if (locationModule == null) {
                this.locationModule = new LocationModule();
            }
            if (eldModuleLib == null) {
                this.eldModuleLib = new EldModuleLib();
            }
            if (eldModule == null) {
                this.eldModule = new EldModule();
            }
            if (javascriptModule == null) {
                this.javascriptModule = new JavascriptModule();
            }
            if (inspectionModule == null) {
                this.inspectionModule = new InspectionModule();
            }
            if (javaContextModule == null) {
                this.javaContextModule = new JavaContextModule();
            }
            if (policyConfigServiceModule == null) {
                this.policyConfigServiceModule = new PolicyConfigServiceModule();
            }
            if (trackingModule == null) {
                this.trackingModule = new TrackingModule();
            }
            if (trackingModule2 == null) {
                this.trackingModule2 = new com.renrorel.drive.android.modules.tracking.TrackingModule();
            }
            if (lockDownModule == null) {
                this.lockDownModule = new LockDownModule();
            }
            if (debugModule == null) {
                this.debugModule = new DebugModule();
            }
            if (dvirModuleLib == null) {
                this.dvirModuleLib = new DvirModuleLib();
            }
            if (diagnosticModule == null) {
                this.diagnosticModule = new DiagnosticModule();
            }
            if (reportModule == null) {
                this.reportModule = new ReportModule();
            }
            // The constructor runs initialize and initialize2 but creates no binding objects yet.
            return new DaggerDriveAppComponent(this);
        }

        /**
         * Preconditions.checkNotNull throws NullPointerException on null, so null can never reach
         * build(); each setter returns this for chaining.
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        @Deprecated
        public Builder javaModules(JavaModules javaModules) {
            Preconditions.checkNotNull(javaModules);
            return this;
        }

        /**
         * Replaces the default MasterDataModuleLib. It only affects components built after the
         * call, since the constructor reads the module fields once.
         */
        public Builder masterDataModuleLib(MasterDataModuleLib masterDataModuleLib) {
            this.masterDataModuleLib = Preconditions.checkNotNull(masterDataModuleLib);
            return this;
        }

        public Builder dataSyncJavaModuleLib(DataSyncJavaModuleLib dataSyncJavaModuleLib) {
            this.dataSyncJavaModuleLib = Preconditions.checkNotNull(dataSyncJavaModuleLib);
            return this;
        }

        public Builder dvirModuleLib(DvirModuleLib dvirModuleLib) {
            this.dvirModuleLib = Preconditions.checkNotNull(dvirModuleLib);
            return this;
        }

        public Builder interprocessEventModuleLib(InterprocessEventModuleLib interprocessEventModuleLib) {
            this.interprocessEventModuleLib = Preconditions.checkNotNull(interprocessEventModuleLib);
            return this;
        }

        public Builder contextModuleLib(ContextModuleLib contextModuleLib) {
            this.contextModuleLib = Preconditions.checkNotNull(contextModuleLib);
            return this;
        }

        public Builder cardsModule(CardsModule cardsModule) {
            this.cardsModule = Preconditions.checkNotNull(cardsModule);
            return this;
        }

        public Builder lockDownModule(LockDownModule lockDownModule) {
            this.lockDownModule = Preconditions.checkNotNull(lockDownModule);
            return this;
        }

        /**
         * Takes the TrackingModule from the non-Android package and stores it in trackingModule.
         */
        public Builder trackingModule(TrackingModule trackingModule) {
            this.trackingModule = Preconditions.checkNotNull(trackingModule);
            return this;
        }

        public Builder inspectionModule(InspectionModule inspectionModule) {
            this.inspectionModule = Preconditions.checkNotNull(inspectionModule);
            return this;
        }

        public Builder javaSystemModule(JavaSystemModule javaSystemModule) {
            this.javaSystemModule = Preconditions.checkNotNull(javaSystemModule);
            return this;
        }

        public Builder pushModule(PushModule pushModule) {
            this.pushModule = Preconditions.checkNotNull(pushModule);
            return this;
        }

        @Deprecated
        public Builder dvirModule(DvirModule dvirModule) {
            Preconditions.checkNotNull(dvirModule);
            return this;
        }

        /**
         * Replaces the EldModule behind every ELD binding, which makes it the widest-reaching
         * optional module.
         */
        public Builder eldModule(EldModule eldModule) {
            this.eldModule = Preconditions.checkNotNull(eldModule);
            return this;
        }

        public Builder reportModule(ReportModule reportModule) {
            this.reportModule = Preconditions.checkNotNull(reportModule);
            return this;
        }

        public Builder eldModuleLib(EldModuleLib eldModuleLib) {
            this.eldModuleLib = Preconditions.checkNotNull(eldModuleLib);
            return this;
        }

        public Builder messagingModule(MessagingModule messagingModule) {
            this.messagingModule = Preconditions.checkNotNull(messagingModule);
            return this;
        }

        public Builder javaContextModule(JavaContextModule javaContextModule) {
            this.javaContextModule = Preconditions.checkNotNull(javaContextModule);
            return this;
        }

        public Builder masterDataModule(MasterDataModule masterDataModule) {
            this.masterDataModule = Preconditions.checkNotNull(masterDataModule);
            return this;
        }

        public Builder legacyModules(LegacyModules legacyModules) {
            this.legacyModules = Preconditions.checkNotNull(legacyModules);
            return this;
        }

        public Builder debugModule(DebugModule debugModule) {
            this.debugModule = Preconditions.checkNotNull(debugModule);
            return this;
        }

        public Builder diagnosticModule(DiagnosticModule diagnosticModule) {
            this.diagnosticModule = Preconditions.checkNotNull(diagnosticModule);
            return this;
        }

        public Builder storageModuleLib(StorageModuleLib storageModuleLib) {
            this.storageModuleLib = Preconditions.checkNotNull(storageModuleLib);
            return this;
        }

        @Deprecated
        public Builder androidModules(AndroidModules androidModules) {
            Preconditions.checkNotNull(androidModules);
            return this;
        }

        /**
         * Replaces the module behind the shared DatabaseFactory, which most persistent bindings
         * use.
         */
        public Builder ormLiteModuleLib(OrmLiteModuleLib ormLiteModuleLib) {
            this.ormLiteModuleLib = Preconditions.checkNotNull(ormLiteModuleLib);
            return this;
        }

        public Builder audioServiceModule(AudioServiceModule audioServiceModule) {
            this.audioServiceModule = Preconditions.checkNotNull(audioServiceModule);
            return this;
        }

        public Builder contextModule(ContextModule contextModule) {
            this.contextModule = Preconditions.checkNotNull(contextModule);
            return this;
        }

        public Builder dataSyncModule(DataSyncModule dataSyncModule) {
            this.dataSyncModule = Preconditions.checkNotNull(dataSyncModule);
            return this;
        }

        public Builder javascriptModule(JavascriptModule javascriptModule) {
            this.javascriptModule = Preconditions.checkNotNull(javascriptModule);
            return this;
        }

        public Builder locationModule(LocationModule locationModule) {
            this.locationModule = Preconditions.checkNotNull(locationModule);
            return this;
        }

        public Builder policyConfigServiceModule(PolicyConfigServiceModule policyConfigServiceModule) {
            this.policyConfigServiceModule = Preconditions.checkNotNull(policyConfigServiceModule);
            return this;
        }

        public Builder speechModule(SpeechModule speechModule) {
            this.speechModule = Preconditions.checkNotNull(speechModule);
            return this;
        }

        public Builder systemModule(SystemModule systemModule) {
            this.systemModule = Preconditions.checkNotNull(systemModule);
            return this;
        }

        public Builder telematicsModule(TelematicsModule telematicsModule) {
            this.telematicsModule = Preconditions.checkNotNull(telematicsModule);
            return this;
        }

        /**
         * Overload for the Android TrackingModule that stores into trackingModule2, so which field
         * is set depends on the static type of the argument.
         */
        public Builder trackingModule(com.renrorel.drive.android.modules.tracking.TrackingModule trackingModule) {
            this.trackingModule2 = Preconditions.checkNotNull(trackingModule);
            return this;
        }
    }
}

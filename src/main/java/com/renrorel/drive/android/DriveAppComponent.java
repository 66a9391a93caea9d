/*
 * Declares the app-wide dependency graph's entry points, the interface the Dagger component
 * implements. The inject methods fill the injected fields of objects Android creates itself: the
 * application and three services. The accessor methods let any code holding the component pull a
 * ready-built instance without being injected. Further accessors are inherited from
 * AppComponentProvides. How long an instance lives comes from the scopes on the bindings in the
 * modules, not from anything declared here.
 */
package com.renrorel.drive.android;

import com.norlebex.drive.android.AppComponentProvides;
import com.renrorel.drive.android.modules.datasync.CleanupService;
import com.renrorel.drive.android.modules.datasync.QueueSyncService;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.audio.AudioService;
import com.renrorel.drive.modules.cards.PopupCardModel;
import com.renrorel.drive.modules.cards.mvp.presenters.CardListPresenter;
import com.renrorel.drive.modules.cards.mvp.presenters.PopupCardPresenter;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.diagnostics.LogDiagnosticsModel;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.sync.DefectItemRestClient;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionRestClient;
import com.renrorel.drive.modules.dvir.sync.TemplateRestClient;
import com.renrorel.drive.modules.eld.models.EldCertificationModel;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.EldDriverEditModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.EldProposalModel;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.eld.models.EldUnidentifiedEventModel;
import com.renrorel.drive.modules.eld.models.ShipmentModel;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldUnidentifiedDataDiagModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldAirMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleViolationMonitorModel;
import com.renrorel.drive.modules.eld.mvp.DriverSummaryDataModel;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.renrorel.drive.modules.report.model.ReportDataAccess;
import com.renrorel.drive.modules.safety.models.LockDownModel;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.DeviceMonitorDriver;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SignoutModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;

/**
 * The app-wide component: the accessors and injectors that DaggerDriveAppComponent implements,
 * built from JavaModules, AndroidModules and AppModule (the generated code is committed, no
 * annotation processing runs).
 */
public interface DriveAppComponent extends AppComponentProvides
{
    /**
     * Members injection: the component writes every injected field and method of the Application
     * instance it is handed. Fields read before this call are still null, so it has to run before
     * the application uses any of them.
     */
    void inject(DriveApplication application);

    /**
     * Same pattern for MainService: Android constructs the service, so its dependencies arrive
     * only through this call, not through a constructor.
     */
    void inject(MainService service);

    /**
     * The sync service gets its injected members here; it is created by the platform, not by the
     * graph.
     */
    void inject(QueueSyncService service);

    /**
     * The cleanup service is likewise created by the platform and injected here.
     */
    void inject(CleanupService service);

    /**
     * Provision methods from here on: each returns whatever the component's bindings supply for
     * that type. Callers cannot tell from this interface whether the instance is new or shared.
     */
    CardListPresenter cardListPresenter();

    PopupCardPresenter cardPopupPresenter();

    /**
     * The method name does not match the return type; the PopupCardModel binding is reached
     * through cardPopupService as it stands.
     */
    PopupCardModel cardPopupService();

    AudioService audioService();

    TrackingModel trackingModel();

    LocationModel locationModel();

    DatabaseFactory databaseFactory();

    DeviceMonitorDriver deviceMonitorDriver();

    DeviceMonitor deviceMonitor();

    ContextService contextService();

    TelematicModel telematicModel();

    InspectionModel inspectionModel();

    EldModel eldModel();

    EldTelematicModel eldTelematicModel();

    TemplateRestClient dvirTemplatesRestClient();

    DefectItemRestClient dvirDefectItemRestClient();

    DvirInspectionRestClient dvirInspectionRestClient();

    AccountRestClient accountRestClient();

    LockDownModel lockDownModel();

    /**
     * The legacy and the current sync client are both exposed, so callers choose which one they
     * talk to.
     */
    SyncModuleClientLegacy syncModuleClientLegacy();

    SyncModuleClient syncModuleClient();

    KeyValueStoreModel keyValueStore();

    ResourceResolverModel resourceResolverModel();

    /**
     * The name describes a monitor while the type is EldAirMalfuncMonitorModel; callers must use
     * this name.
     */
    EldAirMalfuncMonitorModel eldAirplaneMonitor();

    EldDataAccess eldDataAccess();

    EldContextDataAccess eldContextDataAccess();

    DriverSummaryDataModel summaryDataModel();

    EldProposalModel eldProposalModel();

    EldEventBuilderModel eldEventBuilderModel();

    EldUnidentifiedDataDiagModel eldUnidentifiedDataDiagModel();

    ShipmentModel shipmentModel();

    EldCertificationModel eldCertificationModel();

    EldStatusHelper eldStatusHelper();

    EldDriverEditModel eldDriverEditModel();

    /**
     * Use this accessor under its spelling as it stands; the implementing component overrides
     * exactly this signature.
     */
    EldDataTransferModel dataTransfertModel();

    EldUnidentifiedEventModel unidentifiedEventModel();

    EldRuleMonitorModel eldRuleMonitorModel();

    EldDataChangeModel eldDataChangeModel();

    LogDiagnosticsModel logDiagnosticModel();

    EldMonitorModel eldMonitorModel();

    SignoutModel signoutModel();

    EldRuleViolationMonitorModel eldRuleViolationMonitorModel();

    DvirDataAccessModel dvirDataAccessModel();

    VehicleRestClient vehicleRestClient();

    ReportDataAccess reportDataAccess();

    /**
     * Adding or renaming an accessor here changes the contract that the component implementation
     * must match exactly.
     */
    ContextHistoryModel contextHistoryModel();
}

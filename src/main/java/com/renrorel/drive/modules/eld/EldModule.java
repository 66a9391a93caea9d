/*
 * Builds the ELD object graph as Dagger bindings. Each provider method receives its collaborators
 * as parameters, which Dagger resolves from other bindings in the same component, passes them to a
 * constructor and returns the result, mostly under an interface type. Every provider is
 * @Singleton, so each bound type is created once per component and that one instance reaches every
 * consumer; this is how EldDataAccess, EldDataChangeModel, EldRuleMonitorModel and the event
 * builder become state shared across the graph. The single back-reference, from the data transfer
 * model to the event builder, is attached by a setter inside the event builder provider, because
 * Dagger rejects constructor cycles at compile time. The last two methods re-expose existing
 * singletons under legacy types rather than creating new objects.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.android.modules.javascript.AssetFileResolver;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldCertificationModel;
import com.renrorel.drive.modules.eld.models.EldCertificationModelImpl;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldContextDataAccessImpl;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldDataChangeModelImpl;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.EldDataTransferModelImpl;
import com.renrorel.drive.modules.eld.models.EldDriverEditModel;
import com.renrorel.drive.modules.eld.models.EldDriverEditModelImpl;
import com.renrorel.drive.modules.eld.models.EldDriverModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.EldModelImpl;
import com.renrorel.drive.modules.eld.models.EldProposalModel;
import com.renrorel.drive.modules.eld.models.EldProposalModelImpl;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.eld.models.EldTelematicModelImpl;
import com.renrorel.drive.modules.eld.models.EldUnidentifiedEventModel;
import com.renrorel.drive.modules.eld.models.EldUnidentifiedEventModelImpl;
import com.renrorel.drive.modules.eld.models.ShipmentModel;
import com.renrorel.drive.modules.eld.models.ShipmentModelImpl;
import com.renrorel.drive.modules.eld.models.debug.EldDebugModel;
import com.renrorel.drive.modules.eld.models.debug.EldDebugModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldDataTransferDiagMonitorImpl;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldEngineSyncDataDiagnosticMonitor;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldEngineSyncDataDiagnosticMonitorImpl;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldMissingDataDiagMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldMissingDataDiagMonitorModelDriverImpl;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldPowerDataDiagMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldPowerDataDiagMonitorModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldUnidentifiedDataDiagModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldAirMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldAirMalfuncMonitorModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataRecordingMalfunctionMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataRecordingMalfunctionMonitorModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataTransferMalfuncMonitorImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldEngineSyncMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldEngineSyncMalfuncMonitorModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPowerMalfunctionModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPowerMalfunctionModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldTimeMalfuncMonitorImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldTimeMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleHosEventMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModelImpl;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleViolationMonitorModel;
import com.renrorel.drive.modules.eld.models.rules.DataFileResolver;
import com.renrorel.drive.modules.eld.models.rules.EldRuleModel;
import com.renrorel.drive.modules.eld.models.rules.EldRuleModelImpl;
import com.renrorel.drive.modules.eld.mvp.DriverSummaryDataModel;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.renrorel.drive.modules.javascript.HtmlHostFactory;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.system.TimeModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.eld.EldDataAccessLegacy;
import com.norlebex.drive.modules.eld.EldModelLegacy;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * eld module provides.
 * - models that have legacy interfaces are exported as those too
 */
@dagger.Module
public class EldModule {


    /**
     * Top-level ELD model. Dagger resolves every parameter before this body runs, so asking for
     * EldModel first builds the monitor aggregate, the event builder, the telematic, unidentified,
     * proposal, certification, shipment and data-change models, and their dependencies. Because
     * EldEventBuilderModel and EldDataTransferModel are both parameters, the event builder
     * provider has already run and called the transfer model's setter by the time EldModelImpl is
     * constructed, so the transfer model it receives already holds its event builder.
     */
    @Provides
    @Singleton
    EldModel providesEldModel(Application application,
                                        UserModel userModel,
                                        DriverModel driverModel,
                                        AccountModel accountModel,
                                        SyncModuleClient syncModuleClient,
                                        AssignmentModel assignmentModel,
                                        EldMonitorModel eldMonitorModel,
                                        ResourceResolverModel resourceResolverModel,
                                        TelematicModel telematicModel,
                                        ScreenModel screenModel,
                                        EldTelematicModel eldTelematicModel,
                                        DriverLogContextModel driverLogContextModel,
                                        EldDataAccess eldDataAccess,
                                        EldEventBuilderModel eldEventBuilderModel,
                                        CardModel cardModel,
                                        ResourceResolverModel resourceResolverModel1,
                                        SchedulerProvider schedulerProvider,
                                        EldContextDataAccess eldContextDataAccess,
                                        EldDriverModel eldDriverModel,
                                        EldUnidentifiedEventModel eldUnidentifiedEventModel,
                                        EldProposalModel eldProposalModel,
                                        EldDataTransferModel eldDataTransferModel,
                                        ShipmentModel shipmentModel,
                                        EldCertificationModel eldCertificationModel,
                                        EldDataChangeModel eldDataChangeModel,
                                        EldRuleViolationMonitorModel eldRuleViolationMonitorModel,
                                        EldRuleHosEventMonitorModel eldRuleHosEventMonitorModel,
                                        EventBroadcast eventBroadcast, VehicleModel vehicleModel,
                                        EldRuleMonitorModel eldRuleMonitorModel) {
        // Constructor order differs from parameter order: driverLogContextModel comes before
        // screenModel, the event builder before eldTelematicModel, and eldContextDataAccess before
        // shipmentModel. Most arguments have distinct types, so the compiler rejects a misplaced
        // one. The two ResourceResolverModel arguments share a type and would compile even if
        // swapped; they are both filled from the same unqualified binding.
        return new EldModelImpl(application,
                userModel,
                driverModel,
                accountModel,
                syncModuleClient,
                assignmentModel,
                eldMonitorModel,
                resourceResolverModel,
                telematicModel,
                driverLogContextModel,
                screenModel,
                eldEventBuilderModel,
                eldTelematicModel,
                eldDataAccess,
                eldContextDataAccess,
                shipmentModel,
                resourceResolverModel1,
                cardModel,
                eldUnidentifiedEventModel,
                eldDriverModel,
                schedulerProvider,
                eldCertificationModel,
                eldProposalModel,
                eldDataTransferModel,
                eldDataChangeModel,
                eldRuleViolationMonitorModel,
                eldRuleHosEventMonitorModel,
                eventBroadcast,
                vehicleModel,
                eldRuleMonitorModel);
    }

    /**
     * Event builder provider, and the one place that closes the loop between event building and
     * data transfer. Its parameters include EldMonitorModel and EldPosMalfuncMonitorModel, so the
     * whole monitor aggregate is constructed before the builder. That includes the two data
     * transfer monitors, which therefore receive the transfer model while its event builder is
     * still unset. EldDataTransferModel is requested here only so this provider can hand the new
     * builder back to it.
     */
    @Provides
    @Singleton
    EldEventBuilderModel providesEldBuilderModel(LocationModel locationModel,
                                                           DriverLogContextModel driverLogContextModel,
                                                           TelematicModel telematicModel,
                                                           UserModel userModel,
                                                           KeyValueStoreModel keyValueStoreModel,
                                                           DatabaseFactory databaseFactory,
                                                           EldDataAccess eldDataAccess,
                                                           SyncModuleClient syncModuleClient,
                                                           Application application,
                                                           EldPosMalfuncMonitorModel eldPosMalfuncMonitorModel,
                                                           EldContextDataAccess eldContextDataAccess,
                                                           VehicleModel vehicleModel,
                                                           EldMonitorModel eldMonitorModel,
                                                           SchedulerProvider schedulerProvider,
                                                           EldDataTransferModel eldDataTransferModel,
                                                           ResourceResolverModel resourceResolverModel,
                                                           DriverModel driverModel,
                                                           EldDataChangeModel eldDataChangeModel) {
        // The constructor takes vehicleModel before userModel and eldContextDataAccess before
        // eldPosMalfuncMonitorModel, which is not the parameter order. EldDataTransferModel is not
        // a constructor argument here, and the transfer model's constructor does not take the
        // builder either. This keeps the two bindings free of a constructor cycle that Dagger
        // would refuse.
        EldEventBuilderModel eventBuilderModel = new EldEventBuilderModel(locationModel,
                driverLogContextModel,
                telematicModel,
                vehicleModel,
                userModel,
                keyValueStoreModel,
                databaseFactory, eldDataAccess,
                syncModuleClient, application,
                eldContextDataAccess,
                eldPosMalfuncMonitorModel, eldMonitorModel,
                schedulerProvider,
                resourceResolverModel,
                driverModel,
                eldDataChangeModel);
        // Links the transfer model to this builder after both objects exist. The setter runs only
        // when this provider executes, which happens the first time anything in the component
        // needs EldEventBuilderModel. The binding is scoped, so it runs at most once per
        // component. Until then the transfer model singleton holds no event builder, so any code
        // path that reaches the transfer model before the builder is requested runs without it.
        eldDataTransferModel.setEventBuilderModel(eventBuilderModel);
        // Returns the same instance that was just set on the transfer model. Through the singleton
        // scope, the transfer model and every other consumer of EldEventBuilderModel share one
        // builder.
        return eventBuilderModel;
    }

    /**
     * Unidentified event model. It depends on EldEventBuilderModel, so obtaining it also forces
     * the transfer model back-link above. EldStatusHelper comes from the provider near the end of
     * this module and is shared with the telematic model.
     */
    @Provides
    @Singleton
    EldUnidentifiedEventModel providesEldUnidentifiedModel(DriverLogContextModel driverLogContextModel,
                                                                     EldDataAccess eldDataAccess,
                                                                     EldEventBuilderModel eventBuilderModel,
                                                                     ResourceResolverModel resourceResolverModel,
                                                                     DatabaseFactory databaseFactory,
                                                                     Application application,
                                                                     AssignmentModel assignmentModel,
                                                                     VehicleModel vehicleModel,
                                                                     ScreenModel screenModel,
                                                                     TelematicModel telematicModel,
                                                                     SyncModuleClient syncModuleClient,
                                                                     DriverModel driverModel,
                                                                     SchedulerProvider schedulerProvider, CardModel cardModel,
                                                                     EldStatusHelper eldStatusHelper,
                                                                     EldContextDataAccess eldContextDataAccess) {
        // Arguments are reordered relative to the parameters: eventBuilderModel is second, and
        // syncModuleClient comes before eldDataAccess. The last four values, schedulerProvider,
        // cardModel, eldStatusHelper and eldContextDataAccess, are passed in parameter order.
        return new EldUnidentifiedEventModelImpl(driverLogContextModel,
                eventBuilderModel,
                resourceResolverModel,
                databaseFactory,
                application,
                assignmentModel,
                vehicleModel,
                screenModel,
                syncModuleClient,
                eldDataAccess,
                telematicModel,
                driverModel,
                schedulerProvider, cardModel, eldStatusHelper, eldContextDataAccess);
    }

    /**
     * ELD telematic model. Its parameter set matches the unidentified event provider except that
     * it adds EldDataChangeModel, AccountModel and LocationModel and drops EldContextDataAccess.
     * Like that provider, it receives the shared event builder and status helper.
     */
    @Provides
    @Singleton
    EldTelematicModel providesEldTelematicModel(DriverLogContextModel driverLogContextModel,
                                                          EldDataAccess eldDataAccess,
                                                          EldEventBuilderModel eventBuilderModel,
                                                          ResourceResolverModel resourceResolverModel,
                                                          DatabaseFactory databaseFactory,
                                                          Application application,
                                                          AssignmentModel assignmentModel,
                                                          VehicleModel vehicleModel,
                                                          ScreenModel screenModel,
                                                          TelematicModel telematicModel,
                                                          SyncModuleClient syncModuleClient,
                                                          DriverModel driverModel,
                                                          SchedulerProvider schedulerProvider,
                                                          CardModel cardModel,
                                                          EldStatusHelper eldStatusHelper,
                                                          EldDataChangeModel eldDataChangeModel,
                                                          AccountModel accountModel,
                                                          LocationModel locationModel) {
        // telematicModel precedes syncModuleClient and eldDataAccess here, while the unidentified
        // event constructor takes syncModuleClient, then eldDataAccess, then telematicModel. The
        // two constructors look alike but are not interchangeable in argument order.
        return new EldTelematicModelImpl(driverLogContextModel,
                eventBuilderModel,
                resourceResolverModel,
                databaseFactory,
                application,
                assignmentModel,
                vehicleModel,
                screenModel,
                telematicModel,
                syncModuleClient,
                eldDataAccess,
                driverModel,
                schedulerProvider,
                cardModel,
                eldStatusHelper,
                eldDataChangeModel,
                accountModel,
                locationModel);
    }

    /**
     * Time malfunction monitor, combining telematics, assignment, device monitoring, account and
     * TimeModel state with database access. Only EldMonitorModel consumes this binding here, where
     * it arrives under the parameter name timeModel.
     */
    @Provides
    @Singleton
    EldTimeMalfuncMonitorModel providesEldTimeMonitorModel(TelematicModel telematicModel,
                                                                     AssignmentModel assignmentModel,
                                                                     CardModel cardModel,
                                                                     ResourceResolverModel resourceResolverModel,
                                                                     DeviceMonitor deviceMonitor,
                                                                     AccountModel accountModel,
                                                                     TimeModel timeModel,
                                                                     DatabaseFactory databaseFactory,
                                                                     EldDataAccess eldDataAccess,
                                                                     SchedulerProvider schedulerProvider) {
        // Arguments are passed in the same order as the parameters, so this constructor mirrors
        // the provider signature one to one.
        return new EldTimeMalfuncMonitorImpl(telematicModel,
                assignmentModel,
                cardModel,
                resourceResolverModel,
                deviceMonitor,
                accountModel,
                timeModel,
                databaseFactory,
                eldDataAccess,
                schedulerProvider);
    }

    /**
     * Air malfunction monitor, built from Application, DeviceMonitor, card, database, account and
     * ELD data access. It is consumed by EldMonitorModel.
     */
    @Provides
    @Singleton
    EldAirMalfuncMonitorModel providesEldAirplaneMonitorModel(Application application,
                                                                        DeviceMonitor deviceMonitor,
                                                                        CardModel cardModel,
                                                                        DatabaseFactory databaseFactory,
                                                                        AccountModel accountModel,
                                                                        EldDataAccess eldDataAccess,
                                                                        SchedulerProvider schedulerProvider) {
        // Arguments follow the parameter order unchanged.
        return new EldAirMalfuncMonitorModelImpl(application, deviceMonitor, cardModel, databaseFactory,
                accountModel, eldDataAccess, schedulerProvider);
    }

    /**
     * Data recording malfunction monitor. It is consumed by EldMonitorModel and EldDebugModel, and
     * through the singleton scope both hold the same instance.
     */
    @Provides
    @Singleton
    EldDataRecordingMalfunctionMonitorModel providesEldDataRecordingMonitorModel(Application application,
                                                                                           DatabaseFactory databaseFactory,
                                                                                           AccountModel accountModel,
                                                                                           EldDataAccess eldDataAccess,
                                                                                           SchedulerProvider schedulerProvider) {
        // Takes the application, database factory, account model, ELD data access and scheduler in
        // the order the provider receives them.
        return new EldDataRecordingMalfunctionMonitorModelImpl(application, databaseFactory, accountModel, eldDataAccess, schedulerProvider);
    }

    /**
     * Power data diagnostic monitor, fed into EldMonitorModel next to the power malfunction
     * monitor, which has an identical parameter list.
     */
    @Provides
    @Singleton
    EldPowerDataDiagMonitorModel providesEldPowerDataDiagMonitorModel(DatabaseFactory databaseFactory,
                                                                                AccountModel accountModel,
                                                                                TelematicModel telematicModel,
                                                                                AssignmentModel assignmentModel,
                                                                                SchedulerProvider schedulerProvider,
                                                                                EldDataAccess eldDataAccess,
                                                                                CardModel cardModel,
                                                                                ResourceResolverModel resourceResolverModel,
                                                                                VehicleModel vehicleModel) {
        // The constructor order differs from the parameter order: eldDataAccess is third and
        // telematicModel last.
        return new EldPowerDataDiagMonitorModelImpl(databaseFactory, accountModel, eldDataAccess,
                schedulerProvider, assignmentModel, vehicleModel, telematicModel);
    }

    /**
     * Power malfunction monitor. It has the same parameter types as the power data diagnostic
     * provider, but it is a separate binding and a separate singleton instance.
     */
    @Provides
    @Singleton
    EldPowerMalfunctionModel providesEldPowerMalfunctionPowerModel(DatabaseFactory databaseFactory,
                                                                             AccountModel accountModel,
                                                                             TelematicModel telematicModel,
                                                                             AssignmentModel assignmentModel,
                                                                             SchedulerProvider schedulerProvider,
                                                                             EldDataAccess eldDataAccess,
                                                                             CardModel cardModel,
                                                                             ResourceResolverModel resourceResolverModel,
                                                                             VehicleModel vehicleModel) {
        // This constructor receives telematicModel third, before the assignment and scheduler
        // values, so it does not match the power data diagnostic constructor's order.
        return new EldPowerMalfunctionModelImpl(databaseFactory, accountModel, telematicModel,
                assignmentModel, schedulerProvider, eldDataAccess, cardModel,
                resourceResolverModel, vehicleModel);
    }

    /**
     * Bound under its concrete Impl type rather than an interface, so a consumer must request
     * EldDataTransferMalfuncMonitorImpl itself; EldMonitorModel does exactly that. It receives the
     * shared EldDataTransferModel.
     */
    @Provides
    @Singleton
    EldDataTransferMalfuncMonitorImpl providesEldDataTransferMalfuncMonitor(DatabaseFactory databaseFactory,
                                                                                      AccountModel accountModel,
                                                                                      SchedulerProvider schedulerProvider,
                                                                                      EldDataAccess eldDataAccess,
                                                                                      CardModel cardModel,
                                                                                      ResourceResolverModel resourceResolverModel,
                                                                                      EldDataTransferModel eldDataTransferModel) {
        // cardModel and resourceResolverModel come first and eldDataTransferModel last. The event
        // builder provider depends on EldMonitorModel, which depends on this monitor, so this
        // constructor runs while the transfer model has no event builder yet.
        return new EldDataTransferMalfuncMonitorImpl(cardModel, resourceResolverModel, accountModel,
                databaseFactory, eldDataAccess, schedulerProvider, eldDataTransferModel);
    }

    /**
     * Data transfer diagnostic monitor, also bound under its concrete Impl type, with the same
     * parameter list as the data transfer malfunction provider and the same shared transfer model.
     */
    @Provides
    @Singleton
    EldDataTransferDiagMonitorImpl providesEldDataTransferDiagMonitor(DatabaseFactory databaseFactory,
                                                                                AccountModel accountModel,
                                                                                SchedulerProvider schedulerProvider,
                                                                                EldDataAccess eldDataAccess,
                                                                                CardModel cardModel,
                                                                                ResourceResolverModel resourceResolverModel,
                                                                                EldDataTransferModel eldDataTransferModel) {
        // Argument order is identical to the malfunction counterpart's constructor. The two
        // classes still produce two distinct singletons.
        return new EldDataTransferDiagMonitorImpl(cardModel, resourceResolverModel, accountModel,
                databaseFactory, eldDataAccess, schedulerProvider, eldDataTransferModel);
    }

    /**
     * Aggregates the malfunction, diagnostic and rule monitors into one EldMonitorModel, which
     * EldModel and the event builder both consume. Several parameter names do not match their
     * types: timeModel is the EldTimeMalfuncMonitorModel, not TimeModel; eldLocationMonitorModel
     * is the EldPosMalfuncMonitorModel; eldDataDiagnosticDriverMonitorModel is the missing data
     * monitor; eldDataUnIdentifiedDriverMonitorModel is the unidentified data diagnostic model.
     */
    @Provides
    @Singleton
    EldMonitorModel providesEldMonitorModel(EldTimeMalfuncMonitorModel timeModel,
                                                      EldAirMalfuncMonitorModel eldAirMalfuncMonitorModel,
                                                      EldPosMalfuncMonitorModel eldLocationMonitorModel,
                                                      EldDataRecordingMalfunctionMonitorModel eldDataRecordingMalfunctionMonitorModel,
                                                      EldMissingDataDiagMonitorModel eldDataDiagnosticDriverMonitorModel,
                                                      EldUnidentifiedDataDiagModel eldDataUnIdentifiedDriverMonitorModel,
                                                      EldPowerDataDiagMonitorModel eldPowerDataDiagMonitorModel,
                                                      EldPowerMalfunctionModel eldPowerMalfunctionModel,
                                                      ResourceResolverModel resourceResolverModel,
                                                      DriverModel driverModel,
                                                      EldDataTransferMalfuncMonitorImpl eldDataTransferMalfuncMonitor,
                                                      SchedulerProvider schedulerProvider, EldEngineSyncMalfuncMonitorModel eldEngineSyncMalfuncMonitorModel,
                                                      EldEngineSyncDataDiagnosticMonitor eldEngineSyncDataDiagnosticMonitor,
                                                      EldDataTransferDiagMonitorImpl eldDataTransferDiagMonitor,
                                                      EldRuleMonitorModel eldRuleMonitorModel) {
        // eldDataTransferMalfuncMonitor is passed ahead of resourceResolverModel and driverModel,
        // unlike the parameter order. The eldRuleMonitorModel handed over here is the same
        // singleton that EldModel and the rule violation and HOS event monitors receive, so rule
        // state seen by all of them is shared.
        return new EldMonitorModelImpl(timeModel,
                eldAirMalfuncMonitorModel,
                eldLocationMonitorModel,
                eldDataRecordingMalfunctionMonitorModel,
                eldDataDiagnosticDriverMonitorModel,
                eldDataUnIdentifiedDriverMonitorModel,
                eldPowerDataDiagMonitorModel,
                eldPowerMalfunctionModel,
                eldDataTransferMalfuncMonitor,
                resourceResolverModel,
                driverModel,
                schedulerProvider, eldEngineSyncMalfuncMonitorModel,
                eldEngineSyncDataDiagnosticMonitor,
                eldDataTransferDiagMonitor,
                eldRuleMonitorModel);
    }

    /**
     * EldDriverModel is constructed directly as its own class and bound under that class. It
     * depends on the shared event builder, so requesting it also triggers the transfer model
     * back-link.
     */
    @Provides
    @Singleton
    EldDriverModel providesEldModelDriver(EldDataAccess eldDataAccess,
                                                    DriverModel driverModel,
                                                    EldEventBuilderModel eventBuilderModel) {
        // Receives data access, the driver model and the event builder in parameter order.
        return new EldDriverModel(eldDataAccess,
                driverModel,
                eventBuilderModel);
    }

    /**
     * Position malfunction monitor. It draws on location, telematics, key-value storage and
     * TimeModel. The event builder, EldMonitorModel and EldDebugModel all take it, and the
     * singleton scope gives them one shared instance.
     */
    @Provides
    @Singleton
    EldPosMalfuncMonitorModel providesEldLocationMonitorModel(TelematicModel telematicModel,
                                                                        AssignmentModel assignmentModel,
                                                                        DeviceMonitor deviceMonitor,
                                                                        AccountModel accountModel,
                                                                        TimeModel timeModel,
                                                                        LocationModel locationModel,
                                                                        KeyValueStoreModel keyValueStoreModel,
                                                                        DatabaseFactory databaseFactory,
                                                                        EldDataAccess eldDataAccess,
                                                                        SchedulerProvider schedulerProvider,
                                                                        VehicleModel vehicleModel) {
        // vehicleModel is appended after schedulerProvider, matching the parameter list, where it
        // also comes last.
        return new EldPosMalfuncMonitorModelImpl(telematicModel,
                assignmentModel,
                deviceMonitor,
                accountModel,
                timeModel,
                locationModel,
                keyValueStoreModel,
                databaseFactory,
                eldDataAccess,
                schedulerProvider, vehicleModel);
    }

    /**
     * Missing data diagnostic monitor, bound to EldMissingDataDiagMonitorModelDriverImpl. It takes
     * PushObservable and ScreenModel alongside sync, user, account and data-change models.
     * EldMonitorModel and EldDebugModel share this instance.
     */
    @Provides
    @Singleton
    EldMissingDataDiagMonitorModel providesEldMissingDataDiagMonitorModel(DatabaseFactory databaseFactory,
                                                                                    SyncModuleClient syncModuleClient,
                                                                                    DriverModel driverModel,
                                                                                    PushObservable pushObservable,
                                                                                    SchedulerProvider schedulerProvider, UserModel userModel,
                                                                                    AccountModel accountModel,
                                                                                    EldDataAccess eldDataAccess,
                                                                                    ScreenModel screenModel, EldDataChangeModel eldDataChangeModel) {
        // The constructor receives the values in parameter order, from databaseFactory through
        // eldDataChangeModel.
        return new EldMissingDataDiagMonitorModelDriverImpl(databaseFactory,
                syncModuleClient,
                driverModel,
                pushObservable,
                schedulerProvider, userModel, accountModel, eldDataAccess, screenModel, eldDataChangeModel);
    }

    /**
     * Data transfer model. It has two SchedulerProvider parameters with the same unqualified type,
     * so Dagger fills both from one binding. Its event builder is not a dependency here and is
     * attached later by the event builder provider's setter.
     */
    @Provides
    @Singleton
    EldDataTransferModel providesEldDataTransfertModel(KeyValueStoreModel keyValueStoreModel,
                                                                 EldDataAccess eldDataAccess,
                                                                 SchedulerProvider schedulerProvider, EldEventRestClient
                                                                         eldEventRestClient,
                                                                 SchedulerProvider schedulerProvider2) {
        // eldDataAccess is placed before schedulerProvider and keyValueStoreModel, and
        // schedulerProvider2 goes last after the EldEventRestClient. The constructor takes no
        // EldEventBuilderModel, which leaves the graph acyclic for Dagger.
        return new EldDataTransferModelImpl(eldDataAccess, schedulerProvider, keyValueStoreModel, null,
                eldEventRestClient, schedulerProvider2);
    }

    /**
     * Driver summary data model, bound under its own class. It combines the user, log context,
     * driver, data access, sync and data-change models.
     */
    @Provides
    @Singleton
    DriverSummaryDataModel provideDriverSummaryDataModel(DriverModel driverModel, EldDataAccess eldDataAccess,
                                                                   UserModel userModel,
                                                                   DriverLogContextModel driverLogContextModel,
                                                                   SyncModuleClient syncModuleClient,
                                                                   EldDataChangeModel eldDataChangeModel,
                                                                   SchedulerProvider schedulerProvider) {
        // userModel and driverLogContextModel are moved ahead of driverModel relative to the
        // parameter list.
        return new DriverSummaryDataModel(userModel, driverLogContextModel, driverModel, eldDataAccess,
                syncModuleClient, eldDataChangeModel, schedulerProvider);
    }

    /**
     * The log context depends only on three non-ELD models, so nothing in this module has to be
     * built before it. The singleton is shared by the EldModel, event builder, unidentified event,
     * telematic, driver summary and proposal providers.
     */
    @Provides
    @Singleton
    DriverLogContextModel providesEldLogContextModel(DriverModel driverModel,
                                                               AccountModel accountModel,
                                                               AssignmentModel assignmentModel) {
        // Constructed directly as DriverLogContextModel, with arguments in parameter order.
        return new DriverLogContextModel(driverModel, accountModel, assignmentModel);
    }

    /**
     * Debug model. It holds the shared position, data recording and missing data monitors, so
     * state it reads or changes through them is the same state EldMonitorModel sees.
     */
    @Provides
    @Singleton
    EldDebugModel providesEldDebugModel(Application application,
                                                  EldPosMalfuncMonitorModel eldPosMalfuncMonitorModel,
                                                  EldDataRecordingMalfunctionMonitorModel eldDataRecordingMalfunctionMonitorModel,
                                                  EldMissingDataDiagMonitorModel eldMissingDataDiagMonitorModel,
                                                  EldContextDataAccess eldContextDataAccess,
                                                  DriverModel driverModel,
                                                  DatabaseFactory databaseFactory,
                                                  SchedulerProvider schedulerProvider,
                                                  EldDataAccess eldDataAccess) {
        // The three monitors are passed right after the application, followed by the context data
        // access, driver, database, scheduler and data access.
        return new EldDebugModelImpl(application, eldPosMalfuncMonitorModel,
                eldDataRecordingMalfunctionMonitorModel,
                eldMissingDataDiagMonitorModel,
                eldContextDataAccess, driverModel, databaseFactory, schedulerProvider, eldDataAccess);
    }

    /**
     * Context data access, built on the shared EldDataAccess and EldDataChangeModel. It is
     * consumed by EldModel, the event builder and the unidentified event, unidentified data,
     * debug, shipment, proposal and certification providers.
     */
    @Provides
    @Singleton
    EldContextDataAccess providesEldContextDAtaAccess(DriverModel driverModel,
                                                                UserModel userModel,
                                                                AccountModel accountModel,
                                                                EldDataAccess eldDataAccess, KeyValueStoreModel keyValueStoreModel,
                                                                DatabaseFactory databaseFactory, SchedulerProvider schedulerProvider,
                                                                EldDataChangeModel eldDataChangeModel) {
        // The constructor starts with userModel and accountModel before driverModel, and takes
        // keyValueStoreModel ahead of eldDataAccess, unlike the parameter order.
        return new EldContextDataAccessImpl(userModel, accountModel, driverModel, databaseFactory, keyValueStoreModel, eldDataAccess,
                schedulerProvider, eldDataChangeModel);
    }

    /**
     * Unidentified data diagnostic model, constructed directly as its own class and consumed only
     * by EldMonitorModel among these providers. It needs EldContextDataAccess, so the context data
     * access and the data-change model are built first.
     */
    @Provides
    @Singleton
    EldUnidentifiedDataDiagModel providesEldUnidentifiedDataDiagModel(CardModel cardModel,
                                                                                AssignmentModel assignmentModel,
                                                                                ResourceResolverModel resourceResolverModel,
                                                                                EldDataAccess eldDataAccess,
                                                                                AccountModel accountModel,
                                                                                DriverModel driverModel,
                                                                                SchedulerProvider schedulerProvider,
                                                                                EldContextDataAccess eldContextDataAccess,
                                                                                VehicleModel vehicleModel,
                                                                                DatabaseFactory databaseFactory,
                                                                                SyncModuleClient syncModuleClient,
                                                                                TelematicModel telematicModel) {
        // Arguments keep the parameter order, from cardModel through telematicModel.
        return new EldUnidentifiedDataDiagModel(cardModel, assignmentModel, resourceResolverModel,
                eldDataAccess, accountModel,
                driverModel,
                schedulerProvider,
                eldContextDataAccess,
                vehicleModel,
                databaseFactory,
                syncModuleClient,
                telematicModel);
    }

    /**
     * Engine sync malfunction monitor, built from database, account, data access, scheduler,
     * assignment, vehicle and telematic models.
     */
    @Provides
    @Singleton
    EldEngineSyncMalfuncMonitorModel providesEldEngineSyncMalfuncMonitorModel(DatabaseFactory databaseFactory,
                                                                                        AccountModel accountModel,
                                                                                        EldDataAccess eldDataAccess,
                                                                                        SchedulerProvider schedulerProvider,
                                                                                        AssignmentModel assignmentModel,
                                                                                        VehicleModel vehicleModel,
                                                                                        TelematicModel telematicModel) {
        // Arguments are passed in the same order the provider receives them.
        return new EldEngineSyncMalfuncMonitorModelImpl(databaseFactory,
                accountModel,
                eldDataAccess,
                schedulerProvider,
                assignmentModel,
                vehicleModel,
                telematicModel);
    }

    /**
     * Engine sync data diagnostic monitor. It has exactly the same parameter types as the engine
     * sync malfunction provider but is a separate binding, so EldMonitorModel receives two
     * distinct objects.
     */
    @Provides
    @Singleton
    EldEngineSyncDataDiagnosticMonitor providesEldEngineSyncDataDiagnosticMonitor(DatabaseFactory databaseFactory,
                                                                                            AccountModel accountModel,
                                                                                            EldDataAccess eldDataAccess,
                                                                                            SchedulerProvider schedulerProvider,
                                                                                            AssignmentModel assignmentModel,
                                                                                            VehicleModel vehicleModel,
                                                                                            TelematicModel telematicModel) {
        // The constructor order matches the malfunction counterpart's, with the seven values in
        // parameter order.
        return new EldEngineSyncDataDiagnosticMonitorImpl(databaseFactory, accountModel, eldDataAccess, schedulerProvider,
                assignmentModel, vehicleModel, telematicModel);
    }


    /**
     * Rule monitor, shared by EldMonitorModel, EldModel and the rule violation and HOS event
     * monitors. It depends on EldRuleModel, so the rule model and its DataFileResolver are built
     * before it.
     */
    @Provides
    @Singleton
    EldRuleMonitorModel providesEldRuleMonitorModel(SyncModuleClient syncModuleClient,
                                                              DriverModel driverModel,
                                                              AccountModel accountModel,
                                                              CardModel cardModel,
                                                              ScreenModel screenModel,
                                                              ResourceResolverModel resourceResolverModel,
                                                              PushObservable pushObservable,
                                                              SchedulerProvider schedulerProvider,
                                                              UserModel userModel,
                                                              EldDataAccess eldDataAccess, EldRuleModel eldRuleModel, EldDataChangeModel eldDataChangeModel) {
        // Passes the twelve values in parameter order, ending with the rule model and the
        // data-change model.
        return new EldRuleMonitorModelImpl(syncModuleClient, driverModel, accountModel, cardModel, screenModel,
                resourceResolverModel, pushObservable, schedulerProvider, userModel, eldDataAccess, eldRuleModel,
                eldDataChangeModel);
    }


    /**
     * Shipment model, which records through the shared event builder and context data access.
     */
    @Provides
    @Singleton
    ShipmentModel providesShipmentModel(Application application,
                                                  DriverModel driverModel,
                                                  AccountModel accountModel,
                                                  ResourceResolverModel resourceResolverModel,
                                                  EldDataAccess eldDataAccess,
                                                  AssignmentModel assignmentModel,
                                                  EldEventBuilderModel eventBuilderModel,
                                                  EldContextDataAccess eldContextDataAccess,
                                                  SchedulerProvider schedulerProvider, CardModel cardModel) {
        // resourceResolverModel and application lead the constructor arguments, and accountModel
        // precedes driverModel, which differs from the parameter order.
        return new ShipmentModelImpl(resourceResolverModel, application,
                accountModel, driverModel,
                assignmentModel, eldContextDataAccess,
                eventBuilderModel, schedulerProvider, cardModel);
    }

    /**
     * Proposal model, built from the driver, user, card, sync, context data access, data-change
     * and log context models.
     */
    @Provides
    @Singleton
    EldProposalModel providesEldProposalModel(Application application,
                                                        DriverModel driverModel,
                                                        UserModel userModel,
                                                        ResourceResolverModel resourceResolverModel,
                                                        EldDataAccess eldDataAccess,
                                                        CardModel cardModel,
                                                        SyncModuleClient syncModuleClient,
                                                        EldContextDataAccess eldContextDataAccess,
                                                        SchedulerProvider schedulerProvider,
                                                        EldDataChangeModel eldDataChangeModel,
                                                        DriverLogContextModel driverLogContextModel) {
        // schedulerProvider is moved ahead of syncModuleClient and eldContextDataAccess, while the
        // other values keep their relative order.
        return new EldProposalModelImpl(application,
                driverModel,
                userModel,
                resourceResolverModel,
                eldDataAccess,
                cardModel,
                schedulerProvider, syncModuleClient, eldContextDataAccess, eldDataChangeModel, driverLogContextModel);
    }

    /**
     * Driver edit model. No other provider in this module takes it as a parameter, so the
     * singleton is only created when something else in the component requests EldDriverEditModel.
     */
    @Provides
    @Singleton
    EldDriverEditModel providesEldDriverEditModel(Application application,
                                                            DriverModel driverModel,
                                                            AccountModel accountModel,
                                                            AssignmentModel assignmentModel,
                                                            UserModel userModel,
                                                            EldDataAccess eldDataAccess,
                                                            SyncModuleClient syncModuleClient,
                                                            SchedulerProvider schedulerProvider,
                                                            DatabaseFactory databaseFactory) {
        // schedulerProvider precedes syncModuleClient and databaseFactory in the constructor,
        // which differs from the parameter order.
        return new EldDriverEditModelImpl(application,
                driverModel,
                accountModel,
                assignmentModel,
                userModel,
                eldDataAccess,
                schedulerProvider, syncModuleClient, databaseFactory);
    }

    /**
     * Certification model. It takes the shared event builder, so constructing it also ensures the
     * transfer model's back-link has been set.
     */
    @Provides
    @Singleton
    EldCertificationModel providesEldCertificationModel(Application application,
                                                                  DriverModel driverModel,
                                                                  UserModel userModel,
                                                                  ResourceResolverModel resourceResolverModel,
                                                                  EldDataAccess eldDataAccess,
                                                                  SyncModuleClient syncModuleClient,
                                                                  SchedulerProvider schedulerProvider,
                                                                  EldContextDataAccess eldContextDataAccess,
                                                                  AccountModel accountModel,
                                                                  AssignmentModel assignmentModel,
                                                                  DatabaseFactory databaseFactory,
                                                                  EldEventBuilderModel eldEventBuilderModel,
                                                                  CardModel cardModel,
                                                                  EldDataChangeModel eldDataChangeModel) {
        // The constructor takes schedulerProvider second and defers resourceResolverModel and
        // userModel until after eldContextDataAccess, unlike the parameter list.
        return new EldCertificationModelImpl(application,
                schedulerProvider, driverModel,
                accountModel,
                assignmentModel,
                syncModuleClient,
                eldDataAccess,
                eldContextDataAccess,
                resourceResolverModel, userModel, databaseFactory, eldEventBuilderModel, cardModel, eldDataChangeModel);
    }

    /**
     * Data-change model. It depends only on sync, scheduler, driver, data access and assignment,
     * so it can be built before any other ELD model here. Many providers in this module take it,
     * and they all share this one instance.
     */
    @Provides
    @Singleton
    EldDataChangeModel providesEldDataChangeModel(SyncModuleClient syncModuleClient,
                                                            SchedulerProvider schedulerProvider,
                                                            DriverModel driverModel,
                                                            EldDataAccess eldDataAccess,
                                                            AssignmentModel assignmentModel) {
        // Arguments are passed in parameter order.
        return new EldDataChangeModelImpl(syncModuleClient,
                schedulerProvider,
                driverModel,
                eldDataAccess,
                assignmentModel);
    }

    /**
     * Rule model, built from HtmlHostFactory, AssetFileResolver and the DataFileResolver provided
     * just below. Its only consumer here is the rule monitor provider.
     */
    @Provides
    @Singleton
    EldRuleModel providesEldRuleModel(HtmlHostFactory htmlHostFactory, AssetFileResolver assetFileResolver,
                                                DataFileResolver dataFileResolver,
                                                EldDataAccess eldDataAccess, SchedulerProvider schedulerProvider) {
        // The five values are forwarded unchanged and in order.
        return new EldRuleModelImpl(htmlHostFactory, assetFileResolver, dataFileResolver, eldDataAccess, schedulerProvider);
    }

    /**
     * DataFileResolver is bound as its own class. It depends on the shared data access, user model
     * and data-change model.
     */
    @Provides
    @Singleton
    DataFileResolver providesDataFileResolver(EldDataAccess eldDataAccess,
                                                        UserModel userModel, EldDataChangeModel eldDataChangeModel) {
        // The constructor takes the same three values in parameter order.
        return new DataFileResolver(eldDataAccess, userModel, eldDataChangeModel);
    }

    /**
     * Status helper, shared by the unidentified event and telematic providers. It depends only on
     * data access, driver, account, assignment and scheduler.
     */
    @Provides
    @Singleton
    EldStatusHelper providesEldStatusHelper(EldDataAccess eldDataAccess,
                                                      DriverModel driverModel,
                                                      AccountModel accountModel,
                                                      AssignmentModel assignmentModel,
                                                      SchedulerProvider schedulerProvider) {
        // Constructed directly with the values in parameter order.
        return new EldStatusHelper(eldDataAccess, driverModel, accountModel, assignmentModel, schedulerProvider);
    }

    /**
     * Rule violation monitor, constructed directly as its own class. It has the same parameter
     * list as the HOS event monitor provider and receives the same shared rule monitor and event
     * builder, so both observe one rule state.
     */
    @Provides
    @Singleton
    EldRuleViolationMonitorModel providesEldRuleViolationMonitorModel(Application application,
                                                                                EldRuleMonitorModel eldRuleMonitor,
                                                                                EldEventBuilderModel eldEventBuilderModel,
                                                                                DriverModel driverModel,
                                                                                EldDataChangeModel eldDataChangeModel,
                                                                                CardModel cardModel,
                                                                                EldDataAccess eldDataAccess,
                                                                                ResourceResolverModel resourceResolverModel,
                                                                                SchedulerProvider schedulerProvider) {
        // The nine values are passed in parameter order.
        return new EldRuleViolationMonitorModel(application,
                eldRuleMonitor,
                eldEventBuilderModel,
                driverModel,
                eldDataChangeModel,
                cardModel,
                eldDataAccess,
                resourceResolverModel, schedulerProvider);
    }

    /**
     * HOS event monitor, the sibling of the rule violation provider. Both are passed separately to
     * EldModel.
     */
    @Provides
    @Singleton
    EldRuleHosEventMonitorModel providesEldRuleHosEventMonitorModel(Application application,
                                                                              EldRuleMonitorModel eldRuleMonitor,
                                                                              EldEventBuilderModel eldEventBuilderModel,
                                                                              DriverModel driverModel,
                                                                              EldDataChangeModel eldDataChangeModel,
                                                                              CardModel cardModel,
                                                                              EldDataAccess eldDataAccess,
                                                                              ResourceResolverModel resourceResolverModel,
                                                                              SchedulerProvider schedulerProvider) {
        // Receives the same argument sequence as the rule violation constructor, in parameter
        // order.
        return new EldRuleHosEventMonitorModel(application,
                eldRuleMonitor,
                eldEventBuilderModel,
                driverModel,
                eldDataChangeModel,
                cardModel,
                eldDataAccess,
                resourceResolverModel, schedulerProvider);
    }

    /**
     * legacy, exposes the data access through its legacy interface
     *
     * @param eldDataAccess model implementation
     * @return interface of implementation
     */
    @Provides
    @Singleton
    EldDataAccessLegacy providesEldDataAccessLegacy(EldDataAccess eldDataAccess) {
        // Returns the existing EldDataAccess object itself, so EldDataAccess must be assignable to
        // EldDataAccessLegacy for this to compile. Consumers injecting either type share the same
        // underlying object.
        return eldDataAccess;
    }

    @Provides
    @Singleton
    EldModelLegacy providesEldModelLegacy(EldModel eldModel) {
        // Re-exposes the EldModel singleton, so requesting EldModelLegacy builds the full EldModel
        // dependency graph described above and yields the same EldModelImpl instance that EldModel
        // consumers receive.
        return eldModel;
    }
}

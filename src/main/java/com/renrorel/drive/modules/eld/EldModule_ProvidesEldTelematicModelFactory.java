/*
 * Builds EldTelematicModel, the widest binding in this group, by handing eighteen dependencies to
 * EldModule.providesEldTelematicModel. They include database and location access, telematic,
 * vehicle and assignment models, an EldStatusHelper and an EldDataChangeModel. Resolving this
 * model therefore also resolves the status helper binding and everything that binding needs. The
 * constructor and create only store the module and providers. get then pulls all eighteen in
 * parameter order and rejects null, while the static proxy passes prepared instances straight to
 * the module.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldTelematicModelFactory implements Factory<EldTelematicModel> {
    /**
     * Module whose providesEldTelematicModel method builds the telematic model; this class only
     * gathers its arguments.
     */
    private final EldModule module;

    /**
     * Supplies the DriverLogContextModel, the first argument to the module method.
     */
    private final Provider<DriverLogContextModel> driverLogContextProvider;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    private final Provider<EldEventBuilderModel> eldEventBuilderProvider;

    private final Provider<ResourceResolverModel> resResolverProvider;

    /**
     * Supplies the DatabaseFactory, fifth argument, passed right after the resource resolver.
     */
    private final Provider<DatabaseFactory> databaseFactoryProvider;

    /**
     * Named contextProvider but typed Provider<Application>; its value is the sixth argument, the
     * Application.
     */
    private final Provider<Application> contextProvider;

    private final Provider<AssignmentModel> assignmentModelProvider;

    private final Provider<VehicleModel> vehicleModelProvider;

    private final Provider<ScreenModel> screenModelProvider;

    /**
     * Supplies the TelematicModel, tenth argument, despite the field name.
     */
    private final Provider<TelematicModel> telematicClientProvider;

    private final Provider<SyncModuleClient> syncModuleClientProvider;

    private final Provider<DriverModel> driverModelProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    private final Provider<CardModel> cardModelProvider;

    /**
     * Status helper dependency, fifteenth argument. Each get asks it again, so sharing one helper
     * with other consumers depends on this provider.
     */
    private final Provider<EldStatusHelper> eldStatusHelperProvider;

    private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

    private final Provider<AccountModel> accountModelProvider;

    /**
     * Supplies the LocationModel, the last of the eighteen arguments.
     */
    private final Provider<LocationModel> locationModelProvider;

    /**
     * Stores all eighteen providers without calling them. Because they are only resolved in get, a
     * provider whose own dependencies are not ready causes no failure at construction time.
     */
    public EldModule_ProvidesEldTelematicModelFactory(
            EldModule module,
            Provider<DriverLogContextModel> driverLogContextProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<EldEventBuilderModel> eldEventBuilderProvider,
            Provider<ResourceResolverModel> resResolverProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<Application> contextProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<VehicleModel> vehicleModelProvider,
            Provider<ScreenModel> screenModelProvider,
            Provider<TelematicModel> telematicClientProvider,
            Provider<SyncModuleClient> syncModuleClientProvider,
            Provider<DriverModel> driverModelProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<CardModel> cardModelProvider,
            Provider<EldStatusHelper> eldStatusHelperProvider,
            Provider<EldDataChangeModel> eldDataChangeModelProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<LocationModel> locationModelProvider) {
        this.module = module;
        this.driverLogContextProvider = driverLogContextProvider;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.eldEventBuilderProvider = eldEventBuilderProvider;
        this.resResolverProvider = resResolverProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.contextProvider = contextProvider;
        this.assignmentModelProvider = assignmentModelProvider;
        this.vehicleModelProvider = vehicleModelProvider;
        this.screenModelProvider = screenModelProvider;
        this.telematicClientProvider = telematicClientProvider;
        this.syncModuleClientProvider = syncModuleClientProvider;
        this.driverModelProvider = driverModelProvider;
        this.schedulerProvider = schedulerProvider;
        this.cardModelProvider = cardModelProvider;
        this.eldStatusHelperProvider = eldStatusHelperProvider;
        this.eldDataChangeModelProvider = eldDataChangeModelProvider;
        this.accountModelProvider = accountModelProvider;
        this.locationModelProvider = locationModelProvider;
    }

    @Override
    public EldTelematicModel get() {
        // Resolves the eighteen providers left to right, from the driver log context to the
        // location model. The first one that throws stops the call before the rest are built. If
        // providesEldTelematicModel returns null, checkNotNull throws a NullPointerException with
        // the message below rather than returning it.
        return Preconditions.checkNotNull(
                module.providesEldTelematicModel(
                        driverLogContextProvider.get(),
                        eldDataAccessProvider.get(),
                        eldEventBuilderProvider.get(),
                        resResolverProvider.get(),
                        databaseFactoryProvider.get(),
                        contextProvider.get(),
                        assignmentModelProvider.get(),
                        vehicleModelProvider.get(),
                        screenModelProvider.get(),
                        telematicClientProvider.get(),
                        syncModuleClientProvider.get(),
                        driverModelProvider.get(),
                        schedulerProvider.get(),
                        cardModelProvider.get(),
                        eldStatusHelperProvider.get(),
                        eldDataChangeModelProvider.get(),
                        accountModelProvider.get(),
                        locationModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static form of the constructor; each of the eighteen providers is passed through in the same
     * position, so adding a dependency means updating the fields, the constructor, this method and
     * get together.
     */
    public static Factory<EldTelematicModel> create(
            EldModule module,
            Provider<DriverLogContextModel> driverLogContextProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<EldEventBuilderModel> eldEventBuilderProvider,
            Provider<ResourceResolverModel> resResolverProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<Application> contextProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<VehicleModel> vehicleModelProvider,
            Provider<ScreenModel> screenModelProvider,
            Provider<TelematicModel> telematicClientProvider,
            Provider<SyncModuleClient> syncModuleClientProvider,
            Provider<DriverModel> driverModelProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<CardModel> cardModelProvider,
            Provider<EldStatusHelper> eldStatusHelperProvider,
            Provider<EldDataChangeModel> eldDataChangeModelProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<LocationModel> locationModelProvider) {
        return new EldModule_ProvidesEldTelematicModelFactory(
                module,
                driverLogContextProvider,
                eldDataAccessProvider,
                eldEventBuilderProvider,
                resResolverProvider,
                databaseFactoryProvider,
                contextProvider,
                assignmentModelProvider,
                vehicleModelProvider,
                screenModelProvider,
                telematicClientProvider,
                syncModuleClientProvider,
                driverModelProvider,
                schedulerProvider,
                cardModelProvider,
                eldStatusHelperProvider,
                eldDataChangeModelProvider,
                accountModelProvider,
                locationModelProvider);
    }

    /**
     * Accepts already-built dependencies, with the module as instance, and returns the module's
     * result without a null check.
     */
    public static EldTelematicModel proxyProvidesEldTelematicModel(
            EldModule instance,
            DriverLogContextModel driverLogContextModel,
            EldDataAccess eldDataAccess,
            EldEventBuilderModel eldEventBuilderModel,
            ResourceResolverModel resResolverModel,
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
        // Forwards the arguments positionally; the resource resolver and database factory share
        // one line but remain the fourth and fifth arguments.
        return instance.providesEldTelematicModel(driverLogContextModel,
                eldDataAccess,
                eldEventBuilderModel,
                resResolverModel, databaseFactory,
                application,
                assignmentModel,
                vehicleModel,
                screenModel,
                telematicModel,
                syncModuleClient,
                driverModel,
                schedulerProvider,
                cardModel,
                eldStatusHelper,
                eldDataChangeModel,
                accountModel,
                locationModel);
    }
}

/*
 * Builds the binding typed EldTimeMalfuncMonitorModel through
 * EldModule.providesEldTimeMonitorModel, from ten dependencies: telematic, assignment, card,
 * resource resolver, device monitor, account, time, database factory, data access and scheduler
 * objects. get resolves all ten providers in that order on every call and throws a
 * NullPointerException if the module returns null. The static proxy forwards prepared instances to
 * the same method without that check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldTimeMalfuncMonitorModel;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.TimeModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The factory's type parameter, EldTimeMalfuncMonitorModel, is the type this binding produces,
 * even though the class and the module method carry the TimeMonitor name; consumers must request
 * that type.
 */
public final class EldModule_ProvidesEldTimeMonitorModelFactory implements Factory<EldTimeMalfuncMonitorModel> {
    /**
     * Module whose providesEldTimeMonitorModel method constructs the monitor.
     */
    private final EldModule module;

    /**
     * Supplies the TelematicModel, the first argument of the module method.
     */
    private final Provider<TelematicModel> telematicModelProvider;

    private final Provider<AssignmentModel> assignmentModelProvider;

    private final Provider<CardModel> cardModelProvider;

    private final Provider<ResourceResolverModel> resourceResolverModelProvider;

    /**
     * Supplies the DeviceMonitor, fifth argument.
     */
    private final Provider<DeviceMonitor> deviceMonitorProvider;

    private final Provider<AccountModel> accountModelProvider;

    /**
     * Supplies the TimeModel, seventh argument, placed between the account model and the database
     * factory.
     */
    private final Provider<TimeModel> timeModelProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    /**
     * Supplies the SchedulerProvider, the last argument.
     */
    private final Provider<SchedulerProvider> schedulerProvider;

    /**
     * Stores the module and the ten providers only; none is invoked until get.
     */
    public EldModule_ProvidesEldTimeMonitorModelFactory(
            EldModule module,
            Provider<TelematicModel> telematicModelProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<CardModel> cardModelProvider,
            Provider<ResourceResolverModel> resourceResolverModelProvider,
            Provider<DeviceMonitor> deviceMonitorProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<TimeModel> timeModelProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<SchedulerProvider> schedulerProvider) {
        this.module = module;
        this.telematicModelProvider = telematicModelProvider;
        this.assignmentModelProvider = assignmentModelProvider;
        this.cardModelProvider = cardModelProvider;
        this.resourceResolverModelProvider = resourceResolverModelProvider;
        this.deviceMonitorProvider = deviceMonitorProvider;
        this.accountModelProvider = accountModelProvider;
        this.timeModelProvider = timeModelProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public EldTimeMalfuncMonitorModel get() {
        // Arguments are evaluated left to right, so the telematic model is obtained first and the
        // scheduler provider last, and an exception in one provider skips the later ones. A null
        // monitor from the module is rejected with the message below.
        return Preconditions.checkNotNull(
                module.providesEldTimeMonitorModel(
                        telematicModelProvider.get(),
                        assignmentModelProvider.get(),
                        cardModelProvider.get(),
                        resourceResolverModelProvider.get(),
                        deviceMonitorProvider.get(),
                        accountModelProvider.get(),
                        timeModelProvider.get(),
                        databaseFactoryProvider.get(),
                        eldDataAccessProvider.get(),
                        schedulerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Equivalent to the constructor and returned as the Factory interface. The ten providers are
     * passed through positionally, in the same order as the fields.
     */
    public static Factory<EldTimeMalfuncMonitorModel> create(
            EldModule module,
            Provider<TelematicModel> telematicModelProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<CardModel> cardModelProvider,
            Provider<ResourceResolverModel> resourceResolverModelProvider,
            Provider<DeviceMonitor> deviceMonitorProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<TimeModel> timeModelProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<SchedulerProvider> schedulerProvider) {
        return new EldModule_ProvidesEldTimeMonitorModelFactory(
                module,
                telematicModelProvider,
                assignmentModelProvider,
                cardModelProvider,
                resourceResolverModelProvider,
                deviceMonitorProvider,
                accountModelProvider,
                timeModelProvider,
                databaseFactoryProvider,
                eldDataAccessProvider,
                schedulerProvider);
    }

    /**
     * Takes built dependencies plus the module, here named instance, and bypasses both the
     * providers and the null check.
     */
    public static EldTimeMalfuncMonitorModel proxyProvidesEldTimeMonitorModel(
            EldModule instance,
            TelematicModel telematicModel,
            AssignmentModel assignmentModel,
            CardModel cardModel,
            ResourceResolverModel resourceResolverModel,
            DeviceMonitor deviceMonitor,
            AccountModel accountModel,
            TimeModel timeModel,
            DatabaseFactory databaseFactory,
            EldDataAccess eldDataAccess,
            SchedulerProvider schedulerProvider) {
        // The ten arguments go to providesEldTimeMonitorModel in its declared order; the result is
        // returned as is, null included.
        return instance.providesEldTimeMonitorModel(telematicModel, assignmentModel, cardModel, resourceResolverModel, deviceMonitor, accountModel, timeModel, databaseFactory, eldDataAccess, schedulerProvider);
    }
}

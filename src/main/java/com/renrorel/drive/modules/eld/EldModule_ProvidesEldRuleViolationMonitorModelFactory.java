/*
 * Builds EldRuleViolationMonitorModel by passing nine dependencies to
 * EldModule.providesEldRuleViolationMonitorModel: the Application, a rule monitor, an event
 * builder model, and driver, data change, card, data access, resource resolver and scheduler
 * objects. One of them is an EldRuleMonitorModel, so resolving this binding also resolves whatever
 * binding supplies the rule monitor. As with the other factories in this package, get pulls every
 * provider on each call and refuses a null result. The static proxy forwards already-built
 * arguments straight to the module without that check.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleViolationMonitorModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldRuleViolationMonitorModelFactory implements Factory<EldRuleViolationMonitorModel> {
    /**
     * Module instance that performs the construction; every path in this class delegates to its
     * providesEldRuleViolationMonitorModel method.
     */
    private final EldModule module;

    /**
     * Supplies the android Application, passed as the first argument to the module method.
     */
    private final Provider<Application> applicationProvider;

    /**
     * Link to the rule monitor. Because get asks this provider again on every call, whether the
     * violation monitor shares one rule monitor with other consumers is decided by the provider
     * given here, not by this factory.
     */
    private final Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider;

    /**
     * Supplies the EldEventBuilderModel, third argument of the module method.
     */
    private final Provider<EldEventBuilderModel> builderModelProvider;

    private final Provider<DriverModel> driverModelProvider;

    private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

    private final Provider<CardModel> cardModelProvider;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    private final Provider<ResourceResolverModel> resResolverProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    /**
     * Stores the module and the nine providers without calling any of them, so no dependency is
     * created while the graph is being wired.
     */
    public EldModule_ProvidesEldRuleViolationMonitorModelFactory(
            EldModule module,
            Provider<Application> applicationProvider,
            Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider,
            Provider<EldEventBuilderModel> builderModelProvider,
            Provider<DriverModel> driverModelProvider,
            Provider<EldDataChangeModel> eldDataChangeModelProvider,
            Provider<CardModel> cardModelProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<ResourceResolverModel> resResolverProvider,
            Provider<SchedulerProvider> schedulerProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.eldRuleMonitorModelProvider = eldRuleMonitorModelProvider;
        this.builderModelProvider = builderModelProvider;
        this.driverModelProvider = driverModelProvider;
        this.eldDataChangeModelProvider = eldDataChangeModelProvider;
        this.cardModelProvider = cardModelProvider;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.resResolverProvider = resResolverProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public EldRuleViolationMonitorModel get() {
        // Arguments are resolved left to right, with the Application first and the rule monitor
        // second. A failure while building the rule monitor therefore aborts before the builder,
        // driver or later providers run. A null return from the module raises a
        // NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.providesEldRuleViolationMonitorModel(
                        applicationProvider.get(),
                        eldRuleMonitorModelProvider.get(),
                        builderModelProvider.get(),
                        driverModelProvider.get(),
                        eldDataChangeModelProvider.get(),
                        cardModelProvider.get(),
                        eldDataAccessProvider.get(),
                        resResolverProvider.get(),
                        schedulerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static factory method equivalent to the constructor; the provider order must match the
     * constructor's, since every parameter is passed through positionally.
     */
    public static Factory<EldRuleViolationMonitorModel> create(
            EldModule module,
            Provider<Application> applicationProvider,
            Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider,
            Provider<EldEventBuilderModel> builderModelProvider,
            Provider<DriverModel> driverModelProvider,
            Provider<EldDataChangeModel> eldDataChangeModelProvider,
            Provider<CardModel> cardModelProvider,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<ResourceResolverModel> resResolverProvider,
            Provider<SchedulerProvider> schedulerProvider) {
        return new EldModule_ProvidesEldRuleViolationMonitorModelFactory(
                module,
                applicationProvider,
                eldRuleMonitorModelProvider,
                builderModelProvider,
                driverModelProvider,
                eldDataChangeModelProvider,
                cardModelProvider,
                eldDataAccessProvider,
                resResolverProvider,
                schedulerProvider);
    }

    /**
     * Direct call path for callers that already hold every dependency; it neither consults
     * providers nor checks the result for null.
     */
    public static EldRuleViolationMonitorModel proxyProvidesEldRuleViolationMonitorModel(
            EldModule module,
            Application application,
            EldRuleMonitorModel eldRuleMonitorModel,
            EldEventBuilderModel builderModel,
            DriverModel driverModel,
            EldDataChangeModel eldDataChangeModel,
            CardModel cardModel,
            EldDataAccess eldDataAccess,
            ResourceResolverModel resResolverModel,
            SchedulerProvider schedulerProvider) {
        // The nine arguments are forwarded in exactly the order the module method declares, from
        // the Application first to the scheduler provider last.
        return module.providesEldRuleViolationMonitorModel(application, eldRuleMonitorModel, builderModel, driverModel, eldDataChangeModel, cardModel, eldDataAccess, resResolverModel, schedulerProvider);
    }
}

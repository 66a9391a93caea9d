/*
 * Builds EldStatusHelper by passing five dependencies to EldModule.providesEldStatusHelper: an
 * EldDataAccess, a DriverModel, an AccountModel, an AssignmentModel and a SchedulerProvider. get
 * resolves all five providers on each call, in that order, and turns a null result into a
 * NullPointerException. The static proxy performs the same module call with prepared instances and
 * without the check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldStatusHelperFactory implements Factory<EldStatusHelper> {
    /**
     * Module whose providesEldStatusHelper method creates the helper.
     */
    private final EldModule module;

    private final Provider<EldDataAccess> eldDataAccessProvider;

    /**
     * Despite its name, this field is typed Provider<DriverModel>, and its value fills the
     * DriverModel slot, the second argument of providesEldStatusHelper.
     */
    private final Provider<DriverModel> userModelProvider;

    private final Provider<AccountModel> accountModelProvider;

    private final Provider<AssignmentModel> assignmentModelProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    /**
     * Keeps the providers without resolving them; nothing is built until get.
     */
    public EldModule_ProvidesEldStatusHelperFactory(
            EldModule module,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<DriverModel> userModelProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<SchedulerProvider> schedulerProvider) {
        this.module = module;
        this.eldDataAccessProvider = eldDataAccessProvider;
        this.userModelProvider = userModelProvider;
        this.accountModelProvider = accountModelProvider;
        this.assignmentModelProvider = assignmentModelProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public EldStatusHelper get() {
        // Data access is resolved first and the scheduler last. A provider that throws prevents
        // the remaining ones from running, and a null helper from the module is rejected with the
        // message below.
        return Preconditions.checkNotNull(
                module.providesEldStatusHelper(
                        eldDataAccessProvider.get(),
                        userModelProvider.get(),
                        accountModelProvider.get(),
                        assignmentModelProvider.get(),
                        schedulerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same as the constructor, exposed through the Factory interface; the parameter order is
     * positional and must not be shuffled.
     */
    public static Factory<EldStatusHelper> create(
            EldModule module,
            Provider<EldDataAccess> eldDataAccessProvider,
            Provider<DriverModel> userModelProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<AssignmentModel> assignmentModelProvider,
            Provider<SchedulerProvider> schedulerProvider) {
        return new EldModule_ProvidesEldStatusHelperFactory(
                module,
                eldDataAccessProvider,
                userModelProvider,
                accountModelProvider,
                assignmentModelProvider,
                schedulerProvider);
    }

    /**
     * The module parameter here is named instance but plays the same role as the module field; no
     * provider or null check is involved.
     */
    public static EldStatusHelper proxyProvidesEldStatusHelper(
            EldModule instance,
            EldDataAccess eldDataAccess,
            DriverModel driverModel,
            AccountModel accountModel,
            AssignmentModel assignmentModel,
            SchedulerProvider schedulerProvider) {
        return instance.providesEldStatusHelper(eldDataAccess, driverModel, accountModel, assignmentModel, schedulerProvider);
    }
}

/*
 * Supplies DriverLogContextModel instances by calling EldModule.providesEldLogContextModel with a
 * driver model, an account model and an assignment model, each drawn from its Provider on every
 * get call. A null result from the module method is turned into a NullPointerException. The static
 * proxy method calls the same module method with ready values and no null check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldLogContextModelFactory implements Factory<DriverLogContextModel> {
    private final EldModule module;

    /**
     * Typed as a Provider of DriverModel despite its name; it supplies the first argument of
     * providesEldLogContextModel.
     */
    private final Provider<DriverModel> userModelProvider;

    private final Provider<AccountModel> accountModelProvider;

    private final Provider<AssignmentModel> assignmentModelProvider;

    public EldModule_ProvidesEldLogContextModelFactory(EldModule module,
            Provider<DriverModel> userModelProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<AssignmentModel> assignmentModelProvider) {
        this.module = module;
        this.userModelProvider = userModelProvider;
        this.accountModelProvider = accountModelProvider;
        this.assignmentModelProvider = assignmentModelProvider;
    }

    @Override
    public DriverLogContextModel get() {
        // The providers are asked in argument order (driver, then account, then assignment) before
        // the module method runs; an exception from one stops the rest.
        return Preconditions.checkNotNull(
                module.providesEldLogContextModel(userModelProvider.get(), accountModelProvider.get(), assignmentModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DriverLogContextModel> create(EldModule module,
            Provider<DriverModel> userModelProvider,
            Provider<AccountModel> accountModelProvider,
            Provider<AssignmentModel> assignmentModelProvider) {
        return new EldModule_ProvidesEldLogContextModelFactory(module, userModelProvider, accountModelProvider, assignmentModelProvider);
    }

    /**
     * Proxies {@link EldModule#providesEldLogContextModel(DriverModel, AccountModel, AssignmentModel)}.
     */
    public static DriverLogContextModel proxyProvidesEldLogContextModel(EldModule instance,
            DriverModel userModel, AccountModel accountModel, AssignmentModel assignmentModel) {
        // Returns whatever the module method returns, null included.
        return instance.providesEldLogContextModel(userModel, accountModel, assignmentModel);
    }
}

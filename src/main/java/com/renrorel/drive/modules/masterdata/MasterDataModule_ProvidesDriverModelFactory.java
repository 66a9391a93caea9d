/*
 * Supplies a DriverModel to Dagger: each get() call asks all seven dependency providers for an
 * instance, passes them in order to MasterDataModule.providesDriverModel, and rejects a null
 * result. The static create method builds the factory from the module and its providers. The
 * static proxy method calls the module directly with arguments that are already resolved, so it
 * skips both the providers and the null check.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModule_ProvidesDriverModelFactory implements Factory<DriverModel> {
    /**
     * Module whose providesDriverModel does the actual construction; it is held, not created here,
     * so any state the module keeps is shared by every get() call.
     */
    private final MasterDataModule module;
    private final Provider<Application> contextProvider;
    private final Provider<AccountModel> accountModelProvider;
    private final Provider<UserModel> userModelProvider;
    private final Provider<ContextHistoryModel> assignmentHistoryModelProvider;
    private final Provider<CardModel> cardModelProvider;
    private final Provider<AssignmentModel> assignmentModelProvider;
    private final Provider<SchedulerProvider> schedulerProvider;

    /**
     * Only stores references; nothing is resolved until get() runs, so building the factory never
     * constructs any dependency.
     */
    public MasterDataModule_ProvidesDriverModelFactory(MasterDataModule module, Provider<Application> contextProvider, Provider<AccountModel> accountModelProvider, Provider<UserModel> userModelProvider, Provider<ContextHistoryModel> assignmentHistoryModelProvider, Provider<CardModel> cardModelProvider, Provider<AssignmentModel> assignmentModelProvider, Provider<SchedulerProvider> schedulerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.accountModelProvider = accountModelProvider;
        this.userModelProvider = userModelProvider;
        this.assignmentHistoryModelProvider = assignmentHistoryModelProvider;
        this.cardModelProvider = cardModelProvider;
        this.assignmentModelProvider = assignmentModelProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public DriverModel get() {
        // Providers are queried in argument order on every call and nothing is cached here, so
        // each get() returns whatever the module produces for that call. A null return makes
        // Preconditions.checkNotNull throw a NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.providesDriverModel(contextProvider.get(), accountModelProvider.get(), userModelProvider.get(), assignmentHistoryModelProvider.get(), cardModelProvider.get(), assignmentModelProvider.get(), schedulerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DriverModel> create(MasterDataModule module, Provider<Application> contextProvider, Provider<AccountModel> accountModelProvider, Provider<UserModel> userModelProvider, Provider<ContextHistoryModel> assignmentHistoryModelProvider, Provider<CardModel> cardModelProvider, Provider<AssignmentModel> assignmentModelProvider, Provider<SchedulerProvider> schedulerProvider) {
        return new MasterDataModule_ProvidesDriverModelFactory(module, contextProvider, accountModelProvider, userModelProvider, assignmentHistoryModelProvider, cardModelProvider, assignmentModelProvider, schedulerProvider);
    }

    /**
     * This method simply returns the result of {@link MasterDataModule#providesDriverModel(Application, AccountModel, UserModel, ContextHistoryModel, CardModel, AssignmentModel, SchedulerProvider)}.
     */
    public static DriverModel proxyProvidesDriverModel(MasterDataModule instance, Application context, AccountModel accountModel, UserModel userModel, ContextHistoryModel assignmentHistoryModel, CardModel cardModel, AssignmentModel assignmentModel, SchedulerProvider schedulerProvider) {
        // Passes its arguments through unchanged, so a null from the module reaches the caller
        // instead of being rejected as in get().
        return instance.providesDriverModel(context, accountModel, userModel, assignmentHistoryModel, cardModel, assignmentModel, schedulerProvider);
    }
}

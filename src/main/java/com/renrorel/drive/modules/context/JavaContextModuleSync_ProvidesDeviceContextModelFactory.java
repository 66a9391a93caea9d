/*
 * Builds a DeviceContextModel by resolving each dependency from its Provider and passing it to
 * JavaContextModuleSync.providesDeviceContextModel. get resolves the four providers at call time,
 * in the order application, account, assignment, history. checkNotNull turns a null result into a
 * NullPointerException with the given message. create is a static shortcut for the constructor,
 * and the proxy method calls the module directly with values that are already resolved.
 */
package com.renrorel.drive.modules.context;

import android.app.Application;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JavaContextModuleSync_ProvidesDeviceContextModelFactory implements Factory<DeviceContextModel> {
	private final JavaContextModuleSync module;

	/**
	 * Providers are held instead of values, so each get call asks them again; any reuse of
	 * instances depends on the providers themselves.
	 */
	private final Provider<Application> applicationProvider;

	private final Provider<AccountModel> accountModelProvider;

	private final Provider<AssignmentModel> assignmentModelProvider;

	private final Provider<ContextHistoryModel> contextHistoryModelProvider;

	public JavaContextModuleSync_ProvidesDeviceContextModelFactory(
			JavaContextModuleSync module,
			Provider<Application> applicationProvider,
			Provider<AccountModel> accountModelProvider,
			Provider<AssignmentModel> assignmentModelProvider,
			Provider<ContextHistoryModel> contextHistoryModelProvider) {
		this.module = module;
		this.applicationProvider = applicationProvider;
		this.accountModelProvider = accountModelProvider;
		this.assignmentModelProvider = assignmentModelProvider;
		this.contextHistoryModelProvider = contextHistoryModelProvider;
	}

	@Override
	public DeviceContextModel get() {
		// The module is called every time get runs, so a new model is returned per call unless the
		// caller caches it.
		return
				Preconditions.checkNotNull(
						module.providesDeviceContextModel(
								applicationProvider.get(),
								accountModelProvider.get(),
								assignmentModelProvider.get(),
								contextHistoryModelProvider.get()),
						"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<DeviceContextModel> create(
			JavaContextModuleSync module,
			Provider<Application> applicationProvider,
			Provider<AccountModel> accountModelProvider,
			Provider<AssignmentModel> assignmentModelProvider,
			Provider<ContextHistoryModel> contextHistoryModelProvider) {
		return new JavaContextModuleSync_ProvidesDeviceContextModelFactory(
				module, applicationProvider, accountModelProvider, assignmentModelProvider, contextHistoryModelProvider);
	}

	/**
	 * This method simply returns the input {@code module.providesDeviceContextModel(application, accountModel, assignmentModel, contextHistoryModel)} with the
	 * right input parameter types and return type. We provide this in order to avoid specifying parameter types in order to invoke the method since Java can
	 * perform method type inference to figure it out.
	 */
	public static DeviceContextModel proxyProvidesDeviceContextModel(
			JavaContextModuleSync module,
			Application application,
			AccountModel accountModel,
			AssignmentModel assignmentModel,
			ContextHistoryModel contextHistoryModel) {
		// It takes values instead of providers, so no provider lookup and no null check happen
		// here.
		return module.providesDeviceContextModel(application, accountModel, assignmentModel, contextHistoryModel);
	}
}

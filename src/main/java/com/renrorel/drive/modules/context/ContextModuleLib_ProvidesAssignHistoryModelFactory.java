package com.renrorel.drive.modules.context;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.database.DatabaseFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds the module and a database factory provider. It caches nothing, so every get calls the
 * module again.
 */
public final class ContextModuleLib_ProvidesAssignHistoryModelFactory implements Factory<ContextHistoryModel> {
	private final ContextModuleLib module;

	private final Provider<DatabaseFactory> databaseFactoryProvider;

	public ContextModuleLib_ProvidesAssignHistoryModelFactory(ContextModuleLib module, Provider<DatabaseFactory> databaseFactoryProvider) {
		this.module = module;
		this.databaseFactoryProvider = databaseFactoryProvider;
	}

	/**
	 * The provider is resolved on each call. A null model from the module throws
	 * NullPointerException carrying the message below.
	 */
	@Override
	public ContextHistoryModel get() {
		return Preconditions.checkNotNull(
				module.providesAssignHistoryModel(databaseFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	/**
	 * Static creator, equivalent to calling the constructor.
	 */
	public static Factory<ContextHistoryModel> create(ContextModuleLib module, Provider<DatabaseFactory> databaseFactoryProvider) {
		return new ContextModuleLib_ProvidesAssignHistoryModelFactory(module, databaseFactoryProvider);
	}

	/**
	 * This method simply returns the input {@code module.providesAssignHistoryModel(databaseFactory)} with the right input parameter types and return type. We
	 * provide this in order to avoid specifying parameter types in order to invoke the method since Java can perform method type inference to figure it out.
	 */
	public static ContextHistoryModel proxyProvidesAssignHistoryModel(ContextModuleLib module, DatabaseFactory databaseFactory) {
		return module.providesAssignHistoryModel(databaseFactory);
	}
}

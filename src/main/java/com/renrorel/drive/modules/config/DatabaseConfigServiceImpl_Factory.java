/*
 * Dagger factory that builds a DatabaseConfigServiceImpl from a DatabaseFactory taken from its
 * provider on each get() call. Unlike the presenter factories, it has no members injector step.
 */
package com.renrorel.drive.modules.config;

import com.renrorel.drive.modules.database.DatabaseFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseConfigServiceImpl_Factory implements Factory<DatabaseConfigServiceImpl>
{
	private final Provider<DatabaseFactory> databaseFactoryProvider;

	public DatabaseConfigServiceImpl_Factory(
			Provider<DatabaseFactory> databaseFactoryProvider)
	{
		this.databaseFactoryProvider = databaseFactoryProvider;
	}

	@Override
	public DatabaseConfigServiceImpl get()
	{
		// Each call constructs a new instance.
		return new DatabaseConfigServiceImpl(databaseFactoryProvider.get());
	}

	public static Factory<DatabaseConfigServiceImpl> create(
		Provider<DatabaseFactory> databaseFactoryProvider)
	{
		// Static alternative to the constructor with the same single parameter.
		return new DatabaseConfigServiceImpl_Factory(databaseFactoryProvider);
	}
}

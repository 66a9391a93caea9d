/*
 * Dependency-injection module that supplies a ContextHistoryModelImpl built on the injected
 * DatabaseFactory; no scope is declared, so each injection gets a new instance.
 */
package com.renrorel.drive.modules.context;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.context.models.ContextHistoryModelImpl;
import com.renrorel.drive.modules.database.DatabaseFactory;

import dagger.Module;
import dagger.Provides;

@Module
public class ContextModuleLib {
	@Provides
	ContextHistoryModel providesAssignHistoryModel(DatabaseFactory databaseFactory) {
		return new ContextHistoryModelImpl(databaseFactory);
	}
}

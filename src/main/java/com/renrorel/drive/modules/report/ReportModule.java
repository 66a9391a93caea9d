/*
 * Dagger module that binds ReportDataAccess to one ReportDataAccessImpl, built from the injected
 * DatabaseFactory and SyncModuleClient and shared within the component's singleton scope.
 */
package com.renrorel.drive.modules.report;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.report.model.ReportDataAccess;
import com.renrorel.drive.modules.report.model.ReportDataAccessImpl;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ReportModule {

	@Provides
	@Singleton
	ReportDataAccess providesReportDataAccess(DatabaseFactory databaseFactory,
											  SyncModuleClient syncModuleClient) {
		return new ReportDataAccessImpl(databaseFactory, syncModuleClient);
	}
}

/*
 * Declares the Dagger module that builds the four ELD synchronizers. Each is scoped @Singleton, so
 * a component hands out one instance of each. Every synchronizer receives the Application, the
 * database factory, its own REST client, the event broadcaster, the scheduler provider and the
 * key-value store. Only the event and event-day synchronizers also take the shared EldDataAccess.
 * The REST clients come from unscoped methods in EldModuleLib, so each synchronizer gets a client
 * instance of its own rather than one shared with other consumers.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportRestClient;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldEventDayRestClient;
import com.renrorel.drive.modules.eld.sync.EldEventDaySynchronizer;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.renrorel.drive.modules.eld.sync.EldEventSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldRuleSetRestClient;
import com.renrorel.drive.modules.eld.sync.EldRuleSetSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class EldModuleSync
{
	/**
	 * The parameters here run broadcast, scheduler, data access, while the event-day method below
	 * runs broadcast, data access, scheduler. Each matching factory's constructor and get() follow
	 * their own method's order. Because the two types differ, mixing the orders up fails to
	 * compile instead of passing wrong values.
	 */
	@Provides
	@Singleton
	EldEventSynchronizer providesEldEventSynchronisation(final Application application, final DatabaseFactory databaseFactory,
														 final EldEventRestClient restClient, final EventBroadcast broadcast,
														 final SchedulerProvider schedulerProvider, final EldDataAccess eldDataAccess,
														 final KeyValueStoreModel keyValueStoreModel) {
		return new EldEventSynchronizer(application, databaseFactory, restClient, broadcast, schedulerProvider, eldDataAccess, keyValueStoreModel);
	}

	/**
	 * The argument order passed to the EldEventDaySynchronizer constructor here must match that
	 * class's constructor, which puts eldDataAccess before schedulerProvider.
	 */
	@Provides
	@Singleton
	EldEventDaySynchronizer providesEldEventDaySynchronisation(final Application application, final DatabaseFactory databaseFactory,
														 final EldEventDayRestClient restClient, final EventBroadcast broadcast, final EldDataAccess eldDataAccess,
														 final SchedulerProvider schedulerProvider, final KeyValueStoreModel keyValueStoreModel) {
		return new EldEventDaySynchronizer(application, databaseFactory, restClient, broadcast, eldDataAccess, schedulerProvider, keyValueStoreModel);
	}

	/**
	 * This synchronizer does not receive EldDataAccess, so it does not depend on the singleton
	 * data-access object. The same holds for the device-report synchronizer below.
	 */
	@Provides
	@Singleton
	EldRuleSetSynchronizer providesEldRuleSetSynchronisation(final Application application, final DatabaseFactory databaseFactory,
														 final EldRuleSetRestClient restClient, final EventBroadcast broadcast,
														 final SchedulerProvider schedulerProvider, final KeyValueStoreModel keyValueStoreModel) {
		return new EldRuleSetSynchronizer(application, databaseFactory, restClient, broadcast, schedulerProvider, keyValueStoreModel);
	}

	/**
	 * The method name mentions a report, but the type built is EldDeviceReportSynchronizer. Its
	 * factory class takes its name from this method.
	 */
	@Provides
	@Singleton
	EldDeviceReportSynchronizer providesEldReportSynchronisation(final Application application, final DatabaseFactory databaseFactory,
														 final EldDeviceReportRestClient restClient, final EventBroadcast broadcast,
														 final SchedulerProvider schedulerProvider, final KeyValueStoreModel keyValueStoreModel) {
		return new EldDeviceReportSynchronizer(application, databaseFactory, restClient, broadcast, schedulerProvider, keyValueStoreModel);
	}
}

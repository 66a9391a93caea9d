/*
 * Dagger module providing a `SchedulerProvider` backed by `AppSchedulerProvider`, scoped as
 * `@Singleton`.
 */
package com.renrorel.drive.modules.system;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class JavaSystemModule {

	@Provides @Singleton SchedulerProvider providesSchedulerProvider() {
		return new AppSchedulerProvider();
	}
}

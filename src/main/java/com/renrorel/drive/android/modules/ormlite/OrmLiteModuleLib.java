/*
 * Dagger module that supplies one OrmDatabaseFactoryImpl as the DatabaseFactory, built from the
 * Application and the SchedulerProvider.
 */
package com.renrorel.drive.android.modules.ormlite;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.system.SchedulerProvider;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
@Singleton
public class OrmLiteModuleLib {

    @Provides
    @Singleton
    DatabaseFactory providesDatabaseFactory(Application application, SchedulerProvider schedulerProvider) {
        return new OrmDatabaseFactoryImpl(application, schedulerProvider);
    }

}

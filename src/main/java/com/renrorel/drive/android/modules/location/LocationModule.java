/*
 * Dagger module that binds LocationModel to a single LocationModelImpl, built from the Application
 * and the account, assignment and database services in the graph.
 */
package com.renrorel.drive.android.modules.location;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.location.LocationModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class LocationModule {

    @Provides
    @Singleton
    LocationModel providesLocationModel(Application application, AccountModel accountModel, AssignmentModel assignmentModel, DatabaseFactory databaseFactory) {
        // The constructor looks up the location system service and sets up both Criteria objects
        // on creation.
        return new LocationModelImpl(application, accountModel, assignmentModel, databaseFactory);
    }

}

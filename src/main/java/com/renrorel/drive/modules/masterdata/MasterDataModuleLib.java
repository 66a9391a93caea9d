/*
 * Dagger module binding the user REST client, the vehicle model and the user model. The two models
 * are @Singleton, so each component shares one instance. The user REST client is unscoped, so each
 * injection point gets a new UserRestClient.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.masterdata.model.UserModelImpl;
import com.renrorel.drive.modules.masterdata.model.VehicleModelImpl;
import com.renrorel.drive.modules.masterdata.sync.UserRestClient;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class MasterDataModuleLib {

	@Provides
	UserRestClient providesUserRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel accountModel) {
		return new UserRestClient(serviceDirectory, tokenProvider, accountModel);
	}

	/**
	 * VehicleModel is needed by both account-model providers, which take it as a dependency.
	 */
	@Provides
	@Singleton
	VehicleModel providesVehicleModel(DatabaseFactory databaseFactory) {
		return new VehicleModelImpl(databaseFactory);
	}

	@Provides
	@Singleton
	UserModel providesUserDataModel(Application context, AccountModel accountModel, DatabaseFactory databaseFactory) {
		return new UserModelImpl(context, accountModel, databaseFactory);
	}
}

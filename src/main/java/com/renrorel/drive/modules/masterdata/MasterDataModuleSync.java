/*
 * Dagger module for the synchronisation side of master data. It binds the account and vehicle REST
 * clients, three @Singleton synchronizers for accounts, vehicles and users, a deprecated
 * AccountModel and an AccountModelClient. The synchronizers get the database factory, a REST
 * client, the event broadcast, the scheduler provider and the key-value store. The account
 * synchronizer also gets the account model. UserSynchronizer's UserRestClient comes from a binding
 * outside this module, such as MasterDataModuleLib. AccountModel, AccountRestClient,
 * VehicleRestClient and AccountModelClient are bound in MasterDataModule as well. Dagger rejects
 * duplicate bindings, so only one of the two modules fits in a component.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.masterdata.model.AccountModelClientImpl;
import com.renrorel.drive.modules.masterdata.model.AccountModelImpl;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.masterdata.sync.AccountSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.UserRestClient;
import com.renrorel.drive.modules.masterdata.sync.UserSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.AccountModelClient;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class MasterDataModuleSync {

	/**
	 * Unscoped: every injection creates an AccountRestClient and passes it to the model's setter.
	 * The cast requires AccountModel to be bound to AccountModelImpl, as the provider below does.
	 */
	@Provides
	AccountRestClient providesAccountDataRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel model) {
		AccountRestClient acc = new AccountRestClient(serviceDirectory, tokenProvider, model);
		((AccountModelImpl)model).setAccountRestClient(acc);
		return acc;
	}
	
	/**
	 * Every injection creates a VehicleRestClient and attaches it through the same
	 * AccountModelImpl cast.
	 */
	@Provides
	VehicleRestClient providesVehicleDataRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel model) {
		VehicleRestClient sync = new VehicleRestClient(serviceDirectory, tokenProvider, model);
		((AccountModelImpl)model).setVehicleRestClient(sync);
		return sync;
	}

	@Provides
	@Singleton
	AccountSynchronizer providesAccountDataSynchronisation(Application context, DatabaseFactory databaseFactory, AccountRestClient restClient, EventBroadcast eventBroadcast, AccountModel accountModel, SchedulerProvider schedulerProvider, KeyValueStoreModel keyValueStoreModel) {
		// The constructor takes accountModel before eventBroadcast, the reverse of this method's
		// parameter order.
		return new AccountSynchronizer(context, databaseFactory, restClient, accountModel, eventBroadcast, schedulerProvider, keyValueStoreModel);
	}

	@Provides
	@Singleton
	VehicleSynchronizer providesVehicleDataSynchronisation(Application context, DatabaseFactory databaseFactory, VehicleRestClient restClient, EventBroadcast eventBroadcast, SchedulerProvider schedulerProvider, KeyValueStoreModel keyValueStoreModel) {
		// Unlike the account synchronizer, this one takes no AccountModel.
		return new VehicleSynchronizer(context, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
	}
	
	@Provides
	@Singleton
	UserSynchronizer providesUserDataSynchronisation(Application context, DatabaseFactory databaseFactory, UserRestClient restClient, EventBroadcast eventBroadcast, SchedulerProvider schedulerProvider, KeyValueStoreModel keyValueStoreModel) {
		return new UserSynchronizer(context, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
	}
	
	@Deprecated
	@Provides
	@Singleton
	AccountModel providesAccountModel(Application context, DatabaseFactory databaseFactory, Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, SchedulerProvider schedulerProvider, VehicleModel vehicleModel) {
		// Passes null for the third constructor argument, where MasterDataModule passes a
		// SyncModuleClientLegacy.
		AccountModelImpl impl = new AccountModelImpl(context, databaseFactory, null, schedulerProvider, vehicleModel);
		// The client needs the model, so the model is built first and the client is attached right
		// after.
		AccountRestClient sync = new AccountRestClient(serviceDirectory, tokenProvider, impl);
		impl.setAccountRestClient(sync);
		return impl;
	}

	@Provides
	@Singleton
	AccountModelClient providesAccountModelClient(Application context, DatabaseFactory databaseFactory, SchedulerProvider schedulerProvider) {
		return new AccountModelClientImpl(context, databaseFactory, schedulerProvider);
	}

}

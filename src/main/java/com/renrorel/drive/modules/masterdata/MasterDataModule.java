/*
 * Dagger module binding the account, vehicle-REST, driver and account-client objects. The two
 * unscoped REST-client providers also attach their new client to the injected account model. That
 * model must be the AccountModelImpl built here, because they cast to that class. The @Singleton
 * providers build one shared instance per component, while the unscoped ones run again on every
 * injection. MasterDataModuleSync binds AccountModel, AccountRestClient, VehicleRestClient and
 * AccountModelClient too. Dagger rejects duplicate bindings, so a component can install only one
 * of the two modules.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.masterdata.model.AccountModelClientImpl;
import com.renrorel.drive.modules.masterdata.model.AccountModelImpl;
import com.renrorel.drive.modules.masterdata.model.DriverModelClientImpl;
import com.renrorel.drive.modules.masterdata.model.DriverModelImpl;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.AccountModelClient;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.DriverModelClient;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class MasterDataModule {

	/**
	 * Unscoped, so each injection builds a new AccountRestClient and hands it to the model's
	 * setter again. The cast throws ClassCastException if AccountModel is bound to any class other
	 * than AccountModelImpl.
	 */
	@Provides
	AccountRestClient providesAccountDataRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel model) {
		AccountRestClient acc = new AccountRestClient(serviceDirectory, tokenProvider, model);
		((AccountModelImpl)model).setAccountRestClient(acc);
		return acc;
	}
	
	/**
	 * Same pattern as the account client: a new VehicleRestClient per injection, passed to the
	 * AccountModelImpl setter. It relies on the same cast.
	 */
	@Provides
	VehicleRestClient providesVehicleDataRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel model) {
		VehicleRestClient sync = new VehicleRestClient(serviceDirectory, tokenProvider, model);
		((AccountModelImpl)model).setVehicleRestClient(sync);
		return sync;
	}

	@Provides
	@Singleton
	DriverModel providesDriverModel(Application context, AccountModel accountModel, UserModel userModel, ContextHistoryModel contextHistoryModel, CardModel cardModel, AssignmentModel assignmentModel, SchedulerProvider schedulerProvider) {
		// The constructor takes assignmentModel before contextHistoryModel, so the order differs
		// from this method's parameters. Keep it in step with the DriverModelImpl constructor.
		return new DriverModelImpl(context, accountModel, userModel, assignmentModel, contextHistoryModel, cardModel, schedulerProvider);
	}
	
	@Provides
	@Singleton
	DriverModelClient providesDriverModelClient(Application context, AccountModel accountModel, UserModel userModel, ContextHistoryModel contextHistoryModel, AssignmentModel assignmentModel, SchedulerProvider schedulerProvider) {
		return new DriverModelClientImpl(context, accountModel, userModel, schedulerProvider);
	}
	
	@Provides
	@Singleton
	AccountModel providesAccountModel(Application context, DatabaseFactory databaseFactory, SyncModuleClientLegacy syncModuleClient, Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, SchedulerProvider schedulerProvider, VehicleModel vehicleModel) {
		// The REST client needs the model instance, so the model is created first.
		AccountModelImpl impl = new AccountModelImpl(context, databaseFactory, syncModuleClient, schedulerProvider, vehicleModel);
		AccountRestClient sync = new AccountRestClient(serviceDirectory, tokenProvider, impl);
		// The model gets a client at creation time, so it has one even if nothing ever injects
		// AccountRestClient.
		impl.setAccountRestClient(sync);
		return impl;
	}

	@Provides
	@Singleton
	AccountModelClient providesAccountModelClient(Application context, DatabaseFactory databaseFactory, SchedulerProvider schedulerProvider) {
		return new AccountModelClientImpl(context, databaseFactory, schedulerProvider);
	}

}

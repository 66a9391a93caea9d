/*
 * Interface through which code reaches the app's shared services and models, such as scheduling,
 * sync, account, driver, assignment, ELD, card and vehicle models. Callers get an implementation
 * from LegacyApplication.getAppComponent, which asks the application object for it, and then call
 * the accessor they need. The interface itself holds no state and needs no order of calls.
 */
package com.norlebex.drive.android;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.cards.PopupCardModel;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.system.HardwareModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.norlebex.drive.lib.datasync.mapping.LegacyIdMapper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.AccountModelClient;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.dvir.InspectionModelLegacy;
import com.norlebex.drive.modules.eld.EldDataAccessLegacy;
import com.norlebex.drive.modules.eld.EldModelLegacy;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.messaging.MessagingModel;
import com.norlebex.drive.modules.security.SignoutModelLegacy;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.DriverModelClient;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.notification.PushDriver;

public interface AppComponentProvides {

	HardwareModel hardwareModel();

	ScreenModel screenModel();

	/**
	 * ChangeVehicleActivity uses its ui() and io() schedulers to move timer work off the main
	 * thread and deliver results back onto it.
	 */
	SchedulerProvider schedulerProvider();

	EventBroadcast eventBroadcast();

	ContextHistoryModel historyModel();

	PushDriver pushDriver();

	/**
	 * ChangeVehicleActivity uses this client to ask for an immediate device-context sync from its
	 * sync-now menu item.
	 */
	SyncModuleClientLegacy syncModuleClient();

	AccountModel accountModel();

	AccountModelClient accountModelClient();

	LegacyIdMapper legacyIdMapper();

	UserModel userModel();

	DriverModel driverModel();

	DriverModelClient driverModelClient();

	AssignmentModel assignmentModel();

	MessagingModel messagingModel();

	InspectionModelLegacy inspectionModelLegacy();

	SignoutModelLegacy signoutModelLegacy();

	EldDataAccessLegacy eldDataAccessLegacy();

	EldModelLegacy eldModelLegacy();

	CardModel cardModel();

	PopupCardModel popupCardModel();

	/**
	 * Turns a picked vehicle id into a Vehicle and feeds the trailer limit check in
	 * ChangeVehicleActivity.
	 */
	VehicleModel vehicleModel();
}

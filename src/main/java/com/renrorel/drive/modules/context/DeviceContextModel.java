/*
 * Builds a DeviceContext on the calling thread from three sources: users currently signed in on
 * the device, the accounts with their assigned vehicles, and up to MAX_HISTORY recent user and
 * vehicle history entries from the last 30 days. Each source is read with blockingSubscribe, so
 * the method blocks until all of them finish. Entries with null ids are skipped.
 */
package com.renrorel.drive.modules.context;

import android.support.annotation.WorkerThread;

import com.renrorel.drive.modules.context.data.ADT;
import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.masterdata.model.UserModelHelper;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceContextModel {
	private final static Logger log = LoggerFactory.getLogger(DeviceContextModel.class);

	private static final int MAX_HISTORY = 3;
	/**
	 * 1000 ms × 60 × 60 × 24 × 30 = 2,592,000,000 ms; the long literal keeps the product from
	 * overflowing int.
	 */
	private static final long TIME_USER_IN_CONTEXT = 1000L * 60 * 60 * 24 * 30; // 30 days

	private final android.content.Context context;
	private final AssignmentModel assignmentModel;
	private final AccountModel accountModel;
	private final ContextHistoryModel contextHistoryModel;

	public DeviceContextModel(android.content.Context context, AssignmentModel assignmentModel, AccountModel accountModel, ContextHistoryModel contextHistoryModel) {
		this.assignmentModel = assignmentModel;
		this.context = context;
		this.accountModel = accountModel;
		this.contextHistoryModel = contextHistoryModel;
	}

	@WorkerThread
	public DeviceContext getDeviceContext() {
		final DeviceContext contextData = new DeviceContext();
		for (CurrentUser cu : UserModelHelper.listCurrentUsers(context)) {
			if (cu.id == null) {
				log.warn("CurrentUser has a null id");
				continue;
			}
			contextData.getUserIds().add(cu.id);
		}
		// Errors here are logged by doOnError. As in the history calls below, an error
		// consumer is passed.
		accountModel.getAccounts()
				.doOnError(e -> log.error("Error getting accounts", e))
				.blockingSubscribe(account -> {
					// Every account adds one ADT, even when it has no assigned vehicles.
					contextData.getADTs().add(new ADT(account));
					for (String vehicleId : assignmentModel.getAssignment(account).allVehicleIds()) {
						if (vehicleId == null) {
							log.warn("Vehicle has a null id");
							continue;
						}
						contextData.getVehicleIds().add(vehicleId);
					}
				}, e -> log.error("getAccounts", e));
		// The cutoff is now minus 30 days. An error in one source goes to its error consumer and
		// stops only that source; later sources still run, and whatever was added so far is
		// returned.
		contextHistoryModel.getPreviousUserHistory(
				new Date(System.currentTimeMillis() - TIME_USER_IN_CONTEXT),
				MAX_HISTORY)
				.doOnError(e -> log.error("get previous user history error:", e))
				.blockingSubscribe(contextHistory -> {
					// History entries without a data id are ignored.
					if (contextHistory.getDataId() == null) return;
					contextData.getUserIds().add(contextHistory.getDataId());
				}, e -> log.error("getPreviousUserHistory", e));

		contextHistoryModel.getPreviousVehicleHistory(
				new Date(System.currentTimeMillis() - TIME_USER_IN_CONTEXT),
				MAX_HISTORY)
				.doOnError(e -> log.error("Get previous vehicle history error:", e))
				.blockingSubscribe(contextHistory -> {
					if (contextHistory.getDataId() == null) return;
					contextData.getVehicleIds().add(contextHistory.getDataId());
				}, e -> log.error("getPreviousVehicleHistory", e));
		return contextData;
	}
}

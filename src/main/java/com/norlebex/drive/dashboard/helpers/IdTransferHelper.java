/*
 * Translates local ids of users, vehicles or accounts into the id that the same entity holds for a
 * given origin source. When no mapping is found, the input id is returned unchanged. convertIds
 * applies convertId to each element and keeps the array's length and order.
 */
package com.norlebex.drive.dashboard.helpers;

import android.content.Context;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;

public class IdTransferHelper {

	public static String[] convertIds(String[] ids, Context context, OriginSourceConstants.ORIGIN_TYPE idType, Class<?> clazz) {
		String[] transferIds = new String[ids.length];
		for (int i=0; i<transferIds.length; i++) {
			transferIds[i] = convertId(ids[i], context, idType, clazz);
		}
		return transferIds;
	}
	
	public static String convertId(String id, Context context, OriginSourceConstants.ORIGIN_TYPE idType, Class<?> clazz) {
		// The class is matched exactly, so a subclass of any of the three types gets its id passed
		// through unchanged.
		if (Core360User.class.equals(clazz)) {
			Core360Account account = LegacyApplication.getAppComponent(context).accountModel().getCurrentAccountLegacy();
			// Users are looked up within the current account.
			Core360User user = LegacyApplication.getAppComponent(context).userModel().getUserLegacy(account, id);
			if (user != null && user.getIdBySource(idType) != null) {
				return user.getIdBySource(idType);
			}
		}

		if (Vehicle.class.equals(clazz)) {
			Vehicle vehicle = LegacyApplication.getAppComponent(context).vehicleModel().getVehicleLegacy(id);
			if (vehicle != null && vehicle.getIdBySource(idType) != null) {
				return vehicle.getIdBySource(idType);
			}
		}

		if (Core360Account.class.equals(clazz)) {
			Core360Account account = LegacyApplication.getAppComponent(context).accountModel().getAccountLegacy(id);
			if (account != null && account.getIdBySource(idType) != null) {
				return account.getIdBySource(idType);
			}
		}
		
		// Reached for any other class, for a missing entity, or for an entity with no id for that
		// source.
		return id;
	}
}

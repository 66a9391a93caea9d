/*
 * Syncs vehicle state fields from the "vehicleStateFields" endpoint, with "vehicle" as the value
 * name prefix.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContextWrapper;

import com.norlebex.drive.modules.account.Core360Account;

public class VehicleStateFieldsRestClient extends StateFieldsRestClient {

	public VehicleStateFieldsRestClient(ContextWrapper context, Core360Account account) {
		super(context, account, "vehicleStateFields", "vehicle");
	}

}

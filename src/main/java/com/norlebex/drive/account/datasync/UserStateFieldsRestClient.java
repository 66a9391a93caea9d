/*
 * Syncs user state fields from the "userStateFields" endpoint, with "user" as the value name
 * prefix.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContextWrapper;

import com.norlebex.drive.modules.account.Core360Account;

public class UserStateFieldsRestClient extends StateFieldsRestClient {

	public UserStateFieldsRestClient(ContextWrapper context, Core360Account account) {
		super(context, account, "userStateFields", "user");
	}

}

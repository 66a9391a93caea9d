/*
 * Runs the HOME-capture enable or disable check on the IntentService worker thread for each
 * intent, ignoring what the intent contains.
 */
package com.norlebex.drive.dashboard.helpers;

import android.app.IntentService;
import android.content.Intent;

public class HomeHelperService extends IntentService {
	
	public HomeHelperService() {
		super("HomeHelperService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		HomeHelper.setHomeActivityEnabledIfRequired(this);
	}
}

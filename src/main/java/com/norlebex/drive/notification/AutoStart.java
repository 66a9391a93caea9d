/*
 * Starts PubnubService on every broadcast it receives, whatever the intent's action. startService
 * leaves an already running service in place and calls its onStartCommand.
 */
package com.norlebex.drive.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("pubnub", "PubNub AutoStart Starting");

		Intent service = new Intent(context, PubnubService.class);

		context.startService(service);

		Log.i("pubnub", "PubNub AutoStart Started");
	}
}

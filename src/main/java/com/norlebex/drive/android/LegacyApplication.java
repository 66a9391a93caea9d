/*
 * Static lookup of the app component from any Context.
 */
package com.norlebex.drive.android;

import android.content.Context;

public final class LegacyApplication {

	private LegacyApplication() {

	}

	public static AppComponentProvides getAppComponent(Context context) {
		// The cast throws ClassCastException if the application class does not implement
		// ApplicationProvides.
		return ((ApplicationProvides) context.getApplicationContext()).getAppComponentProvides(context);
	}
}

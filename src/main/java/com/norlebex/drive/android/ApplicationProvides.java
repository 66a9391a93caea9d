/*
 * Contract the application object must implement so LegacyApplication can hand out the app
 * component.
 */
package com.norlebex.drive.android;

import android.content.Context;

public interface ApplicationProvides {

	AppComponentProvides getAppComponentProvides(Context context);
}

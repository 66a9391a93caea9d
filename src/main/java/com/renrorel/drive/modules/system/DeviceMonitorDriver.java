/*
 * Push-style entry points that feed raw system signals (battery intents, airplane mode, screen,
 * network and location-provider changes) in. It extends `DisposableModel`.
 */
package com.renrorel.drive.modules.system;

import android.content.Intent;

import com.renrorel.drive.lib.helper.DisposableModel;

public interface DeviceMonitorDriver extends DisposableModel {

	public void onLocationProvidersChanged(String systemEvent);
	public void setBatteryInfo(Intent intent);
	public void setAirplaneModeStatus(boolean isEnabled);
	public void setScreenEvent(boolean isOn);
	public void setSystemEvent(String systemEvent);
	public void setNetworkChanged();

}

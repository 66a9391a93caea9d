/*
 * Contract for observing device state such as airplane mode, screen, battery, location mode,
 * system events and long network loss, with shared event-name constants.
 */
package com.renrorel.drive.modules.system;

import io.reactivex.Observable;

public interface DeviceMonitor {

	enum LocationMode {NONE, FULL, LIMITED}

	////////////////////////////////////
	// GENERAL
	public final static String LOG_TRACKING_SHUTDOWN = "shut-down";
	public final static String LOG_TRACKING_BOOT = "boot-completed";
	public final static String LOG_TIME_SET = "time-set";
	/**
	 * The product 3,600,000 is computed in int, well within range, before it is widened to long.
	 */
	public final static long TIME_LONG_NETWORK_LOSS = 60 * 60 * 1000; // 1 hour


	boolean isTimeAutomatic();
	Observable<Boolean> airplaneState();
	Observable<Boolean> screenOn();
	Observable<BatteryInfo> batteryInfo();
	Observable<String> systemEventDistinct();
	Observable<String> systemEvent();
	Observable<LocationMode> locationMode();
	Observable<Boolean> longNetworkLoss();

}

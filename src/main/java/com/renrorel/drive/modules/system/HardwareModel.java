package com.renrorel.drive.modules.system;

/**
 * Hardware access; for now only vibration, with its duration in milliseconds.
 */
public interface HardwareModel {
	/**
	 * Vibrate phone for a certain amount of milliseconds.
	 *
	 * @param milliseconds duration of the vibration
	 */
	void vibrate(long milliseconds);
}

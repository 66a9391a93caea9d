/*
 * Two-call contract for switching some debug mode on and off.
 */
package com.renrorel.drive.modules.shared.models;

public interface DebugModel {

	void startDebugging();
	void stopDebugging();

}

/*
 * Streams application lifecycle stages and install, upgrade or uninstall events, using the two
 * nested enums as the event values.
 */
package com.renrorel.drive.modules.system;

import io.reactivex.Observable;

public interface ApplicationMonitor  {
	enum LifeCycle { CREATE, START, STOP, DESTROY }

	enum InstallStatus {UPGRADE, INSTALL, UNINSTALL}

	Observable<LifeCycle> applicationLifecycle();
	Observable<InstallStatus> applicationInstallation();
}

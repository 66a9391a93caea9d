/*
 * Lifecycle contract: one call begins monitoring, the other ends it.
 */
package com.renrorel.drive.modules.eld.models.monitor;

public interface EldMonitorModelBase {
    void startMonitor();
    void stopMonitor();
}

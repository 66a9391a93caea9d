/*
 * Callback through which each decoded scan's text reaches the host.
 */
package com.norlebex.drive.lib.camera;

public interface ScannerListener {
    void onDataReceive(String uid);
}

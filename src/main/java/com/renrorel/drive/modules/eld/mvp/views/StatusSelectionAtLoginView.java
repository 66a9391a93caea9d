/*
 * Driver-status view contract used at login, adding a close callback.
 */
package com.renrorel.drive.modules.eld.mvp.views;

public interface StatusSelectionAtLoginView extends DriverStatusView {
    void close();
}

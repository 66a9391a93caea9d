/*
 * Declares a second start and stop pair: initializeExempt and disposeExempt.
 */
package com.renrorel.drive.modules.eld.models;

public interface EldDisposableModel {
    void initializeExempt();
    void disposeExempt();
}

/*
 * Load states a screen can report for synced data: loading, loaded, or one of two error states.
 */
package com.renrorel.drive.modules.eld.mvp.views;

public enum SyncedDataLoadStatus {
    LOADING,
    ERROR,
    ERROR_UNAVAILABLE,
    LOADED;
}

package com.renrorel.drive.android;

/**
 * Contract for applications that build and return the sync component.
 */
public interface SyncApplication
{
    DriveSyncAppComponent getOrCreateSyncAppComponent();
}

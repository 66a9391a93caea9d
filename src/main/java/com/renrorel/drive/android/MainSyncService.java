package com.renrorel.drive.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.renrorel.drive.modules.datasync.SynchronizationManager;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Started-only service that gets its SynchronizationManager from the sync component in onCreate
 * and otherwise only logs its creation and destruction.
 */
public class MainSyncService extends Service
{
    private static final Logger log = LoggerFactory.getLogger(MainSyncService.class);

    @Inject
    protected SynchronizationManager synchronizationManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        log.info("onCreate");

        // Uses SyncApplicationHelper, so the application in this process must implement
        // SyncApplication; a DriveApplication that does not would fail the cast.
        SyncApplicationHelper.getAppComponent(this).inject(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        log.info("onDestroy");

        super.onDestroy();
    }
}

package com.renrorel.drive.android;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Static helpers that reach the sync component through the application, which must implement
 * SyncApplication for either cast to succeed.
 */
public final class SyncApplicationHelper
{
    private SyncApplicationHelper()
    {
    }

    public static DriveSyncAppComponent getAppComponent(Context context)
    {
        return ((SyncApplication) context.getApplicationContext()).getOrCreateSyncAppComponent();
    }

    public static DriveSyncAppComponent getAppComponent(Fragment fragment)
    {
        // The fragment must be attached, because getActivity returns null when it is detached.
        return ((SyncApplication) fragment.getActivity().getApplication()).getOrCreateSyncAppComponent();
    }
}

/*
 * Broadcast receiver that filters sync-result intents by data name and notifies a subclass through
 * onDataChanged. Register it with the filter from getIntentFilter; the data type given at
 * construction selects which results pass.
 */
package com.norlebex.drive.modules.datasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Data sync receiver
 */
public abstract class DataSyncReceiver extends BroadcastReceiver {
    /**
     * Null means every sync result is accepted; otherwise only results whose data string equals
     * it.
     */
    private String dataType;

    public DataSyncReceiver(String dataType) {
        this.dataType = dataType;
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("com.renrorel.drive.ACTION_SYNC_RESULT");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String syncResultAuthority = intent.getStringExtra("syncResultAuthority");
        String syncResultData = intent.getStringExtra("AUTHORITY_QUEUE_DATA");
        // Either extra may carry the data name; results with neither, or with no authority, are
        // dropped below.
        if (syncResultData == null){
            syncResultData = intent.getStringExtra("AUTHORITY_QUEUE_DATA_CLASS");
        }
        if (syncResultAuthority == null || syncResultData == null) {
            return;
        }
        if (dataType == null) {
            onDataChanged(context, true);
        } else if (syncResultData != null && syncResultData.equals(dataType)) {
            onDataChanged(context, true);
        }
    }

    /**
     * The data has changed
     * @param context the context
     * @param serviceSync whether the change was initiated as a result of a service synchronisation
     */
    protected abstract void onDataChanged(Context context, boolean serviceSync);
}

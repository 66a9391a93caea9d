/*
 * Sends a success or failure result back to a waiting workflow through its pending intent, and
 * builds event keys from an event name and a STARTED or FINISHED state.
 */
package com.norlebex.drive.account.security.workflow;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlebex.drive.lib.RemoteLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workflow Helper
 */
public final class WorkflowHelper {

    private WorkflowHelper() {
    }

    private static final Logger log = LoggerFactory.getLogger(WorkflowHelper.class);

    public static final int STARTED = 0;
    public static final int FINISHED = 1;

    public static final String EVENT_DASHBOARD = "event_dashboard";
    public static final String EVENT_PRETRIP = "event_pretrip";
    public static final String EVENT_SIGNOUT = "event_signout";

    /**
     * Appends the numeric state to the name, so EVENT_PRETRIP with FINISHED gives
     * "event_pretrip1".
     */
    public static String buildEventKey(String eventName, int state) {
        return eventName + state;
    }

    public static void returnToWorkFlow(PendingIntent mWorkflowIntent, boolean success,
                                        Context context, String logTag) {
        // With no pending intent there is nowhere to deliver the result, so it only logs a warning
        // and returns.
        if (mWorkflowIntent == null)
        {
            log.warn("workflowIntent is null, back to workflow failed.");
            return;
        }

        try
        {
            Intent data = new Intent();
            data.putExtra("result", success ? Activity.RESULT_OK
                    : Activity.RESULT_CANCELED);
            // The data intent is the fill-in intent, so its "result" extra is added to the pending
            // intent's own intent.
            mWorkflowIntent.send(context, 0, data);
        } catch (Exception e)
        {
            // Any failure, including a cancelled pending intent, is logged remotely and shown as a
            // long toast instead of being thrown.
            RemoteLog.e(logTag, "Error redirecting back to workflow service", e);
            Toast.makeText(context, "Unable to return to application.", Toast.LENGTH_LONG).show();
        }
    }
}

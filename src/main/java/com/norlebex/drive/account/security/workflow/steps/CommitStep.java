/*
 * Applies the outcome of a sign-in or sign-out workflow once earlier steps have filled the
 * workflow state. execute works through the flag bits in a fixed order. It signs the target user
 * in or out, then applies or skips the equipment assignment, then stores and syncs any form
 * captures kept under "pendingCaptures". It then sends linking updates, broadcasts completion with
 * the full state, and finally sends the redirect with RESULT_OK. sendCaptures and syncCaptures are
 * static so other steps can send captures without a CommitStep.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.accounts.Account;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.SecurityService;
import com.norlebex.drive.account.security.workflow.EldUserSignInWorkFlow;
import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowException;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.LinkingRestClient;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.vehicle.VehicleHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CommitStep extends WorkflowStep
{
    /**
     * Flag bits are combined with OR when the step is built. For example, COMMIT_ADD_CURRENT_USER
     * | COMMIT_ASSIGNMENT is 1 | 4 = 5, which signs the user in and applies the assignment.
     */
    public static final int COMMIT_ADD_CURRENT_USER = 1;
    public static final int COMMIT_REMOVE_CURRENT_USER = 1 << 1;
    public static final int COMMIT_ASSIGNMENT = 1 << 2;
    private final int flags;
    /**
     * Read only inside the COMMIT_ASSIGNMENT branch and only when no assignment was chosen, so on
     * its own (value 8) it changes nothing.
     */
    public static final int AUTO_SHOW_SKIP_ASSIGNMENT_WARNING = 1 << 3;

    public CommitStep(Workflow workflow, int flags)
    {
        super(workflow);

        this.flags = flags;
    }

    @Override
    public boolean handleResult(@NonNull Context c, @NonNull Intent data) throws WorkflowException
    {
        // always proceed without consulting the base step
        log.info("handleResult " + true);
        return true;
    }

    /**
     * Every capture in one call gets the same capture time but its own random id. One sync is
     * requested after all inserts, even when the list is empty.
     */
    public static void sendCaptures(Context context, Workflow workflow, List<String> captures)
    {
        long when = DateHelper.getUtcTime(new Date());

        for (String captureJson : captures)
        {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("direction", 0);
            values.put("whenCaptured", when);
            values.put("captureJson", captureJson);

            Uri uri = ContentUri.getCaptureUri(workflow.account);
            context.getContentResolver().insert(uri, values);
        }

        syncCaptures(context, workflow.account);
    }

    /**
     * Requests a sync of the form provider for the device account held by the account model.
     * ContentResolver.requestSync only queues the request, so the upload happens later.
     */
    public static void syncCaptures(Context c, Core360Account account)
    {
        Account androidAccount = LegacyApplication.getAppComponent(c).accountModel().getAndroidAccount();
        Bundle bundle = new Bundle();
        bundle.putBoolean("capture", true);
        ContentResolver.requestSync(androidAccount, "com.renrorel.drive.form.provider", bundle);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        // Skipped for an ELD sign-in that already succeeded, because
        // EldDvirSignInStep.handleResult has then already logged the driver in or made them
        // primary.
        if (!(workflow instanceof EldUserSignInWorkFlow) ||
                  !((EldUserSignInWorkFlow) workflow).isSuccessful())
        {
            String targetId = workflow.state.getString("targetUserId", null);
            // Add is tested before remove, so if both bits are set only the sign-in happens. A
            // missing target id only logs a warning, and the step still continues.
            if ((flags & COMMIT_ADD_CURRENT_USER) != 0)
            {
                if (targetId != null)
                {
                    driverModel(c).loginToDrivers(workflow.account, targetId, true);
                    driverModel(c).ensurePrimaryDriver();
                    SecurityService.hideSignedOutNotification(c);
                } else
                {
                    log.warn("TARGET_USER_ID not specified");
                }
            } else if ((flags & COMMIT_REMOVE_CURRENT_USER) != 0)
            {
                if (targetId != null)
                {
                    driverModel(c).signOutDriver(workflow.account, targetId);
                } else
                {
                    log.warn("TARGET_USER_ID not specified");
                }
            }
        }

        if ((flags & COMMIT_ASSIGNMENT) != 0)
        {
            boolean assignmentSet = workflow.state.getBoolean("assignmentSet", false);
            String primary = workflow.state.getString("primaryVehicleId");
            String[] trailers = workflow.state.getStringArray("trailerIds");
            // primary may be null, as when ClearVehiclesStep recorded an empty assignment; that
            // still counts as set and is applied.
            if (assignmentSet)
            {
                // an assignment is being made, so the skip card is no longer needed
                driverModel(c).removeSkipVehicleCard();

                LegacyApplication.getAppComponent(c).assignmentModel()
                          .setAssignment(workflow.account, primary, trailers);
            } else if ((flags & AUTO_SHOW_SKIP_ASSIGNMENT_WARNING) != 0)
            {
                // The skip card appears only when no policy value suppresses it and the vehicle
                // helper allows at least one trailer for the account.
                if (getPolicy(c, "com.norlebex.drive.policy.SUPPRESS_ASSIGN_EQUIPMENT") == null)
                {
                    VehicleHelper vehicleHelper = new VehicleHelper(c);
                    if (vehicleHelper.getMaximumTrailersAllowed(c, workflow.account) != 0)
                    {
                        driverModel(c).displaySkipVehicleCard();
                    }
                }
            }
        }

        // Each key holds one form's captures, as stored by RequireFormStep.handleContinue. All
        // arrays are flattened into one list so they share a single capture time and sync request.
        if (workflow.state.containsKey("pendingCaptures"))
        {
            Bundle pendingCaptures = workflow.state.getBundle("pendingCaptures");
            List<String> capturesList = new ArrayList<>();
            Set<String> keys = pendingCaptures.keySet();
            for (String key : keys)
            {
                capturesList.addAll(ArrayHelper.arrayToList(pendingCaptures.getStringArray(key)));
            }
            sendCaptures(c, workflow, capturesList);
        }

        log.info("CommitStep send linking and linkingHistory updates");
        LinkingRestClient.send(c, workflow.account);

        // announce that the workflow is complete
        Intent intent = new Intent("com.renrorel.drive.SECURITY_WORKFLOW_COMPLETE");
        // Receivers get the workflow's class name and the whole state bundle, so they can tell
        // which workflow finished and read its results.
        intent.putExtra("workflow", workflow.getClass().getName());
        intent.putExtra("workflowData", workflow.state);
        c.sendBroadcast(intent);

        Intent data = new Intent();
        data.putExtra("result", Activity.RESULT_OK);
        redirect.send(c, 0 /*requestCode*/, data);
    }

    private String getPolicy(@NonNull Context c, String property)
    {
        return Policy.getPolicy(c, workflow.account, property);
    }
}

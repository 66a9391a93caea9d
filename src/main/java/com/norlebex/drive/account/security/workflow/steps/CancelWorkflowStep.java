/*
 * When the workflow state marks an equipment assignment as chosen, broadcasts the account id
 * together with the account's current assignment as read from the assignment model. With no
 * assignment marked it does nothing, and it never sends the redirect.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;

public class CancelWorkflowStep extends WorkflowStep
{
    public CancelWorkflowStep(Workflow workflow)
    {
        super(workflow);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        // The flag defaults to false, so a state that never set it, or one cleared by
        // ClearVehiclesStep.reset, skips the broadcast.
        if (workflow.state.getBoolean("assignmentSet", false))
        {
            Assignment targetAssignment = LegacyApplication.getAppComponent(c).assignmentModel()
                      .getAssignment(workflow.account);
            Intent intent = new Intent("com.renrorel.drive.ASSIGNMENT_CHANGE_INTENDED");
            intent.putExtra("accountId", workflow.account.getId());
            intent.putExtra("targetAssignment", targetAssignment.toBundle());
            c.sendBroadcast(intent);
        }
    }
}

/*
 * Resets the whole workflow through its own reset method, then sends the redirect with no result
 * intent. The reset comes first, so the redirect follows a cleared state.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;

public class ResetWorkflowStep extends WorkflowStep
{
    public ResetWorkflowStep(Workflow workflow)
    {
        super(workflow);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        workflow.reset(c);
        redirect.send();
    }
}

/*
 * Ends a workflow by first firing the workflow's optional onFinished PendingIntent, then sending
 * the redirect with RESULT_OK.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;

public class FinishWorkflowStep extends WorkflowStep
{
    public FinishWorkflowStep(Workflow workflow)
    {
        super(workflow);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        // A workflow without a finish callback just skips it; the redirect is sent either way.
        if (workflow.onFinished != null)
        {
            workflow.onFinished.send();
        }

        Intent data = new Intent();
        data.putExtra("result", Activity.RESULT_OK);
        redirect.send(c, 0 /*requestCode*/, data);
    }
}

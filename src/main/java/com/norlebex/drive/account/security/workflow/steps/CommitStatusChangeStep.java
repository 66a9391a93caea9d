/*
 * Hands the whole workflow to the sign-out model to commit the status change, then sends the
 * redirect with a "result" extra of RESULT_OK. The commit runs first, so if it throws, no redirect
 * is sent.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.android.LegacyApplication;

public class CommitStatusChangeStep extends WorkflowStep
{
    public CommitStatusChangeStep(Workflow workflow)
    {
        super(workflow);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        LegacyApplication.getAppComponent(c).signoutModelLegacy().commitStatusChange(workflow);

        Intent data = new Intent();
        data.putExtra("result", Activity.RESULT_OK);

        redirect.send(c, 0 /*requestCode*/, data);
    }
}

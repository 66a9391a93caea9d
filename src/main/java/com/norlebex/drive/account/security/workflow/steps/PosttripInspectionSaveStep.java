/*
 * Saves the post-trip inspections and starts their sync through the inspection model, then sends
 * the redirect with RESULT_OK. If the save call throws, no redirect is sent.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.android.LegacyApplication;

public class PosttripInspectionSaveStep extends WorkflowStep
{
    public PosttripInspectionSaveStep(Workflow workflow)
    {
        super(workflow);
    }


    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        LegacyApplication.getAppComponent(c).inspectionModelLegacy().saveAndSyncPostInspections();
        Intent data = new Intent();
        data.putExtra("result", Activity.RESULT_OK);
        redirect.send(c, 0, data);

    }

}

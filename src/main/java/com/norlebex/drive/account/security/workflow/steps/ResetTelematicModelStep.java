/*
 * Resets the telematic model held by the ELD model, then sends the redirect with RESULT_OK. The
 * reset must finish without throwing for the redirect to be sent.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.android.LegacyApplication;

public class ResetTelematicModelStep extends WorkflowStep
{
    public ResetTelematicModelStep(Workflow workflow)
    {
        super(workflow);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        LegacyApplication.getAppComponent(c).eldModelLegacy().resetTelematicModel();
        Intent data = new Intent();
        data.putExtra("result", Activity.RESULT_OK);
        redirect.send(c, 0 /*requestCode*/, data);
    }
}

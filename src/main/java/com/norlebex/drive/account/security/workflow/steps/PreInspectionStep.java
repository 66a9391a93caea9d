/*
 * Starts the pre-trip inspections through the inspection model, then posts a dashboard event on
 * the app's event broadcast, with its key built by WorkflowHelper from "event_dashboard" and 0. It
 * does not send the redirect itself.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowHelper;
import com.norlebex.drive.android.AppComponentProvides;
import com.norlebex.drive.android.LegacyApplication;

public class PreInspectionStep extends WorkflowStep
{
    public PreInspectionStep(Workflow workflow)
    {
        super(workflow);
    }


    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        AppComponentProvides appComponent = LegacyApplication.getAppComponent(c);
        appComponent.inspectionModelLegacy().startPretripInspections();
        appComponent.eventBroadcast().postEvent(WorkflowHelper.buildEventKey("event_dashboard", 0));

    }

}

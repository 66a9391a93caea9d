/*
 * Starts post-trip inspections for the equipment recorded in the workflow state, passing the
 * redirect and workflow so the inspection model can report back. On a successful result it clears
 * the stored target assignment before the base handler runs.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowException;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.ArrayHelper;

import java.util.LinkedHashSet;
import java.util.Set;

public class PosttripInspectionStep extends WorkflowStep
{
    public PosttripInspectionStep(Workflow workflow)
    {
        super(workflow);
    }

    @Override
    public boolean handleResult(@NonNull Context c, @NonNull Intent data) throws WorkflowException
    {
        int resultCode = data.getIntExtra("result", Activity.RESULT_CANCELED);
        // A missing extra defaults to RESULT_CANCELED, so the assignment is kept unless the
        // inspections report RESULT_OK.
        if (resultCode == Activity.RESULT_OK)
        {
            // clear the target assignment once the inspections succeeded
            workflow.state.putParcelable("targetAssignment", null);
        }

        return super.handleResult(c, data);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        String primary = workflow.state.getString("primaryVehicleId");
        String[] trailers = workflow.state.getStringArray("trailerIds");

        // The LinkedHashSet keeps the primary vehicle first and drops repeats. For example,
        // primary "A" with trailers {"B", "A"} yields [A, B]. A null primary or missing trailers
        // just leave the set smaller, possibly empty.
        Set<String> equipmentEnsureUploads = new LinkedHashSet<>();
        if (primary != null)
        {
            equipmentEnsureUploads.add(primary);
        }
        if (trailers != null && trailers.length != 0)
        {
            equipmentEnsureUploads.addAll(ArrayHelper.arrayToList(trailers));
        }
        LegacyApplication.getAppComponent(c).inspectionModelLegacy()
                  .startPostInspections(equipmentEnsureUploads, redirect, workflow);
    }
}

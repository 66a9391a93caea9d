/*
 * Records an empty equipment assignment in the workflow state and moves straight on, so a later
 * CommitStep with the assignment flag applies a null primary vehicle and no trailers. reset
 * removes the same three keys that execute writes.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowException;

public class ClearVehiclesStep extends WorkflowStep
{
    public ClearVehiclesStep(Workflow workflow)
    {
        super(workflow);
    }

    @Override
    public boolean handleResult(@NonNull Context c, @NonNull Intent data) throws WorkflowException
    {
        // always proceed without consulting the base step
        log.info("handleResult " + true);
        return true;
    }

    @Override
    public void reset(@NonNull Context c)
    {
        // With the flag removed, later reads default to false, so CommitStep and RequireFormStep
        // treat the assignment as not chosen.
        workflow.state.remove("assignmentSet");
        workflow.state.remove("primaryVehicleId");
        workflow.state.remove("trailerIds");
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        // record an empty assignment in the workflow state
        workflow.state.putBoolean("assignmentSet", true);
        workflow.state.putString("primaryVehicleId", null);
        workflow.state.putStringArray("trailerIds", new String[0]);

        // Sent without a result intent; this step's handleResult returns true whatever comes back.
        redirect.send();
    }
}

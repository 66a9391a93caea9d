/*
 * Sends the user to a vehicle-change activity. On an OK result it stores the chosen assignment in
 * the workflow state and broadcasts that an assignment change is intended. Later steps read
 * assignmentSet, primaryVehicleId and trailerIds from that state to rebuild the assignment.
 * targetAssignment is read back by execute, so a repeated run passes the last choice to the
 * activity.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.assignment.AssignmentModel;

public class SelectVehicleStep extends WorkflowStep {

    /**
     * isSignIn decides whether the account's current assignment is sent as previousAssignment;
     * both flags are also passed through to the activity as extras.
     */
    private final boolean isSignIn;
    private final boolean allowBack;

    public SelectVehicleStep(Workflow workflow, boolean isSignIn, boolean allowBack) {
	super(workflow);
	this.isSignIn = isSignIn;
	this.allowBack = allowBack;
    }

    AssignmentModel getAssignmentModel(Context context) {
	return LegacyApplication.getAppComponent(context).assignmentModel();
    }

    @Override
    protected boolean handleContinue(@NonNull Context context, @NonNull Intent intent) {
	// assignmentSet is written in both branches, so a result without targetAssignment stores false
	// and later steps build no assignment.
	boolean assignmentSet = intent.hasExtra("targetAssignment");
	workflow.state.putBoolean("assignmentSet", assignmentSet);
	if (assignmentSet) {
	    Assignment assignment = getAssignmentModel(context).getAssignmentFromBundle(workflow.account, intent.getBundleExtra("targetAssignment"));

	    workflow.state.putString("primaryVehicleId", assignment.primaryVehicleId);
	    workflow.state.putStringArray("trailerIds", assignment.trailerIds);
	    workflow.state.putParcelable("targetAssignment", assignment);

	    // The broadcast carries the account id and the assignment serialized again with toBundle.
	    Intent result = new Intent("com.renrorel.drive.ASSIGNMENT_CHANGE_INTENDED");
	    result.putExtra("accountId", workflow.account.getId());
	    result.putExtra("targetAssignment", assignment.toBundle());
	    context.sendBroadcast(result);
	} else {
	    log.info("handleContinue : No assignment received");
	}

	return super.handleContinue(context, intent);
    }

    /**
     * targetAssignment is not removed here, so execute still finds the previous choice after a
     * cancel.
     */
    public void reset(@NonNull Context context) {
	workflow.state.remove("assignmentSet");
	workflow.state.remove("primaryVehicleId");
	workflow.state.remove("trailerIds");
	super.reset(context);
    }

    @Override
    public void execute(@NonNull final Context context, @NonNull final PendingIntent redirect) throws Exception {
	Intent intent = new Intent();
	intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.ChangeVehicleActivity");
	intent.putExtra("redirect", redirect);
	intent.putExtra("accountId", workflow.account.getId());
	// During sign-in no current assignment is looked up; otherwise the account's current
	// assignment is sent as previousAssignment.
	if (!isSignIn) {
	    intent.putExtra("previousAssignment", getAssignmentModel(context).getAssignment(workflow.account).toBundle());
	}
	intent.putExtra("isSignIn", isSignIn);
	intent.putExtra("allowBack", allowBack);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	Assignment assignment = workflow.state.getParcelable("targetAssignment");
	if (assignment != null) {
	    intent.putExtra("targetAssignment", assignment.toBundle());
	}

	context.startActivity(intent);
    }

}

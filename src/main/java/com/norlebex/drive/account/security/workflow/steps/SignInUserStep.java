/*
 * Starts the dashboard sign-in activity and passes along any assignment chosen earlier in the
 * workflow. On an OK result it records the signing-in user, plus the account's driver list with
 * that user added. The stored targetUserId is what the third-party auth steps read from the shared
 * state in their execute.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.lib.Assignment;

import java.util.Date;
import java.util.List;

public class SignInUserStep extends WorkflowStep {
    
    private final boolean allowBack;

    public SignInUserStep(Workflow workflow, boolean allowBack) {
	super(workflow);
	this.allowBack = allowBack;
    }
    
    @Override
    protected boolean handleContinue(@NonNull Context context, @NonNull Intent intent) {
	// start with a list of drivers for the account
	String targetUserId = intent.getStringExtra("targetUserId");
	List<String> driverIds = driverModel(context).getDriverIds(workflow.account);
	
	
	// sign-in user should be added to the list
        if (targetUserId != null && !driverIds.contains(targetUserId)) {
	    driverIds.add(targetUserId);
	}
        workflow.state.putString("targetUserId", targetUserId);
	workflow.state.putStringArray("targetUserIds", driverIds.toArray(new String[driverIds.size()]));

	return super.handleContinue(context, intent);
    }

    public void reset(@NonNull Context context) {
	workflow.state.remove("targetUserId");
    }
    
    @Override
    public void execute(@NonNull final Context context, @NonNull final PendingIntent redirect) throws Exception {
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.SignInUserActivity");
        intent.putExtra("redirect", redirect);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent.putExtra("allowBack", allowBack);

	// The assignment is rebuilt from the separate state fields and stamped with the current time,
	// rather than read from the stored targetAssignment parcelable.
	if (workflow.state.getBoolean("assignmentSet", false)) {
	    String primaryVehicleId = workflow.state.getString("primaryVehicleId");
	    String[] trailerIds = workflow.state.getStringArray("trailerIds");
	    intent.putExtra("targetAssignment", (new Assignment(primaryVehicleId, trailerIds, new Date())).toBundle());
	}

	context.startActivity(intent);
    }

}

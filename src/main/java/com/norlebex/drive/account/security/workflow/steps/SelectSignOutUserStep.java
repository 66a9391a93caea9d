/*
 * Starts a dashboard activity for choosing a user to sign out. On an OK result it stores that user
 * and the account's other driver ids in the shared workflow state. execute runs first and hands
 * the redirect PendingIntent to the activity. The activity's result then reaches handleResult,
 * which dispatches to handleContinue here.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowException;

import java.util.List;

public class SelectSignOutUserStep extends WorkflowStep {

    public SelectSignOutUserStep(Workflow workflow) {
	super(workflow);
    }

    /**
     * Delegates unchanged to WorkflowStep, so RESULT_OK goes to handleContinue and a cancel goes
     * to handleCancel and reset.
     */
    @Override
    public boolean handleResult(@NonNull Context context, @NonNull Intent intent) throws WorkflowException {
	return super.handleResult(context, intent);
    }

    @Override
    protected boolean handleContinue(@NonNull Context context, @NonNull Intent intent) {
	// start with a list of drivers for the account
	String targetUserId = intent.getStringExtra("targetUserId");
	List<String> driverIds = driverModel(context).getDriverIds(workflow.account);

	// sign-out user should be removed from the list
	if (targetUserId != null && driverIds.contains(targetUserId)) {
	    driverIds.remove(targetUserId);
	}
	workflow.state.putString("targetUserId", targetUserId);
	workflow.state.putStringArray("targetUserIds", driverIds.toArray(new String[driverIds.size()]));

	return super.handleContinue(context, intent);
    }

    /**
     * Clears only the chosen user; targetUserIds stays in the state.
     */
    public void reset(@NonNull Context context) {
	workflow.state.remove("targetUserId");
    }

    @Override
    public void execute(@NonNull final Context context, @NonNull final PendingIntent redirect) throws Exception {
	Intent intent = new Intent();
	intent.setClassName("com.norlebex.drive.dashboard", "com.renrorel.drive.android.modules.system.SignOutUserActivity");
	intent.putExtra("redirect", redirect);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(intent);
    }
}

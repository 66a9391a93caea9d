/*
 * Sign-out counterpart of the third-party sign-in step. It starts a component through
 * ThirdPartyAuth with the sign-out action, for the target user and any assignment held in workflow
 * state. On each result it updates that component's completion mark.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.ThirdPartyAuth;
import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.lib.Assignment;

import java.util.Date;

public class ThirdPartyAuthSignOutStep extends WorkflowStep {

    private final String componentName;
    private final boolean isCancellation;

    public ThirdPartyAuthSignOutStep(Workflow workflow, String componentName, boolean isCancellation) {
	super(workflow);
	this.componentName = componentName;
	this.isCancellation = isCancellation;

    }

    @Override
    protected boolean handleContinue(@NonNull Context context, @NonNull Intent intent) {

	// With isCancellation false, an OK result adds the completion mark for componentName; with it
	// true, the same result removes it.
	if (!isCancellation) {
	    ThirdPartyAuth.add3rdPartyAuthComplete(workflow, componentName);
	} else {
	    ThirdPartyAuth.remove3rdPartyAuthComplete(workflow, componentName);
	}

	return super.handleContinue(context, intent);
    }

    @Override
    protected boolean handleCancel(@NonNull Context context, @NonNull Intent intent) {

	// A cancel does the opposite of handleContinue; then WorkflowStep.handleCancel calls reset and
	// returns false.
	if (!isCancellation) {
	    ThirdPartyAuth.remove3rdPartyAuthComplete(workflow, componentName);
	} else {
	    ThirdPartyAuth.add3rdPartyAuthComplete(workflow, componentName);
	}

	return super.handleCancel(context, intent);
    }

    @Override
    public void execute(@NonNull final Context context, @NonNull final PendingIntent redirect) throws Exception {
	String targetUserId = workflow.state.getString("targetUserId", null);

	// Without a target user no component is started, and the redirect is sent immediately.
	if (targetUserId == null) {
	    redirect.send();
	    return;
	}

	Assignment a = null;
	// The assignment is built with the current time only when assignmentSet is true; otherwise
	// null is passed on.
	if (workflow.state.getBoolean("assignmentSet", false)) {
	    String primaryVehicleId = workflow.state.getString("primaryVehicleId");
	    String[] trailerIds = workflow.state.getStringArray("trailerIds");
	    a = new Assignment(primaryVehicleId, trailerIds, new Date());
	}

	Intent s3pIntent = ThirdPartyAuth.get3rdPartyAuthIntent(context, "com.renrorel.drive.plugin.3RD_PARTY_SIGN_OUT", workflow.account, targetUserId, a, componentName);

	s3pIntent.putExtra("redirect", redirect);
	context.startActivity(s3pIntent);
    }
}

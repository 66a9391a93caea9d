/*
 * Hands sign-in for the workflow's target user to a third-party component, through an intent built
 * by ThirdPartyAuth. It also keeps a completion mark for that component in the workflow. execute
 * reads targetUserId and the optional assignment fields left by earlier steps. The component's
 * result returns through the redirect to handleResult, which adjusts the mark.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.ThirdPartyAuth;
import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.helpers.IntentHelper;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdPartyAuthSignInStep extends WorkflowStep {

    protected static final Logger log = LoggerFactory.getLogger(ThirdPartyAuthSignInStep.class);

    private final String componentName;
    /**
     * isCancellation inverts the bookkeeping. When it is set, an OK result removes the component's
     * completion mark and a cancel adds it back.
     */
    private final boolean isCancellation;

    public ThirdPartyAuthSignInStep(Workflow workflow, String componentName, boolean isCancellation) {
	super(workflow);
	this.componentName = componentName;
	this.isCancellation = isCancellation;

    }

    @Override
    protected boolean handleContinue(@NonNull Context context, @NonNull Intent intent) {

	if (!isCancellation) {
	    ThirdPartyAuth.add3rdPartyAuthComplete(workflow, componentName);
	} else {
	    ThirdPartyAuth.remove3rdPartyAuthComplete(workflow, componentName);
	}

	return super.handleContinue(context, intent);
    }

    @Override
    protected boolean handleCancel(@NonNull Context context, @NonNull Intent intent) {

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

	// Without a target user the component is never started; the redirect is sent at once instead.
	if (targetUserId == null) {
	    log.warn("execute - targetUserId == null");
	    redirect.send();
	    return;
	}

	// a stays null when assignmentSet is false, and that null is passed to get3rdPartyAuthIntent
	// as is.
	Assignment a = null;
	if (workflow.state.getBoolean("assignmentSet", false)) {
	    String primaryVehicleId = workflow.state.getString("primaryVehicleId");
	    String[] trailerIds = workflow.state.getStringArray("trailerIds");
	    a = new Assignment(primaryVehicleId, trailerIds, new Date());
	    log.warn("execute - assignment: " + a);

	} else {
	    log.warn("execute - assignment: " + a);
	}

	Intent s3pIntent = ThirdPartyAuth.get3rdPartyAuthIntent(context, "com.renrorel.drive.plugin.3RD_PARTY_SIGN_IN", workflow.account, targetUserId, a, componentName);

	// The redirect PendingIntent travels as an extra on the intent built by ThirdPartyAuth.
	s3pIntent.putExtra("redirect", redirect);
	log.info("execute - startActivity " + IntentHelper.toString(s3pIntent));
	context.startActivity(s3pIntent);
    }
}

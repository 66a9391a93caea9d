/*
 * A step with no screen of its own. execute fires the redirect at once. handleResult returns false
 * for any result without calling handleContinue or handleCancel, so reset never runs.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowException;

public class TestFailureStep extends WorkflowStep {
    
    public TestFailureStep(Workflow workflow) {
	super(workflow);
    }

    @Override
    public void execute(@NonNull Context context, @NonNull PendingIntent redirect) throws Exception {
	redirect.send();
    }
    
    @Override
    public boolean handleResult(@NonNull Context context, @NonNull Intent intent) throws WorkflowException {
	return false;
    }
}

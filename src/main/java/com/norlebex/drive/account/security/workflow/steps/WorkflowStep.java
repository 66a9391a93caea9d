/*
 * Base for workflow steps. execute starts the step's screen with a redirect. handleResult maps the
 * returned result code to handleContinue or handleCancel and returns their boolean to the caller.
 * Subclasses share the Workflow, and its state bundle, through the workflow field.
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
import com.norlebex.drive.lib.helpers.IntentHelper;
import com.norlebex.drive.modules.user.DriverModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowStep {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    protected final Workflow workflow;
    private DriverModel driverModel;

    public WorkflowStep(Workflow workflow) {
	this.workflow = workflow;
    }

    /**
     * The DriverModel is fetched on first use and then kept for the life of this step.
     */
    protected DriverModel driverModel(Context context) {
	if (driverModel == null) {
	    driverModel = LegacyApplication.getAppComponent(context).driverModel();
	}
	return driverModel;
    }

    public boolean handleResult(@NonNull Context context, @NonNull Intent intent) throws WorkflowException {
	// A missing result extra defaults to 0, which equals Activity.RESULT_CANCELED, so it is
	// handled as a cancel. RESULT_OK is -1, and any other code throws.
	switch (intent.getIntExtra("result", 0)) {
	    case Activity.RESULT_OK:
		return handleContinue(context, intent);
	    case Activity.RESULT_CANCELED:
		return handleCancel(context, intent);
	    default:
		throw new WorkflowException("Unknown result " + IntentHelper.extrasString(intent));
	}
    }

    protected boolean handleContinue(@NonNull Context context, @NonNull Intent intent) {
	log.info("handleContinue true");
	return true;
    }

    /**
     * A cancel clears the step's state through reset before returning false.
     */
    protected boolean handleCancel(@NonNull Context context, @NonNull Intent intent) {
	log.info("handleCancel false");
	reset(context);

	return false;
    }

    public void reset(@NonNull Context context) {
	log.info("reset");
    }

    public abstract void execute(@NonNull Context context, @NonNull final PendingIntent redirect) throws Exception;

    @Override
    public String toString() {
	return this.getClass().getName();
    }

}

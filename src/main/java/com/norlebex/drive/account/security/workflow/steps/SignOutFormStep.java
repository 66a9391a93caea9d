/*
 * Adds nothing to RequireFormStep; it only passes the workflow and form type id on to that
 * constructor.
 */
package com.norlebex.drive.account.security.workflow.steps;

import com.norlebex.drive.account.security.workflow.Workflow;

public class SignOutFormStep extends RequireFormStep {

    public SignOutFormStep(Workflow workflow, String formTypeId) {
	super(workflow, formTypeId);
    }
        
}

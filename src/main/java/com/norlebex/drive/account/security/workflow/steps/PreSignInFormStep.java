/*
 * A RequireFormStep subclass that adds nothing beyond the constructor, so form handling is
 * unchanged.
 */
package com.norlebex.drive.account.security.workflow.steps;

import com.norlebex.drive.account.security.workflow.Workflow;

public class PreSignInFormStep extends RequireFormStep
{
    public PreSignInFormStep(Workflow workflow, String formUrl)
    {
        super(workflow, formUrl);
    }
}

/*
 * A RequireFormStep subclass that adds nothing beyond the constructor, so form handling is
 * unchanged.
 */
package com.norlebex.drive.account.security.workflow.steps;

import com.norlebex.drive.account.security.workflow.Workflow;

public class ChangeVehicleFormStep extends RequireFormStep
{
    public ChangeVehicleFormStep(Workflow workflow, String form)
    {
        super(workflow, form);
    }
}

/*
 * Checked error that makes Workflow.getNextStep reset its state and restart from the initial step.
 */
package com.norlebex.drive.account.security.workflow;

public class WorkflowException extends Exception
{
    public WorkflowException(String msg)
    {
        super(msg);
    }
}

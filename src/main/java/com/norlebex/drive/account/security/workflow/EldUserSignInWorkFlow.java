/*
 * Holds the ELD sign-in answers on top of the base Workflow state. The ELD steps fill them through
 * the setters while the sign-in runs, and later steps read them through the getters. reset clears
 * the base state first and then puts all four back to their defaults: not successful, no status,
 * no annotation, not primary. A reused workflow therefore starts a fresh sign-in.
 */
package com.norlebex.drive.account.security.workflow;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.eld.StatusDefinitionLegacy;

/**
 * Sign-in workflow whose user passes the ELD sign-in. The ELD screen fills in the status at
 * sign-in, its annotation and whether the user becomes the primary driver; EldDvirSignInStep
 * marks the sign-in successful so that CommitStep does not sign the user in again.
 */
public abstract class EldUserSignInWorkFlow extends Workflow
{
    /**
     * Stays false until a step sets it. reset puts it back to false, so the next run signs the
     * user in again.
     */
    private boolean successful;
    private StatusDefinitionLegacy status;
    private String annotation;
    private boolean setAsPrimary;

    public EldUserSignInWorkFlow(@NonNull Core360Account account, PendingIntent onFinished)
    {
        super(account, onFinished);
    }

    public boolean isSuccessful() { return successful; }

    public void setSuccessful(boolean successful) { this.successful = successful; }

    public StatusDefinitionLegacy getStatus() { return status; }

    public void setStatus(StatusDefinitionLegacy status) { this.status = status; }

    public String getAnnotation() { return annotation; }

    public void setAnnotation(String annotation) { this.annotation = annotation; }

    public boolean isSetAsPrimary() { return setAsPrimary; }

    public void setSetAsPrimary(boolean setAsPrimary) { this.setAsPrimary = setAsPrimary; }

    @Override
    public void reset(@NonNull final Context context)
    {
        // The base reset runs before the ELD fields are cleared, so the whole workflow is back at
        // its start state afterwards.
        super.reset(context);
        successful = false;
        status = null;
        annotation = null;
        setAsPrimary = false;
    }
}

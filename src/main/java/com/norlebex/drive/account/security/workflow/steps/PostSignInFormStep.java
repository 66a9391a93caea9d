/*
 * A form step whose captures are stored and synced at once through CommitStep.sendCaptures,
 * instead of being kept in "pendingCaptures" for a later commit. Cancelling the form is accepted
 * as success.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.lib.helpers.ArrayHelper;

public class PostSignInFormStep extends RequireFormStep
{
    public PostSignInFormStep(Workflow workflow, String formUrl)
    {
        super(workflow, formUrl);
    }

    @Override
    protected boolean handleContinue(@NonNull Context c, @NonNull Intent data)
    {
        String[] captures = getCaptures(c, data);
        if (captures == null)
        {
            log.info("handleContinue false - no captures");
            return false;
        }

        // The base handleContinue is not called, so nothing for this form is added to the pending
        // captures bundle.
        CommitStep.sendCaptures(c, workflow, ArrayHelper.arrayToList(captures));
        return true;
    }

    @Override
    protected boolean handleCancel(@NonNull Context c, @NonNull Intent data)
    {
        return true;
    }
}

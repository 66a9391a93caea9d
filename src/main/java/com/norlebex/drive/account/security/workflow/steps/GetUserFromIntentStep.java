/*
 * Takes the target user from an intent handed over when the step is built, not when it runs. The
 * constructor copies the user id into the workflow state, passes any third-party package name to
 * ThirdPartyAuth, and fixes the result that handleResult later returns. execute only sends the
 * redirect.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.ThirdPartyAuth;
import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowException;

public class GetUserFromIntentStep extends WorkflowStep
{
    private final boolean success;

    public GetUserFromIntentStep(Workflow workflow, Intent response)
    {
        super(workflow);

        // A null response leaves the state untouched and makes the step fail.
        if (response == null)
        {
            success = false;
            return;
        }

        if (response.hasExtra("thirdPartyPackage"))
        {
            ThirdPartyAuth.add3rdPartyAuthComplete(workflow, response.getStringExtra("thirdPartyPackage"));
        }

        boolean success = false;
        if (response.hasExtra("targetUserId"))
        {
            String targetUserId = response.getStringExtra("targetUserId");
            workflow.state.putString("targetUserId", targetUserId);
            // success is true only when the extra exists and is not null. An absent extra keeps
            // any user id already in the state.
            success = targetUserId != null;
        }
        this.success = success;
    }

    @Override
    public boolean handleResult(@NonNull Context c, @NonNull Intent data) throws WorkflowException
    {
        // the result depends only on whether a user id was found
        log.info("handleResult {}", success);
        return success;
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        redirect.send();
    }
}

/*
 * Drives a driver's ELD sign-in. execute hands the target user id, the redirect and the workflow
 * to the ELD model, which later reports back through handleResult. On a successful result,
 * handleResult marks the workflow successful and hides the signed-out notification. It then starts
 * an asynchronous chain that submits ELD login and status-change events, and at once signs the
 * driver in or makes them primary. Because the workflow is then flagged successful, CommitStep
 * skips its own sign-in.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.SecurityService;
import com.norlebex.drive.account.security.workflow.EldUserSignInWorkFlow;
import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowException;
import com.norlebex.drive.android.AppComponentProvides;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.modules.eld.EldModelLegacy;

import io.reactivex.Maybe;

import java.util.Date;

public class EldDvirSignInStep extends WorkflowStep
{
    public EldDvirSignInStep(Workflow workflow)
    {
        super(workflow);
    }

    @Override
    public boolean handleResult(@NonNull Context c, @NonNull Intent data) throws WorkflowException
    {
        // Only EldUserSignInWorkFlow carries the success flag, status and annotation used below,
        // so any other workflow fails here without reaching the base handler.
        if (!(workflow instanceof EldUserSignInWorkFlow))
        {
            log.warn("handleResult false - EldDvirSignInStep should be used with EldUserSignInWorkFlow");
            return false;
        }
        // handle current eld user
        String targetId = workflow.state.getString("targetUserId", null);
        // Without a target user there is nobody to sign in, so the base handler alone decides the
        // result.
        if (targetId == null)
        {
            log.warn("TARGET_USER_ID not specified ");
            return super.handleResult(c, data);
        }

        // A missing "result" extra counts as RESULT_CANCELED, so only an explicit RESULT_OK goes
        // on to sign the driver in.
        int resultCode = data.getIntExtra("result", Activity.RESULT_CANCELED);
        if (resultCode != Activity.RESULT_OK)
        {
            log.warn("handleResult not successful");
            return super.handleResult(c, data);
        }
        ((EldUserSignInWorkFlow) workflow).setSuccessful(true);
        SecurityService.hideSignedOutNotification(c);

        AppComponentProvides appComponent = LegacyApplication.getAppComponent(c);
        EldModelLegacy eldModelLegacy = appComponent.eldModelLegacy();
        EldUserSignInWorkFlow eldUserSignInWorkFlow = (EldUserSignInWorkFlow) workflow;

        // The chain runs on its own and its subscription is not kept. For a user without ELD
        // enabled it completes empty, so no events are sent and ensurePrimaryDriver is not called.
        appComponent.userModel().mayUserFromCurrentAccount(targetId).flatMap(user ->
                                                                             {
                                                                                 if (!user.isEldEnabled())
                                                                                 {
                                                                                     return Maybe.empty();
                                                                                 }
                                                                                 // The status-change event is submitted only after
                                                                                 // the login event succeeds, using the workflow's
                                                                                 // status and annotation and the current time. A
                                                                                 // failure in either call ends the chain in the error
                                                                                 // log.
                                                                                 return eldModelLegacy.submitEldEventForDriver(
                                                                                           targetId, "login", "driver")
                                                                                           .subscribeOn(appComponent.schedulerProvider().io())
                                                                                           .observeOn(appComponent.schedulerProvider().io())
                                                                                           .flatMap(s -> eldModelLegacy.submitEldEventForDriver(targetId,
                                                                                                                                                "statusChange",
                                                                                                                                                eldUserSignInWorkFlow.getStatus(),
                                                                                                                                                "driver",
                                                                                                                                                eldUserSignInWorkFlow.getAnnotation(),
                                                                                                                                                new Date())).toMaybe();
                                                                             })
                                                               .doOnSuccess(eventEldCore -> driverModel(c).ensurePrimaryDriver())
                                                               .subscribe(eventEldCore -> {},
                                                                          e -> log.error("Submit login and status change event error: ", e));

        // Runs right away without waiting for the event chain, so the driver is logged in even if
        // event submission later fails.
        if (((EldUserSignInWorkFlow) workflow).isSetAsPrimary())
        {
            driverModel(c).setPrimaryDriver(workflow.account, targetId);
        }
        else
        {
            driverModel(c).loginToDrivers(workflow.account, targetId, true);
        }

        return super.handleResult(c, data);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        EldModelLegacy eldModelLegacy = LegacyApplication.getAppComponent(c).eldModelLegacy();
        // For any other workflow type the method returns without starting anything.
        if (workflow instanceof EldUserSignInWorkFlow)
        {
            eldModelLegacy.startEldUserSignIn(
                      workflow.state.getString("targetUserId"),
                      redirect,
                      (EldUserSignInWorkFlow) workflow
            );
        }
    }
}

package com.norlebex.drive.account.security.workflow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.auth0.jwt.internal.org.apache.commons.lang3.StringUtils;
import com.norlebex.drive.account.security.workflow.steps.WorkflowStep;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.IntentHelper;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.dvir.DvirInspectionLegacy;
import com.norlebex.drive.modules.eld.StatusDefinitionLegacy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base workflow class.
 */
public abstract class Workflow
{
    /** Indicates that the assignment has been set */
    public static final String STATE_ASSIGNMENT_SET                 = "assignmentSet";
    /**
     * Key for pending captures kept in the workflow state.
     */
    public static final String STATE_PENDING_CAPTURES               = "pendingCaptures";
    /** Primary vehicle selected */
    public static final String STATE_PRIMARY_VEHICLE_ID             = "primaryVehicleId";
    /** Trailer IDs selected */
    public static final String STATE_TRAILER_IDS                    = "trailerIds";
    /** Target user that the assignment applies to */
    public static final String STATE_TARGET_USER_ID                 = "targetUserId";
    /** Target user ID's that the assignment applies to */
    public static final String STATE_TARGET_USER_IDS                = "targetUserIds";
    /** Third party auth components that have completed */
    public static final String STATE_THIRD_PARTY_AUTH_COMPLETE      = "thirdPartyAuthComplete";
    /** Indicates that a temporary Telematic Service connection was started */
    public static final String STATE_TEMPORARY_TELEMATICS_SET       = "temporaryTelematicsSet";

    /** The state */
    public final Bundle state = new Bundle();

    /** Log */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    public final Core360Account account;

    /** The pending intent to call when finished */
    public PendingIntent onFinished;

    /** The current step of the workflow */
    protected WorkflowStep currentStep;

    /**
     * The getter returns this live collection, so callers add to it directly; reset does not clear
     * it.
     */
    private final Collection<DvirInspectionLegacy> posttripFinishedInspections = new ArrayList<>();

    public StatusDefinitionLegacy signOutStatus;

    public Collection<DvirInspectionLegacy> getPosttripFinishedInspections()
    {
        return posttripFinishedInspections;
    }

    public Workflow(@NonNull Core360Account account, PendingIntent onFinished)
    {
        this.account = account;
        this.onFinished = onFinished;
        log.info("Workflow started for {}", account);
    }

    /**
     * Gets the next step in the workflow.
     * @param context      application context
     * @param intent       intent that caused the next step, or null to start from the initial step
     * @return the step or null if no more steps
     */
    public WorkflowStep getNextStep(@NonNull final Context context, final Intent intent)
    {
        WorkflowStep nextStep = null;

        // Advancing needs both a result intent and a current step. Otherwise the workflow is reset
        // and restarted, with the intent passed to the initial step.
        if (intent != null && currentStep != null) {
            try {
                // determine result of current step
                boolean success = currentStep.handleResult(context, intent);
                nextStep = success
                    ? getStepFollowingSuccess(context)
                    : getStepFollowingFailure(context);

                log.info("getNextStep [success={} - state = '{}'] \nfromStep: {} \nnextStep: {}",
                    success, IntentHelper.bundleString(state), currentStep == null ? "null" : currentStep.getClass(),
                    nextStep == null ? "null" : nextStep.getClass() );
            }
            catch (WorkflowException e) {
                log.error("getNextStep workflow error, restarting - " + getLogName(), e);
                // On a transition error, state, including completed third-party components, is
                // discarded. The initial step gets no intent.
                reset(context);
                nextStep = getInitialStep(context, null);
            }
        }
        else {
            log.info("getNextStep initial step [{}]", getLogName());
            reset(context);
            nextStep = getInitialStep(context, intent);
        }

        // When no step follows, currentStep keeps the last step so getLogName still reports it.
        if (nextStep != null) {
            // Each step is reset before it becomes current, including steps that were used
            // earlier.
            nextStep.reset(context);
            log.info("Next step [{}]", nextStep.getClass());
            currentStep = nextStep;
        }

        return nextStep;
    }

    /**
     * Step following a successful result of the current step.
     * @param context      application context
     * @return the step or null if no more steps
     *
     * Throwing a WorkflowException restarts the workflow from getInitialStep.
     * The default implementation always throws.
     */
    protected WorkflowStep getStepFollowingSuccess(@NonNull final Context context)
            throws WorkflowException
    {
        // Subclasses must override for every step type they produce; otherwise each success
        // restarts the workflow.
        throw new WorkflowException("Unexpected step type " + currentStep.getClass());
    }

    /**
     * Step following a failed result of the current step.
     * @param context      application context
     * @return the step or null if no more steps
     *
     * Throwing a WorkflowException restarts the workflow from getInitialStep.
     * The default implementation always throws.
     */
    protected WorkflowStep getStepFollowingFailure(@NonNull final Context context)
            throws WorkflowException
    {
        // Subclasses must override for every step type whose failure they handle; otherwise each
        // failure restarts the workflow.
        throw new WorkflowException("Unexpected step type " + currentStep.getClass());
    }

    /**
     * Gets initial workflow step.
     * @param context      application context
     * @param intent       intent that started workflow
     */
    protected abstract WorkflowStep getInitialStep(@NonNull final Context context, final Intent intent);

    public void reset(@NonNull final Context context)
    {
        // Must run before state.clear, because it reads STATE_TEMPORARY_TELEMATICS_SET. Clearing
        // first would leave a started connection unstopped.
        stopTelematicServiceTemporaryConnection(context);
        currentStep = null;
        state.clear();
        log.info("Reset [{}]", getLogName());
    }

    public void showToast(@NonNull Context context, String text)
    {
        ActivityHelper.showToast(context, text);
    }

    protected String getPolicy(final Context context, final String name)
    {
        return Policy.getPolicy(context, account, name);
    }

    /**
     * Starts temporary telematic connection if the assignment and a primary vehicle are set.
     * @param context context
     */
    public void startTelematicServiceTemporaryConnection(final Context context)
    {
        // Both the assignment flag and a primary vehicle are required; trailers may be null.
        if (!state.getBoolean(STATE_ASSIGNMENT_SET, false)) {
            return;
        }

        String primaryVehicleId = state.getString(STATE_PRIMARY_VEHICLE_ID);
        String[] trailerIds = state.getStringArray(STATE_TRAILER_IDS);

        if (primaryVehicleId == null) {
            return;
        }

        // The service is started only for accounts with a provisioned vehicle, yet the flag below
        // is set either way. Stop repeats the same check.
        if (StringUtils.isNotEmpty(account.getProvisionedVehicleId())) {
            // start the Telematic Service with the assigned vehicle and trailers
            log.info("Attempting to start Telematic Service Temporary Connection");
            final Intent intent = new Intent("com.norlebex.drive.ACTION_TEMPORARY_CONNECTION");
            intent.setClassName("com.norlebex.drive.dashboard",
                    "com.norlebex.drive.telematicservice.TelematicService");
            intent.putExtra("accountId", account.getId());
            intent.putExtra("targetAssignment",
                    new Assignment(primaryVehicleId, trailerIds, new Date()).toBundle());
            context.startService(intent);
        }
        state.putBoolean(STATE_TEMPORARY_TELEMATICS_SET, true);
        log.info("Telematic Service Temporary Connection started for {}/{}", account, primaryVehicleId);
    }

    /**
     * Stops temporary telematic connection if it was start previously (see startTelematicServiceTemporaryConnection).
     * @param context context
     */
    @SuppressWarnings("WeakerAccess")
    public void stopTelematicServiceTemporaryConnection(final Context context)
    {
        if (!state.getBoolean(STATE_TEMPORARY_TELEMATICS_SET, false)) {
            return;
        }

        if (StringUtils.isNotEmpty(account.getProvisionedVehicleId())) {
            log.info("Attempting to stop Telematic Service Temporary Connection...");
            // The stop request uses the same action as start but carries no targetAssignment.
            final Intent intent = new Intent("com.norlebex.drive.ACTION_TEMPORARY_CONNECTION");
            intent.setClassName("com.norlebex.drive.dashboard",
                    "com.norlebex.drive.telematicservice.TelematicService");
            intent.putExtra("accountId", account.getId());
            context.startService(intent);
        }
        // Cleared so that repeated stops, including the one in reset, send nothing further.
        state.putBoolean(STATE_TEMPORARY_TELEMATICS_SET, false);
        log.info("Telematic Service Temporary Connection stopped for {}", account);
    }

    protected String getLogName()
    {
        return "currentStep: " + (currentStep == null ? "null" : currentStep.getClass());
    }
}

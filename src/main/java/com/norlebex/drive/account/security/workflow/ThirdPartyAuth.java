package com.norlebex.drive.account.security.workflow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignInStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignOutStep;
import com.norlebex.drive.account.security.workflow.steps.WorkflowStep;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides support for third party auth plugins
 */
public final class ThirdPartyAuth
{
    /** Intent extra indicating owning user for the account */
    public static final String EXTRA_USER_ID            = "userId";

    /**
     * Static helpers only; never instantiated.
     */
    private ThirdPartyAuth()
    {
    }

    /**
     * Gets the next third party sign in step for the workflow.
     * @param context      application context
     * @param workflow     workflow
     * @return next step or null if there are no remaining third party sign in components
     */
    protected static WorkflowStep getSignInStepFollowingSuccess(final Context context,
                                                                final Workflow workflow) throws WorkflowException
    {
        String nextComponentName = getNextThirdPartyComponentName(
                context, workflow, "com.renrorel.drive.plugin.3RD_PARTY_SIGN_IN", false);

        // Returns null once every resolved sign-in component has completed, which ends the
        // third-party sign-in chain.
        return nextComponentName != null
            ? new ThirdPartyAuthSignInStep(workflow, nextComponentName, false) : null;
    }

    /**
     * Gets the next third party sign out step after a failed sign in, undoing
     * components that already completed.
     * @param context      application context
     * @param workflow     workflow
     * @return next step or null if there are no remaining third party sign out components
     */
    protected static WorkflowStep getSignInStepFollowingFailure(final Context context,
                                                                final Workflow workflow) throws WorkflowException
    {
        // After a failed sign-in, completed components are visited so that each can be signed out
        // again. The true flag makes the lookup return completed entries instead of pending ones.
        String nextComponentName = getNextThirdPartyComponentName(
                context, workflow, "com.renrorel.drive.plugin.3RD_PARTY_SIGN_OUT", true);

        return nextComponentName != null
            ? new ThirdPartyAuthSignOutStep(workflow, nextComponentName, true) : null;
    }

    /**
     * Gets the next third party sign out step for the workflow.
     * @param context      application context
     * @param workflow     workflow
     * @return next step or null if there are no remaining third party sign out components
     */
    protected static WorkflowStep getSignOutStepFollowingSuccess(final Context context,
                                                                 final Workflow workflow) throws WorkflowException
    {
        String nextComponentName = getNextThirdPartyComponentName(
                context, workflow, "com.renrorel.drive.plugin.3RD_PARTY_SIGN_OUT", false);

        return nextComponentName != null
               ? new ThirdPartyAuthSignOutStep(workflow, nextComponentName, false) : null;
    }

    /**
     * Gets the next third party sign in step after a failed sign out, undoing
     * components that already completed.
     * @param context      application context
     * @param workflow     workflow
     * @return next step or null if there are no remaining third party sign in components
     */
    protected static WorkflowStep getSignOutStepFollowingFailure(final Context context,
                                                                 final Workflow workflow) throws WorkflowException
    {
        // After a failed sign-out, components already signed out are signed back in. The true flag
        // selects completed entries.
        String nextComponentName = getNextThirdPartyComponentName(
                context, workflow, "com.renrorel.drive.plugin.3RD_PARTY_SIGN_IN", true);

        return nextComponentName != null
               ? new ThirdPartyAuthSignInStep(workflow, nextComponentName, true) : null;
    }

    /**
     * Finds the next third party component for the action. When isAffectedByPlugin is false the
     * first component not yet completed is returned, otherwise the first completed one.
     */
    private static String getNextThirdPartyComponentName(final Context context,
            final Workflow workflow, String action, boolean isAffectedByPlugin) throws WorkflowException
    {
        // determine if policy specifies a plugin to use
        Intent intent = new Intent(action);
        String policyComponentName = Policy.getPolicy(context,
                workflow.account, "com.norlebex.drive.policy.3RD_PARTY_AUTH");
        if (policyComponentName != null) {
            // With a policy component set, the query can match only that activity, so other
            // installed plugins are ignored.
            intent.setComponent(ComponentName.unflattenFromString(policyComponentName));
        }

        List<ResolveInfo> resolveList = context.getPackageManager().
                queryIntentActivities(intent, 0);

        // A missing policy-required plugin is an error. Without a policy, an empty list simply
        // yields null, meaning no third-party step.
        if (policyComponentName != null && resolveList.size() == 0) {
            throw new WorkflowException("Third party auth plugin required by policy is not installed.");
        }
        Set<String> completeSet = get3rdPartyAuthCompleteSet(workflow);

        for (ResolveInfo info : resolveList) {
            String componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                    .flattenToShortString();
                // The XOR flips the test. With isAffectedByPlugin false, the first component not
                // yet completed is returned; with true, the first completed one. Order follows the
                // resolveList order.
                if (!completeSet.contains(componentName) ^ isAffectedByPlugin) {
                    return componentName;
                }
        }

        return null;
    }


    private static List<String> get3rdPartyAuthComplete(Workflow workflow)
    {
        // The list is created lazily and stored in state so that add and remove update the
        // recorded set. Workflow.reset clears it.
        ArrayList<String> complete = workflow.state.getStringArrayList(Workflow.STATE_THIRD_PARTY_AUTH_COMPLETE);
        if (complete == null) {
            complete = new ArrayList<>();
            workflow.state.putStringArrayList(Workflow.STATE_THIRD_PARTY_AUTH_COMPLETE, complete);
        }

        return complete;
    }

    public static void add3rdPartyAuthComplete(Workflow workflow, String component)
    {
        // Duplicates are not checked, so the same component can be recorded twice.
        get3rdPartyAuthComplete(workflow).add(component);
    }

    public static void remove3rdPartyAuthComplete(Workflow workflow, String component)
    {
        // Removes only one occurrence of the component.
        get3rdPartyAuthComplete(workflow).remove(component);
    }

    private static Set<String> get3rdPartyAuthCompleteSet(Workflow workflow)
    {
        List<String> complete = get3rdPartyAuthComplete(workflow);
        // The copy is used only for lookups; changing it does not change state.
        return new HashSet<>(complete);
    }

    /**
     * Gets third party activity intent based on the entry and component name.
     * @param context          application context
     * @param action           action for intent
     * @param account          account
     * @param targetUserId     target user to which start assignment and/or vehicle(s) apply
     * @param assignment       assignment (when applicable)
     * @param componentName    component name or null to get first available activity
     * @return intent
     */
    public static Intent get3rdPartyAuthIntent(final Context context,
        String action, @NonNull Core360Account account, @NonNull String targetUserId,
            Assignment assignment, String componentName)
    {
        Intent authIntent = new Intent(action);
        if (componentName != null) {
            authIntent.setComponent(ComponentName.unflattenFromString(componentName));
        }
        authIntent.putExtra("accountId", account.getId());
        authIntent.putExtra("targetUserId", targetUserId);
        Core360User user = LegacyApplication.getAppComponent(context)
                .userModel().getUserLegacy(account, targetUserId);
        // EXTRA_USER_ID is set only when the target user resolves; receivers must handle its
        // absence.
        if (user != null) {
            authIntent.putExtra(EXTRA_USER_ID, user.getUserId());
        }
        if (assignment != null) {
            authIntent.putExtra("targetAssignment", assignment.toBundle());
        }
        // The intent may be started from a non-Activity context, which Android requires to use a
        // new task.
        authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return authIntent;
    }
}

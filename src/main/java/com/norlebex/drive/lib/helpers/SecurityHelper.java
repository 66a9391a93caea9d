/*
 * Starts the sign-in, sign-out and change-vehicle flows by sending explicit intents to a fixed
 * security service class in the dashboard package, and defines the action and extra names that
 * other components use to read these requests and related broadcasts. Each start method sets an
 * action and an account id and can wrap a redirect intent in a PendingIntent. The short overloads
 * fill in defaults, either the caller's own class or the current account from the app component,
 * and then delegate to the full versions.
 */
package com.norlebex.drive.lib.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.eld.StatusDefinitionLegacy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecurityHelper {

    private static final Logger log = LoggerFactory.getLogger(SecurityHelper.class);

    private SecurityHelper() {
    }

    /**
     * Action names for the security service and for the state changes it and related components
     * announce.
     */
    public static final String ACTION_SIGN_IN = "com.renrorel.drive.SIGN_IN";
    public static final String ACTION_SIGN_OUT = "com.renrorel.drive.SIGN_OUT";
    public static final String ACTION_CURRENT_USERS_CHANGED = "com.renrorel.drive.CURRENT_USERS_CHANGED";
    public static final String ACTION_CHANGE_VEHICLE = "com.renrorel.drive.CHANGE_VEHICLE";
    public static final String ACTION_TMU_CARD_DISMISSED = "com.renrorel.drive.TMU_CARD_DISMISSED";
    public static final String ACTION_CURRENT_ACCOUNT_CHANGED = "com.renrorel.drive.CURRENT_ACCOUNT_CHANGED";
    public static final String ACTION_ASSIGNMENT_CHANGED = "com.renrorel.drive.ASSIGNMENT_CHANGED";
    public static final String ACTION_ASSIGNMENT_CHANGE_INTENDED = "com.renrorel.drive.ASSIGNMENT_CHANGE_INTENDED";
    public static final String ACTION_SECURITY_WORKFLOW_COMPLETE = "com.renrorel.drive.SECURITY_WORKFLOW_COMPLETE";
    public static final String ACTION_3RD_PARTY_SIGN_IN = "com.renrorel.drive.plugin.3RD_PARTY_SIGN_IN";
    public static final String ACTION_3RD_PARTY_SIGN_OUT = "com.renrorel.drive.plugin.3RD_PARTY_SIGN_OUT";

    /**
     * The start methods write the literal key strings, which equal these constants' values, so a
     * receiver can read them through the constants. "accountId" has no constant here.
     */
    public static final String EXTRA_REDIRECT = "redirect";
    public static final String EXTRA_WORKFLOW = "workflow";
    public static final String EXTRA_WORKFLOW_DATA = "workflowData";
    public static final String EXTRA_TARGET_USER_IDS = "targetUserIds";
    public static final String EXTRA_TARGET_USER_ID = "targetUserId";
    public static final String EXTRA_IS_SIGN_IN = "isSignIn";
    public static final String EXTRA_ALLOW_BACK = "allowBack";
    public static final String EXTRA_TMU_ID = "tmuId";
    public static final String EXTRA_FORCE_ASSIGN_VEHICLE = "forceAssignVehicle";
    public static final String EXTRA_CAPTURES_JSON = "capturesJson";
    public static final String EXTRA_TARGET_ASSIGNMENT = "targetAssignment";
    public static final String EXTRA_PREVIOUS_ASSIGNMENT = "previousAssignment";
    public static final String EXTRA_CHANGE = "change";
    public static final String CHANGE_ADD = "add";
    public static final String CHANGE_REMOVE = "remove";
    public static final String CHANGE_RESET = "reset";
    public static final String EXTRA_3RD_PARTY_PACKAGE = "thirdPartyPackage";
    public static final String EXTRA_SIGN_OUT_CHANGE_STATUS = "signOutChangeStatus";

    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final String EXTRA_RESULT = "result";

    /**
     * Every redirect PendingIntent uses this request code with FLAG_UPDATE_CURRENT, so a later
     * redirect matching an earlier one (same component, action and data) replaces the earlier
     * one's extras.
     */
    public static final int REQUEST_REDIRECT = 855738545;

    public static final String CLASS_SIGN_IN_SERVICE = "com.norlebex.drive.account.security.SecurityService";


    public static void startSignIn(Context context, boolean forceAssignVehicle) {
        // The default redirect targets the calling context's own class, so the caller is reopened
        // after sign-in; targetUserId, account and thirdPartyPackage are left null.
        startSignIn(
                context,
                forceAssignVehicle,
                new Intent(context, context.getClass()),
                null, null, null);
    }

    public static void startSignIn(
            Context context,
            boolean forceAssignVehicle,
            Intent redirect,
            @Nullable Core360Account account,
            @Nullable String targetUserId,
            @Nullable String thirdPartyPackage) {
        log.info("startSignIn");
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", CLASS_SIGN_IN_SERVICE);
        intent.setAction(ACTION_SIGN_IN);
        intent.putExtra("forceAssignVehicle", forceAssignVehicle);
        // Only sign-in defaults a null redirect, to the dashboard activity; sign-out and
        // change-vehicle send no redirect extra when none is given.
        if (redirect == null) {
            redirect = new Intent();
            redirect.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.DashboardActivity");
        }
        // setFlags replaces any flags already on the caller's Intent. NEW_TASK is needed because
        // the service, not an activity, will start it.
        redirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("redirect", PendingIntent.getActivity(context, REQUEST_REDIRECT, redirect, PendingIntent.FLAG_UPDATE_CURRENT));
        // A null account sends a null accountId extra instead of leaving the key out.
        intent.putExtra("accountId", account == null ? null : account.getId());
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("thirdPartyPackage", thirdPartyPackage);
        context.startService(intent);
    }

    public static void startSignOut(Context context) {
        // Uses the current account from the app component with no redirect, user, package or
        // status change.
        startSignOut(
                context,
                null,
                LegacyApplication.getAppComponent(context).accountModel().getCurrentAccountLegacy(),
                null, null, null);
    }

    public static void startSignOut(
            Context context,
            Intent redirect,
            @NonNull Core360Account account,
            @Nullable String targetUserId,
            @Nullable String thirdPartyPackage,
            @Nullable StatusDefinitionLegacy changeToStatus) {
        log.info("startSignOut");
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", CLASS_SIGN_IN_SERVICE);
        intent.setAction(ACTION_SIGN_OUT);
        if (redirect != null) {
            redirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("redirect", PendingIntent.getActivity(context, REQUEST_REDIRECT, redirect, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // account is dereferenced here, so a null account throws NullPointerException before the
        // service is started.
        intent.putExtra("accountId", account.getId());
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("thirdPartyPackage", thirdPartyPackage);
        intent.putExtra("signOutChangeStatus", changeToStatus);
        context.startService(intent);
    }

    public static void startChangeVehicle(
            Context context) {

        // Chain of overloads: the current account and no redirect, then no target assignment and
        // no third-party package.
        startChangeVehicle(
                context,
                null,
                LegacyApplication.getAppComponent(context).accountModel().getCurrentAccountLegacy());
    }

    public static void startChangeVehicle(
            Context context,
            Intent redirect,
            @NonNull Core360Account account) {

        startChangeVehicle(context, redirect, account, null, null);
    }

    public static void startChangeVehicle(
            Context context,
            Intent redirect,
            @NonNull Core360Account account,
            @Nullable Assignment targetAssignment,
            @Nullable String thirdPartyPackage) {
        log.info("startChangeVehicle");
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", CLASS_SIGN_IN_SERVICE);
        intent.setAction(ACTION_CHANGE_VEHICLE);
        if (redirect != null) {
            redirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("redirect", PendingIntent.getActivity(context, REQUEST_REDIRECT, redirect, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        intent.putExtra("accountId", account.getId());
        if (targetAssignment != null) {
            // The assignment is sent as a Bundle from toBundle, and the extra is left out when
            // targetAssignment is null.
            intent.putExtra("targetAssignment", targetAssignment.toBundle());
        }
        intent.putExtra("thirdPartyPackage", thirdPartyPackage);
        context.startService(intent);
    }

}

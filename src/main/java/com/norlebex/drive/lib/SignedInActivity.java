package com.norlebex.drive.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finishes and starts sign-in whenever the account has no driver ids while this activity is
 * resumed.
 */
public class SignedInActivity extends HasAccountActivity {
    /** The set of user ids known for the current account */
    private Set<String> currentUserIds = null;
    /** True if we were created (and need to unregister a broadcast receiver on destroy) */
    private boolean isCreated;
    /** True if onResume has been called, and onPause has not */
    private boolean isActive;

    public boolean isSignedIn() {
        // An empty set counts as signed out, the same as the null set before onCreate.
        return currentUserIds != null && currentUserIds.size() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must not continue if we are already finishing
        if (isFinishing()) {
            // Returning here leaves isCreated false, so onDestroy skips unregistering a receiver
            // that was never registered.
            return;
        }

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Start observing changes to the current users
        registerReceiver(currentUsersBroadcastReceiver,
                new IntentFilter("com.renrorel.drive.CURRENT_USERS_CHANGED"));

        // The initial callback fires once with the full set even though nothing has changed yet.
        currentUserIds = new HashSet<>(driverModel.getDriverIds(getAccount()));
        onCurrentUsersChanged(getAccount(), currentUserIds);
        isCreated = true;
    }

    protected BroadcastReceiver currentUsersBroadcastReceiver =
            new BroadcastReceiver() {
                /** When the current set of users changes, force the user to sign in if
                 * they have logged out. */
                @Override
                public void onReceive(Context context, Intent intent) {
                    Core360Account account = accountModel.getAccountLegacy(intent);
                    // When accountDiffer(account) is true, the user ids are left unchanged.
                    if (accountDiffer(account)) {
                        return;
                    }
                    refreshUserIds(account);
                    // Sign-in is forced only while resumed. A paused activity is checked again in
                    // onResume.
                    if (isActive && !isFinishing()) {
                        ensureSignedIn();
                    }
                }
            };

    /**
     * A null account counts as having no drivers, which signs the user out. onCurrentUsersChanged
     * fires only when the set actually differs.
     */
    protected void refreshUserIds(Core360Account account) {
        List<String> driverIds;
        if (account != null) {
            driverIds = driverModel.getDriverIds(account);
        } else {
            driverIds = new ArrayList<>();
        }
        HashSet<String> driverSet = new HashSet<>(driverIds);
        if (!currentUserIds.equals(driverSet)) {
            currentUserIds = driverSet;
            onCurrentUsersChanged(account, driverIds);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // We cannot continue if we are finishing already, or onCreate will not
        // have started our receiver
        if (isFinishing()) {
            return;
        }
        // Ensure we are strictly signed into the application
        ensureSignedIn();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    /**
     * Call to start signin flow. Also calls finish.
     */
    public void ensureSignedIn() {
        if (isSignedIn()) {
            return;
        }
        log.debug("Signed out, starting sign in process.");
        SecurityHelper.startSignIn(this, true);
        // Finishing after starting sign-in keeps this screen out of the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        if (isCreated) {
            unregisterReceiver(currentUsersBroadcastReceiver);
        }
        isCreated = false;
        super.onDestroy();
    }

    protected void onCurrentUsersChanged(Core360Account account, Collection<String> userIds) {}
}

/*
 * Treats the app as being in safe mode when the account manager throws SecurityException on a
 * user-data lookup for a fixed account of the app's own account type.
 */
package com.norlebex.drive.lib.helpers;

import android.accounts.Account;
import android.content.Context;

import com.norlebex.drive.modules.account.AccountManagerProxy;

public final class SafeModeHelper {

    private SafeModeHelper() {
    }

    /**
     * Returns true when reading account user data is refused with a SecurityException.
     */
    public static boolean isInSafeMode(Context context) {

        try {
            // The value returned is ignored; only whether the call throws matters.
            new AccountManagerProxy(context).getAccountManager().getUserData(new Account("dummy", "com.norlebex.drive.account"), "call");
        } catch (SecurityException e) {
            return true;
        }
        return false;
    }

}

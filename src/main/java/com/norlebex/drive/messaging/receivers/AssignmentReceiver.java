/*
 * Reacts to an assignment-change broadcast by resolving the account carried in the intent. When
 * that account equals the current one, it first removes the messaging cards and stops the repeated
 * beep. It then requests a message sync for any resolved account.
 */
package com.norlebex.drive.messaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.messaging.datasync.MessageProvider;
import com.norlebex.drive.messaging.services.MessageService;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

public class AssignmentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The expected action uses the com.renrorel prefix, not the
        // package name.
        if (!"com.renrorel.drive.ASSIGNMENT_CHANGED".equals(intent.getAction())) {
            return;
        }
        final AccountModel accountModel = LegacyApplication.getAppComponent(context).accountModel();

        Core360Account account = accountModel.getAccountLegacy(intent);
        // An intent that resolves to no account ends here, so no sync is started.
        if (account == null) {
            return;
        }

        Core360Account currentAccount = accountModel.getCurrentAccountLegacy();

        // Check if we're talking about current user
        if (account.equals(currentAccount)) {
            LegacyApplication.getAppComponent(context).cardModel().removeAllCards("com.norlebex.drive.messaging");
            MessageService.stopBeep(context);
        }

        // Launch sync
        MessageProvider.syncNow(context, "com.renrorel.drive.message.provider");
    }

}

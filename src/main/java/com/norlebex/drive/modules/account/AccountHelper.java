/*
 * Registers broadcast receivers for the account added, removed and changed actions. Each listen
 * method first gives the account model to the receiver and then registers it for one action, so
 * the model is set before any broadcast can arrive. On receipt, the base receiver resolves the
 * account from the intent through that model and passes it to the subclass's accountReceived.
 */
package com.norlebex.drive.modules.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AccountHelper {

    public abstract static class AccountReceiver extends BroadcastReceiver {
        private AccountModel accountModel;

        public void setAccountModel(AccountModel accountModel) {
            this.accountModel = accountModel;
        }

        /**
         * Receives the new account (could be null)
         *
         * @param account the account carried by the broadcast
         */
        protected abstract void accountReceived(Core360Account account);

        @Override
        public void onReceive(Context context, Intent intent) {
            // Relies on setAccountModel having been called; a receiver registered any other way
            // has a null model here.
            accountReceived(accountModel.getAccountLegacy(intent));
        }
    }

    public static void listenAccountRemoval(Context context, AccountModel accountModel, AccountReceiver accountReceiver) {
        accountReceiver.setAccountModel(accountModel);
        context.registerReceiver(accountReceiver, new IntentFilter(AccountModel.ACTION_ACCOUNT_REMOVED));
    }

    public static void listenAccountAdded(Context context, AccountModel accountModel, AccountReceiver accountReceiver) {
        accountReceiver.setAccountModel(accountModel);
        context.registerReceiver(accountReceiver, new IntentFilter(AccountModel.ACTION_ACCOUNT_ADDED));
    }

    public static void listenAccountChanged(Context context, AccountModel accountModel, AccountReceiver accountReceiver) {
        accountReceiver.setAccountModel(accountModel);
        context.registerReceiver(accountReceiver, new IntentFilter(AccountModel.ACTION_ACCOUNT_CHANGED));
    }

}

/*
 * Wraps the Android AccountManager obtained from a context and limits lookups to accounts of this
 * app's account type. Callers add accounts with an empty user-data bundle and can list accounts or
 * fetch the first one of the type. They can also read user data by key and remove accounts
 * asynchronously through the platform callback and handler.
 */
package com.norlebex.drive.modules.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountManagerProxy {

    public static final String ACCOUNT_TYPE = "com.norlebex.drive.account";
    @SuppressWarnings("FieldCanBeLocal")
    private final Logger log = LoggerFactory.getLogger(AccountManagerProxy.class);

    private AccountManager accountManager;

    public AccountManagerProxy(Context context) {
        accountManager = AccountManager.get(context);
    }

    /**
     * Adds the account with the given password and empty user data.
     */
    public boolean addAccountExplicitly(Account account, String password) {
        // Returns the platform's result, which is false when the account could not be added, for
        // example because it already exists.
        return accountManager.addAccountExplicitly(account, password, new Bundle());
    }

    /**
     * Gets all {@link Account}s with {@link #ACCOUNT_TYPE} account type.
     */
    public Account[] getAccountsOldVersions() {
        return accountManager.getAccountsByType(AccountManagerProxy.ACCOUNT_TYPE);
    }

    public String getLegacyData(Account account, String key) {
        return getAccountManager().getUserData(account, key);
    }

    public Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);

        // If no account of the type exists, null is returned. If there are several, the first in
        // the platform's returned order is used.
        if (accounts == null || accounts.length == 0) {
            return null;
        }

        return accounts[0];
    }

    public void removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler) {
        accountManager.removeAccount(account, callback, handler);
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

}

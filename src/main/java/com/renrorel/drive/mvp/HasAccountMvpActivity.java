/*
 * Base for Mosby MVP activities that need a current account. onCreate gets the AccountModel from
 * the application component. With no account, it sends the user to a restore, safe-mode or welcome
 * screen and finishes. Otherwise it registers for account-change broadcasts, loads the current
 * account and calls the onAccountChanged hook. The receiver, and ensureHasAccount on every resume,
 * keep the stored account up to date while the activity lives.
 */
package com.renrorel.drive.mvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.SafeModeActivity;
import com.norlebex.drive.lib.WelcomeActivity;
import com.norlebex.drive.lib.WelcomeRestoreActivity;
import com.norlebex.drive.lib.helpers.ObjectHelper;
import com.norlebex.drive.lib.helpers.SafeModeHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public abstract class HasAccountMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> {
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    protected AccountModel accountModel;
    private Core360Account account;
    /**
     * True only once onCreate has registered the receiver, so onDestroy knows whether to
     * unregister it.
     */
    private boolean isCreated;

    public Core360Account getAccount() {
        return account;
    }

    protected final BroadcastReceiver currentAccountChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Null means the broadcast carries the account already held, so the hook is not called
            // twice for the same account.
            Core360Account newAccount = accountHasChanged(intent);
            if (newAccount == null) {
                return;
            }
            account = newAccount;
            onAccountChanged(account);
        }
    };

    /**
     * Reads the account from the intent and compares it with ObjectHelper.isEquals; subclasses may
     * override this to change what counts as a change.
     */
    protected Core360Account accountHasChanged(Intent intent) {
        final Core360Account newAccount = accountModel.getAccountLegacy(intent);
        if (ObjectHelper.isEquals(newAccount, account)) {
            return null;
        }
        return newAccount;
    }

    /**
     * Hook called once when onCreate loads the account and again on each real change; it is empty
     * by default.
     */
    protected void onAccountChanged(final Core360Account account) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("onCreate {}", this.getClass());

        accountModel = LegacyApplication.getAppComponent(getApplication()).accountModel();
        if (!accountModel.hasAccountLegacy()) {
            log.info("Leave activity, failed to restore account");
            if (accountModel.canRestoreAccount()) {
                startActivity(new Intent(HasAccountMvpActivity.this, WelcomeRestoreActivity.class));
            } else if (SafeModeHelper.isInSafeMode(HasAccountMvpActivity.this)) {
                startActivity(new Intent(HasAccountMvpActivity.this, SafeModeActivity.class));
            } else {
                startActivity(new Intent(HasAccountMvpActivity.this, WelcomeActivity.class));
            }
            // Finishing here, before the registration below, leaves isCreated false.
            finish();
            return;
        }

        registerReceiver(currentAccountChangedBroadcastReceiver,
                new IntentFilter("com.renrorel.drive.CURRENT_ACCOUNT_CHANGED"));
        account = accountModel.getCurrentAccountLegacy();
        onAccountChanged(account);
        isCreated = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.trace("onResume {}", this.getClass());

        ensureHasAccount();
    }

    @Override
    protected void onDestroy() {
        if (isCreated) {
            // Android throws IllegalArgumentException when unregistering a receiver that was never
            // registered, which is why the flag is checked.
            unregisterReceiver(currentAccountChangedBroadcastReceiver);
        }
        log.trace("onDestroy {}", this.getClass());
        super.onDestroy();
    }

    /**
     * Called from onResume. If the current account is gone, it opens the welcome screen and
     * finishes this activity.
     */
    public void ensureHasAccount() {
        if (accountModel.getCurrentAccountLegacy() == null) {
            log.warn("No account found");
            startActivity(new Intent(HasAccountMvpActivity.this, WelcomeActivity.class));
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }
}

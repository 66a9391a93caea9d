/*
 * Base activity for screens that need an account. onCreate takes the shared models and the
 * scheduler from the application component. When no account is available, it redirects to a
 * restore, safe mode or welcome screen and finishes before anything else is set up. Otherwise it
 * registers a receiver for current-account broadcasts, stores the current account and calls the
 * onAccountChanged hook, which the receiver calls again whenever a different account arrives.
 * onResume rechecks the account list each time the screen comes back.
 */
package com.norlebex.drive.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.ObjectHelper;
import com.norlebex.drive.lib.helpers.SafeModeHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HasAccountActivity extends AppCompatActivity
{
    protected final Logger log = LoggerFactory.getLogger( this.getClass() );

    /** The current account choice. */
    private Core360Account account;

    protected AccountModel accountModel;
    protected AssignmentModel assignmentModel;
    protected UserModel userModel;
    protected DriverModel driverModel;
    protected SchedulerProvider schedulerProvider;

    public Core360Account getAccount( )
    {
        return account;
    }

    /**
     * Relies on ObjectHelper.isEquals, so a broadcast carrying an account equal to the stored one
     * does not count as a change.
     */
    protected boolean accountDiffer( final Core360Account other )
    {
        return !ObjectHelper.isEquals( other, account );
    }

    /**
     * Set only at the very end of a complete onCreate, so it tells onDestroy whether the receiver
     * was registered.
     */
    private boolean isCreated = false;

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        log.trace( "onCreate " + this.getClass() );

        accountModel = LegacyApplication.getAppComponent( getApplication() ).accountModel();
        assignmentModel = LegacyApplication.getAppComponent( getApplication() ).assignmentModel();
        userModel = LegacyApplication.getAppComponent( getApplication() ).userModel();
        driverModel = LegacyApplication.getAppComponent( getApplication() ).driverModel();
        schedulerProvider = LegacyApplication.getAppComponent( getApplication() ).schedulerProvider();

        // Redirect order: a restorable account goes to the restore screen; otherwise safe mode
        // takes precedence over the plain welcome screen.
        if ( !accountModel.hasAccountLegacy() )
        {
            log.info( "Leave activity, failed to restore account" );
            if ( accountModel.canRestoreAccount() )
            {
                startActivity( new Intent( this, WelcomeRestoreActivity.class ) );
            }
            else
            {
                if ( SafeModeHelper.isInSafeMode( this ) )
                {
                    startActivity( new Intent( this, SafeModeActivity.class ) );
                }
                else
                {
                    startActivity( new Intent( this, WelcomeActivity.class ) );
                }
            }
            // Calling finish() inside onCreate makes Android go straight to onDestroy, so onResume
            // and ensureHasAccount do not run for this instance. Returning here also skips the
            // receiver registration below.
            finish();
            return;
        }

        registerReceiver( currentAccountBroadcastReceiver,
                new IntentFilter( "com.renrorel.drive.CURRENT_ACCOUNT_CHANGED" ) );

        account = accountModel.getCurrentAccountLegacy();
        // The hook runs once here with the starting account, so subclasses get the first account
        // through the same path as later changes.
        onAccountChanged( account );
        isCreated = true;
    }

    protected BroadcastReceiver currentAccountBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( final Context context, final Intent intent )
        {
            // The new account is read from the broadcast intent. When it equals the stored one,
            // neither the field nor the hook is touched.
            final Core360Account current = accountModel.getAccountLegacy( intent );
            if ( !accountDiffer( current ) )
            {
                return;
            }

            account = current;
            onAccountChanged( account );
        }
    };

    @Override
    protected void onResume( )
    {
        super.onResume();
        log.trace( "onResume " + this.getClass() );
        ensureHasAccount();
    }

    @Override
    protected void onPause( )
    {
        super.onPause();
        log.trace( "onPause " + this.getClass() );
    }

    @Override
    protected void onDestroy( )
    {
        log.trace( "onDestroy " + this.getClass() );
        if ( isCreated )
        {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so the flag guards this call for activities that left onCreate early.
            unregisterReceiver( currentAccountBroadcastReceiver );
        }
        super.onDestroy();
    }

    /**
     * Empty hook for subclasses. It is called from onCreate and from the receiver, each time with
     * the account that was just stored in the field.
     */
    protected void onAccountChanged( final Core360Account account )
    {
    }

    public void ensureHasAccount( )
    {
        // With no accounts at all, the user is sent to the welcome screen and this activity
        // finishes. A missing current account or several accounts only produce a debug log.
        if ( accountModel.getAccountsLegacy().size() == 0 )
        {
            log.debug( "no account" );
            startActivity( new Intent( HasAccountActivity.this, WelcomeActivity.class ) );
            finish();
        }
        else if ( account == null || accountModel.getAccountsLegacy().size() > 1 )
        {
            log.debug( getLocalClassName() + " multiple accounts found" );
        }
    }
}

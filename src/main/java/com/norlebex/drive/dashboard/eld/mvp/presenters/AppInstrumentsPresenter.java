/*
 * Keeps an instruments view in step with instrument policy and with app installs on the device.
 * attachView builds an InstrumentPolicyManager for the current account, registers a package
 * broadcast receiver and a policy listener, then draws the manager's policies and lock flag.
 * Policy callbacks are passed to the view one slot or one lock change at a time. Package add or
 * remove broadcasts clear the repository's cached widget and plugin instruments. detachView
 * removes both registrations before the view is released.
 */
package com.norlebex.drive.dashboard.eld.mvp.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrorel.drive.android.DriveApplication;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.dashboard.eld.mvp.views.AppsInstrumentView;
import com.norlebex.drive.dashboard.objects.InstrumentKey;
import com.norlebex.drive.dashboard.objects.InstrumentPolicyManager;
import com.norlebex.drive.dashboard.objects.InstrumentRepository;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppInstrumentsPresenter extends MvpBasePresenter<AppsInstrumentView> {
    /**
     * Rebuilt on each attachView for the account current at that moment, so a detach and attach
     * cycle picks up a changed account.
     */
    private InstrumentPolicyManager instrumentPolicyManager;
    private final Context context;

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any install or removal clears both cached lists so later reads reload them; every
            // other action is ignored.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                InstrumentRepository.resetWidgetInstruments();
                InstrumentRepository.resetPluginInstruments();
            }
        }
    };

    public AppInstrumentsPresenter(Context context) {
        this.context = context;
    }

    private void processInstrumentPolicyLockChanged(boolean value) {
        // Updates that arrive while no view is attached are dropped, not queued; the next
        // attachView redraws the full policy map anyway.
        if(!isViewAttached()) {
            return;
        }
        getView().lockInstrumentsView(value);
    }

    private void processInstrumentPolicyChanged(int position, InstrumentKey instrumentKey) {
        if(!isViewAttached()) {
            return;
        }
        getView().updateInstrument(position, instrumentKey);
    }

    private final InstrumentPolicyManager.IInstrumentPolicyManagerListener instrumentPolicyManagerListener = new InstrumentPolicyManager.IInstrumentPolicyManagerListener() {
        @Override
        public void onPolicyChanged(int position, InstrumentKey instrumentKey) {
            processInstrumentPolicyChanged(position, instrumentKey);
        }

        @Override
        public void onPolicyLockChanged(boolean value) {

            processInstrumentPolicyLockChanged(value);
        }
    };

    @Override
    public void attachView(AppsInstrumentView view) {
        super.attachView(view);

        Core360Account account = DriveApplication.getAppComponent(context).accountModel().getCurrentAccountLegacy();

        instrumentPolicyManager = new InstrumentPolicyManager(context, account);

        // Each attach must be matched by one detach, since Context.unregisterReceiver throws if
        // the receiver is not registered.
        registerReceiver();

        instrumentPolicyManager.registerForPolicyChanges(instrumentPolicyManagerListener);

        if(!isViewAttached()) {
            return;
        }

        getView().displayInstruments(instrumentPolicyManager.instrumentPolicies, instrumentPolicyManager.policySetInstrumentsLock);
    }

    private void registerReceiver() {
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter with these actions but no
        // data scheme would not match them.
        appFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, appFilter);
    }

    @Override
    public void detachView(boolean retainInstance) {
        context.unregisterReceiver(packageReceiver);

        instrumentPolicyManager.unregisterForPolicyChanges();

        super.detachView(retainInstance);
    }
}

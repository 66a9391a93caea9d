/*
 * Base for the dashboard screens. On create it takes the scheduler provider and vehicle model from
 * the app component and starts PubnubService, then inflates the subclass's layout and sets up the
 * toolbar, account model and overflow menu. Each resume posts a dashboard event and subscribes to
 * the driver's ELD flag, swapping between the ELD and plain dashboard activities when the running
 * class doesn't match. That subscription lives in a shared CompositeDisposable that onPause
 * clears. Menu items open settings, diagnostics, about, vehicle-change and sign-in or sign-out
 * flows, and a real finish posts the dashboard event key with false.
 */
package com.norlebex.drive.dashboard.shared.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.diagnostics.activities.DiagnosticsActivity;
import com.renrorel.drive.android.modules.eld.activities.EldDiagnosticActivity;
import com.renrorel.drive.android.modules.tracking.activities.TrackingDiagnosticActivity;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.account.security.workflow.WorkflowHelper;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.AboutActivity;
import com.norlebex.drive.dashboard.DashboardActivity;
import com.norlebex.drive.dashboard.R;
import com.norlebex.drive.dashboard.eld.android.ui.EldDashboardActivity;
import com.norlebex.drive.dashboard.helpers.HomeHelper;
import com.norlebex.drive.dashboard.settings.SettingsActivity;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.AssignmentActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.notification.PubnubService;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collection;

public abstract class DashboardBaseActivity extends AssignmentActivity {

    /**
     * Holds subscriptions made while resumed; onPause clears it, so checkEldStatus subscribes
     * afresh on every resume.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    private VehicleModel vehicleModel;
    protected SchedulerProvider schedulerProvider;

    /**
     * Set only after the layout and toolbar are in place; it stays false when onCreate returned
     * early because the activity was finishing.
     */
    protected boolean isCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        schedulerProvider = DriveApplication.getAppComponent(this).schedulerProvider();
        vehicleModel = DriveApplication.getAppComponent(this).vehicleModel();
        startPubNubService();

        // This check runs after the service start, so the service is started even for a finishing
        // activity, while layout, toolbar and menu setup are skipped.
        if (isFinishing()) {
            return;
        }
        setContentView(getLayoutId());

        ActivityHelper.setupToolbar(this, R.id.toolbar);
        accountModel.setupOnApplicationReady();

        isCreated = true;

        accountModel.getCurrentAccountLegacy();

        ActivityHelper.showOverflowMenu(this);
        HomeHelper.setHomeActivityEnabledIfRequired(this);
    }

    private void startPubNubService() {
        final Intent intent = new Intent(this, PubnubService.class);
        startService(intent);
    }

    /**
     * Layout resource inflated by onCreate; each concrete dashboard supplies its own.
     */
    protected abstract int getLayoutId();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard_base, menu);

        // Policy-driven items are attached after the static menu is inflated, using the help title
        // and the "dashboard" tag.
        ActivityHelper.attachMenuFromPolicy(this, accountModel.getCurrentAccountLegacy(),
                menu, R.string.help_title, "dashboard");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finishing activity, for example one that checkEldStatus has just redirected, posts no
        // event and starts no new ELD check.
        if (isFinishing()) {
            return;
        }

        // The event goes through LegacyApplication's component here, while onDestroy posts the
        // same key through DriveApplication's component.
        LegacyApplication.getAppComponent(this).eventBroadcast()
                .postEvent(WorkflowHelper.buildEventKey("event_dashboard", 0));

        checkEldStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disposables.clear();
    }

    @Override
    protected void onDestroy() {
        // Only a real finish posts the false event; a destroy without finishing, such as a
        // recreation, posts nothing.
        if (isFinishing()) {
            DriveApplication.getAppComponent(this).eventBroadcast()
                    .postEvent(WorkflowHelper.buildEventKey("event_dashboard", 0), false);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handled ids return true below; any other id falls through to the superclass.
        if (id == R.id.action_settings) {
            openActivity(SettingsActivity.class);
        } else if (id == R.id.action_diagnostics) {
            openActivity(DiagnosticsActivity.class);
        } else if (id == R.id.action_about) {
            openActivity(AboutActivity.class);
        } else if (id == R.id.action_change_vehicle) {
            SecurityHelper.startChangeVehicle(this);
        } else if (id == R.id.action_sign_in) {
            SecurityHelper.startSignIn(this, false);
        } else if (id == R.id.action_sign_out) {
            SecurityHelper.startSignOut(this);
        } else if (id == R.id.action_tracking_diagnostics) {
            openActivity(TrackingDiagnosticActivity.class);
        } else if (id == R.id.action_eld_diagnostics) {
            openActivity(EldDiagnosticActivity.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Starts cls with a plain explicit intent that carries no extras.
     */
    protected void openActivity(Class cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Example: an ELD-enabled driver on DashboardActivity gets EldDashboardActivity started and
     * this screen finished, and the reverse happens when ELD is off on the ELD screen. A matching
     * pair changes nothing. Errors are only logged, leaving the current screen in place.
     */
    private void checkEldStatus() {
        disposables.add(driverModel.isEldEnabled()
                .subscribe(isEldEnabled -> {
                    if (isEldEnabled && !(this instanceof EldDashboardActivity)) {
                        startActivity(new Intent(this, EldDashboardActivity.class));
                        finish();
                    } else if (!isEldEnabled && this instanceof EldDashboardActivity) {
                        startActivity(new Intent(this, DashboardActivity.class));
                        finish();
                    }
                }, throwable -> {
                    log.error("Get user eld enabled status error", throwable);
                }));
    }

    /**
     * Delegates unchanged to AssignmentActivity; this is the hook where subclasses can react to
     * assignment changes.
     */
    @Override
    protected void onAssignmentChanged(Core360Account account, Assignment assignment) {
        super.onAssignmentChanged(account, assignment);
    }

    /**
     * Delegates unchanged to AssignmentActivity for current-user changes.
     */
    @Override
    protected void onCurrentUsersChanged(Core360Account account, Collection<String> currentUsers) {
        super.onCurrentUsersChanged(account, currentUsers);
    }

}

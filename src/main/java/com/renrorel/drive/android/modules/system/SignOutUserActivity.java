/*
 * Lists the account's drivers and lets the user pick one to sign out, passing the choice to the
 * sign-out model and closing once that model reports a workflow sign-out event. Backing out
 * instead sends a cancelled result through the pending intent the caller put in the "redirect"
 * extra. The adapter is built in onCreate and refilled on every onResume, so the list is reloaded
 * each time the screen comes to the front.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.modules.system.SignoutModel;
import com.norlebex.drive.dashboard.adapters.viewadapters.SignOutUserAdapter;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.SignedInActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class SignOutUserActivity extends SignedInActivity implements SignOutUserAdapter.OnUserClickListener {

    private SignOutUserAdapter adapter;
    private int position;
    private Core360User user;
    /**
     * Holds the subscription that waits for the workflow sign-out event; it is cleared in
     * onDestroy, so a later event cannot finish an activity that is already gone.
     */
    private CompositeDisposable signOutDisposables = new CompositeDisposable();


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_out_user);
        ActivityHelper.setupToolbar(this, R.id.statusBar, true);

        ListView drivers = findViewById(R.id.users);
        if (drivers != null) {
            // The adapter is created only when the list view exists, but onResume calls
            // adapter.clear() with no null check, so the layout must contain R.id.users.
            adapter = new SignOutUserAdapter(SignOutUserActivity.this, R.layout.item_sign_out_user, R.id.user_name, this);
            drivers.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is cleared first because drivers are appended one at a time; without this,
        // coming back to the screen would show every driver twice.
        adapter.clear();
        Core360Account account = accountModel.getCurrentAccountLegacy();
        // Drivers load on the IO scheduler and each emitted driver is added on the main thread; a
        // failure is only logged, which leaves the list empty or partly filled.
        driverModel.getDriversData(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::add, e -> log.error("getDrivers ", e));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through the same cancel-and-redirect path as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_out_user, menu);
        ActivityHelper.attachMenuFromPolicy(this, getAccount(), menu, R.string.help_title, "sign_out");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        signOutDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // A missing "redirect" extra gives a null pending intent, so send throws and control
            // reaches the catch below, as it does for a pending intent that was cancelled.
            PendingIntent pending = getIntent().getParcelableExtra("redirect");
            Intent result = new Intent();
            result.putExtra("result", Activity.RESULT_CANCELED);
            pending.send(this, Activity.RESULT_CANCELED, result);
        } catch (Exception e) {
            RemoteLog.e(getClass().getName(), "Error redirecting back to sign out service", e);
            Toast.makeText(this, R.string.sign_out_unable_reopen, Toast.LENGTH_LONG).show();
        }
        // Runs whether or not the redirect worked, so back always closes the screen.
        finish();
    }

    @Override
    public void onUserSignOut(int position, Core360User user) {
        this.position = position;
        this.user = user;

        SignoutModel signoutModel = DriveApplication.getAppComponent(this).signoutModel();
        // The model may show dialogs with this activity as their context, so the activity stays
        // open until the event below arrives.
        signoutModel.signOut(user, this);

        // firstElement takes only the next workflow sign-out event and then completes, so this
        // subscription can finish the activity only once.
        signOutDisposables.add(signoutModel.observeWorkflowSignOut().firstElement()
                .subscribe(signOut -> finish(), e -> log.error("listen to signout event error ", e)));

    }

}

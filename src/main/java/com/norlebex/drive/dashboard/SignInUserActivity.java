/*
 * Signs a user in either by a PIN typed on an on-screen keypad or automatically from a "DallasId"
 * telematic reading, then hands the outcome to a PendingIntent taken from the "redirect" extra.
 * Digits build up in pin until it reaches maxPinLength, which comes from the user model and is
 * reread each time user data finishes syncing; a full PIN triggers a lookup. While resumed, and
 * only if the assignment has a primary vehicle, the activity binds TelematicService and observes
 * that vehicle's "IsTelematicsConnected" and "DallasId" values, and onPause undoes both. checkUser
 * applies the sign-in rules against drivers already signed in and the primary driver, and on
 * success records the user, starts a sync and returns to the workflow.
 */
package com.norlebex.drive.dashboard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.R;
import com.norlebex.drive.account.datasync.MasterProvider;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.adapters.viewadapters.PinDigitAdapter;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.HasAccountActivity;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.TelematicDataObserver;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.SotiHelper;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.views.LinearAdapterView;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.telematicservice.TelematicService;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// <summary>
/// Activity for signing in a user
/// </summary>
public class SignInUserActivity extends HasAccountActivity {

    /**
     * Bundle key that keeps a partly typed PIN across recreation.
     */
    private static final String ARG_PIN = "pin";
    private static final Logger log = LoggerFactory.getLogger(SignInUserActivity.class);
    /**
     * Both callbacks are empty: nothing is read from the binder, and the binding only serves to
     * create the service and keep it running while this activity is resumed.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private SchedulerProvider scheduler;
    private SyncModuleClientLegacy syncModuleClient;
    private ContextHistoryModel historyModel;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private TelematicDataObserver telematicDataObserver;
    private PinDigitAdapter adapter;
    /**
     * 5 is only a starting value; onCreate replaces it with the account's maximum from the user
     * model.
     */
    private int maxPinLength = 5;
    private String pin = "";
    private Assignment assignment;
    /**
     * True only between the bind in onResume and the unbind in onPause, so onPause never unbinds a
     * connection that was not bound, which unbindService would reject with an exception.
     */
    private boolean isTelematicsBound;

    private void userSynced(@NonNull Core360SyncStatus status) {
        log.debug("userSynced");
        // The maximum may change once fresh user data arrives, so the digit display is resized to
        // match.
        maxPinLength = userModel.getMaxPinLength(getAccount());

        adapter.setSize(maxPinLength);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(ARG_PIN, pin);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduler = LegacyApplication.getAppComponent(this).schedulerProvider();
        historyModel = LegacyApplication.getAppComponent(this).historyModel();
        syncModuleClient = LegacyApplication.getAppComponent(this).syncModuleClient();

        setContentView(R.layout.activity_sign_in_user);

        setSupportActionBar(findViewById(R.id.statusBar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(getResources().getString(R.string.sign_in_user_subtitle));
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("allowBack", false));
        }

        if (savedInstanceState != null) {
            // Restores the digits entered before recreation so the display below shows the same
            // count.
            pin = savedInstanceState.getString(ARG_PIN);
        }

        maxPinLength = userModel.getMaxPinLength(getAccount());

        telematicDataObserver = new TelematicDataObserver(this) {
            @Override
            protected void onTelematicDataChanged(@NonNull String identificationKey, @Nullable TelematicData data) {
                // These keys are the two registered in registerTelematicDataObservers; any other
                // key is ignored.
                switch (identificationKey) {
                    case "IsTelematicsConnected":
                        SignInUserActivity.this.onConnectionChanged(data);
                        break;
                    case "DallasId":
                        SignInUserActivity.this.onDallasIdChanged(data);
                        break;
                    default:
                        break;
                }
            }
        };

        // A "targetAssignment" bundle in the intent takes precedence over the account's current
        // assignment.
        if (getIntent().hasExtra("targetAssignment")) {
            Bundle bundle = getIntent().getBundleExtra("targetAssignment");
            assignment = assignmentModel.getAssignmentFromBundle(getAccount(), bundle);
        } else {
            assignment = assignmentModel.getAssignment(getAccount());
        }

        LinearAdapterView digitList = findViewById(R.id.digits);
        adapter = new PinDigitAdapter(this, R.layout.item_pin_digit, maxPinLength);
        adapter.setNumberEntered(pin.length());
        adapter.setSize(maxPinLength);
        digitList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A finishing activity skips all subscriptions and binding, so onPause has nothing to
        // undo.
        if (isFinishing()) {
            return;
        }

        // Each resume adds one sync subscription and each pause clears it, so at most one is
        // active at a time.
        disposables.add(
                syncModuleClient.observeSyncingStep(Core360DataSource.DATA_NAME_CORE_360_USER)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe(this::userSynced, e -> log.error("EventBroadcast", e))
        );

        // Telematic values are keyed by vehicle, so without a primary vehicle there is nothing to
        // observe and the service is not bound.
        if (assignment != null && assignment.primaryVehicleId != null) {
            registerTelematicDataObservers();

            bindTelematicService();

            isTelematicsBound = true;
        }
    }

    /**
     * Binds to the TelematicService
     */
    private void bindTelematicService() {
        Intent intent = new Intent(this, TelematicService.class);
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds from the TelematicService
     */
    private void unbindTelematicService() {
        log.trace("unbindToTelematicService complete");
        this.unbindService(serviceConnection);
    }

    private void registerTelematicDataObservers() {
        // The current connection value is applied immediately, so the indicator is right before
        // any change notification arrives.
        TelematicData data = TelematicDataHelper.getTelematicData(this, getAccount(), assignment.primaryVehicleId, "IsTelematicsConnected");
        if (data != null) {
            onConnectionChanged(data);
        }

        TelematicDataHelper.registerObserverToTelematicData(this, getAccount(), assignment.primaryVehicleId, new String[]{
                "IsTelematicsConnected",
                "DallasId"
        }, telematicDataObserver);

    }

    @Override
    protected void onPause() {

        if (isTelematicsBound) {
            unregisterTelematicDataObservers();

            unbindTelematicService();

            isTelematicsBound = false;
        }

        // clear disposes the subscriptions but leaves the container usable, so the next onResume
        // can add to it again.
        this.disposables.clear();

        super.onPause();
    }

    private void unregisterTelematicDataObservers() {
        TelematicDataHelper.unregisterObserverToTelematicData(this, telematicDataObserver);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never signs anyone in; it reports to the workflow without a success result and
        // finishes.
        returnToWorkflow(false, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sign_in_user, menu);
        SotiHelper.addMobiControlToMenu(this, menu);
        ActivityHelper.attachMenuFromPolicy(this, getAccount(), menu, R.string.help_title, "sign_in");
        return super.onCreateOptionsMenu(menu);
    }

    public void onSyncNowClick(final MenuItem menuItem) {
        MasterProvider.syncNow(this);
        syncModuleClient.syncCore360Now(Core360DataSource.DATA_NAME_DEVICE_CONTEXT);

        //disable the "sync now" button for a minute
        menuItem.setEnabled(false);
        // The timer re-enables the item after 60 seconds; if the activity pauses first, the timer
        // is disposed along with the other subscriptions.
        disposables.add(
                Observable.timer(60, TimeUnit.SECONDS)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe(aLong -> menuItem.setEnabled(true), throwable -> log.error("setEnabled", throwable))
        );
    }

    public void onKeyClick(View view) {
        String text = ((Button) view).getText().toString();
        // Keys are told apart by their label: BACK and DEL drop the last digit, CLEAR empties the
        // PIN, and any other label is appended only while there is room.
        switch (text) {
            case "BACK":
            case "DEL":
                if (pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                }
                break;
            case "CLEAR":
                pin = "";
                break;
            default:
                if (pin.length() < maxPinLength) {
                    pin += text;
                }
                break;
        }

        adapter.setNumberEntered(pin.length());

        // With a maximum of 5, typing "1234" waits, and a fifth digit starts the lookup at once
        // with no confirm key.
        if (pin.length() == maxPinLength) {
            go();
        }
    }

    private void onConnectionChanged(@NonNull TelematicData data) {
        // false is passed as the fallback, so the indicator is hidden unless the value reads as
        // true.
        final boolean isConnected = data.getBoolean(false);

        View imageBright = findViewById(R.id.ibright);

        if (imageBright != null) {
            imageBright.setVisibility(isConnected ? View.VISIBLE : View.GONE);
        }
    }

    private boolean onDallasIdChanged(@Nullable TelematicData data) {
        // The value is a comma-separated list, and only the first entry is used: "A,B" looks up
        // user A.
        String[] dallasIds = data == null || data.getString() == null ? null : data.getString().split(",");

        log.trace(String.format("Dallas Ids: %s", data));

        if (dallasIds == null || dallasIds.length == 0) {
            return false;
        }

        Core360Account account = getAccount();
        Core360User user = userModel.getUserByDallasIdLegacy(account, dallasIds[0]);

        // backOnFailure is false, so a failed or refused reading leaves the user on this screen.
        return checkUser(account, user, false);
    }

    //region User lookup
    private void go() {
        Core360Account account = getAccount();
        Core360User user = userModel.getUserByPinLegacy(account, pin);

        checkUser(account, user, true);
    }

    private boolean checkUser(@NonNull Core360Account account, @Nullable Core360User user, boolean backOnFailure) {
        // The PIN is reset before any outcome, so every attempt, failed or not, starts with an
        // empty display.
        pin = "";
        adapter.setNumberEntered(pin.length());
        // An unknown user gets a shake, a one-second vibration and a toast, but only when the
        // digit view is present; the method returns false either way.
        if (user == null) {
            View digitsView = findViewById(R.id.digits);
            if (digitsView != null) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                digitsView.startAnimation(shake);

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null && v.hasVibrator()) {
                    v.vibrate(1000);
                }

                ActivityHelper.showToast(this, R.string.error_user_not_found);
            }
            return false;
        } else {
            List<String> existingDrivers = driverModel.getDriverIds(account);

            // The rules below apply only when drivers are already signed in; the first driver goes
            // straight to success.
            if (existingDrivers != null && existingDrivers.size() > 0) {
                // A user who is already signed in is reported and sent back, and the method
                // returns true without signing in again.
                if (existingDrivers.contains(user.getUserId())) {
                    ActivityHelper.showToast(this, getString(R.string.error_user_already_signed_in, user.getName()));

                    if (backOnFailure) {
                        onBackPressed();
                    }
                    log.trace(String.format("User already signed in: %s", user));
                    return true;
                }

                // blockingGet waits on the calling thread; errors are logged and turned into an
                // empty result, so a failed lookup leaves primary null and skips the checks that
                // follow.
                Core360User primary = driverModel.mayPrimaryDriver()
                        .doOnError(err -> log.error("get primary driver error: ", err))
                        .onErrorComplete()
                        .blockingGet();

                if (primary != null) {
                    if (primary.isEldExempt()) {
                        return showUserCheckErrorMessage(R.string.error_signed_in_user_eld_exempt, backOnFailure);
                    }

                    if (user.isEldExempt()) {
                        return showUserCheckErrorMessage(R.string.error_sign_in_user_eld_exempt, backOnFailure);
                    }

                    // The two users may not differ in their ELD-enabled flag; a mismatch is
                    // refused in the same way as the checks above.
                    if (primary.isEldEnabled() != user.isEldEnabled()) {
                        ActivityHelper.showToast(this, getString(R.string.error_sign_in_eld_enable_status_different));

                        if (backOnFailure) {
                            onBackPressed();
                        }
                        return true;
                    }
                }
            }
        }

        //let receivers know they may increase their power usage
        sendBroadcast(new Intent("android.intent.action.ELD_INCREASE_POWER_USAGE"));

        log.trace(String.format("User signed in: %s", user));

        // The user id is recorded before the sync is started and the workflow is told of the
        // result.
        historyModel.setUserBeforeLogin(user.getUserId());

        syncModuleClient.syncCore360Now(null);

        returnToWorkflow(true, user.getUserId());

        return true;
    }
    //endregion

    private boolean showUserCheckErrorMessage(@StringRes int errorRes, boolean backOnFailure) {
        // Returns true even though sign-in is refused, the same as the other rule checks in
        // checkUser; only an unknown user makes checkUser return false.
        ActivityHelper.showToast(this, getString(errorRes));

        if (backOnFailure) {
            onBackPressed();
        }

        return true;
    }

    //region Activity redirection
    private void returnToWorkflow(boolean success, @Nullable String userId) {
        try {
            Intent intent = getIntent();
            // On success the result carries "result" and "targetUserId"; on failure an empty
            // intent is sent, so the receiver tells the two cases apart by those extras.
            PendingIntent pendingIntent = intent.getParcelableExtra("redirect");

            Intent result = new Intent();
            if (success) {
                result.putExtra("result", Activity.RESULT_OK);
                result.putExtra("targetUserId", userId);
            }

            pendingIntent.send(this, 0, result);
        } catch (Exception ex) {
            RemoteLog.e(getClass().getName(), "Error redirecting back to workflow service", ex);
            Toast.makeText(this, "Unable to return to application.", Toast.LENGTH_LONG).show();
        }

        // The activity finishes on every path, whether or not the redirect could be sent.
        finish();
    }
    //endregion

    public void onAboutClick(MenuItem item) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }
}

/*
 * Splash screen that restores the account on launch. onCreate runs tryRestore, which calls
 * restoreIfNoAccount on the io scheduler and, back on the main thread, opens the dashboard on true
 * or shows the failure state on false or an error. The failure state offers retry, which runs
 * tryRestore again, and reset, which calls resetApplication and then clears the app's user data.
 * Both buttons stay hidden while an attempt runs and reappear only through restoreFailed.
 */
package com.norlebex.drive.lib;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.ConnectionHelper;
import com.norlebex.drive.lib.helpers.PackageHelper;
import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelcomeRestoreActivity extends AppCompatActivity {
    protected final Logger log = LoggerFactory.getLogger(WelcomeRestoreActivity.class);

    private Button resetButton;
    private Button retryButton;
    private TextView textInfo;
    private View loadingView;
    private AccountModel accountModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // accountModel must be set before tryRestore runs at the end of onCreate, which uses it.
        accountModel = LegacyApplication.getAppComponent(getApplication()).accountModel();

        setContentView(R.layout.activity_splashscren);
        textInfo = findViewById(R.id.text_info);
        retryButton = findViewById(R.id.upgrade_retry);
        resetButton = findViewById(R.id.upgrade_cancel);
        loadingView = findViewById(R.id.loading_view);

        retryButton.setOnClickListener(v -> tryRestore());
        resetButton.setOnClickListener(v -> tryReset());
        tryRestore();
    }

    private void openDashboard() {
        PackageHelper.startDashboardActivity(
                this,
                "com.norlebex.drive.dashboard.DashboardActivity",
                null);
        // Finishing after starting the dashboard keeps Back from returning to this splash screen.
        finish();
    }

    private void restoreFailed() {
        textInfo.setText(R.string.welcome_text_upgrading_failed);
        retryButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);

        // The missing-network toast is only a hint; the retry and reset buttons are shown either
        // way.
        if (!ConnectionHelper.isNetworkAvailable(WelcomeRestoreActivity.this)) {
            ActivityHelper.showToast(WelcomeRestoreActivity.this, R.string.authent_account_no_network);
        }
    }

    private void tryReset() {
        loadingView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.INVISIBLE);
        textInfo.setText(R.string.welcome_text_restoring);

        // The IO work runs on the io scheduler, while the result handlers touch views and so run
        // on the main thread.
        accountModel.resetApplication()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // Clearing the user data ends the process; only open the dashboard
                    // when the data could not be cleared
                    boolean cleared = Build.VERSION.SDK_INT >= 19
                            && ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                    // On API levels below 19 the short-circuit skips clearApplicationUserData, so
                    // cleared stays false and the dashboard opens instead.
                    if (!cleared) {
                        openDashboard();
                    }
                }, e -> {
                    log.error("resetApplication failed ", e);
                    restoreFailed();
                });
    }

    private void tryRestore() {
        loadingView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.INVISIBLE);
        textInfo.setText(R.string.welcome_text_upgrading);

        // delay holds a successful result back by one second, so the loading view shows at least
        // that long; with the default settings an error is passed on without that delay.
        accountModel.restoreIfNoAccount()
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // true opens the dashboard; false shows the same failure state as an error,
                    // with retry and reset.
                    if (success) {
                        openDashboard();
                    } else {
                        restoreFailed();
                    }
                }, e -> {
                    log.error("restoreIfNoAccount failed ", e);
                    restoreFailed();
                });
    }
}

/*
 * Entry screen that keeps the display on, reads the signed-in driver ids once at creation through
 * SplashPresenter, and on every resume either starts sign-in when no ids were found or asks the
 * presenter for the ELD flag and opens the matching dashboard through onEldStatus. The presenter
 * is attached in onCreate and detached in onDestroy.
 */
package com.norlebex.drive.dashboard.splash.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.renrorel.drive.android.DriveApplication;
import com.norlebex.drive.dashboard.DashboardActivity;
import com.norlebex.drive.dashboard.eld.android.ui.EldDashboardActivity;
import com.norlebex.drive.dashboard.splash.mvp.presenters.SplashPresenter;
import com.norlebex.drive.dashboard.splash.mvp.views.SplashView;
import com.norlebex.drive.lib.HasAccountActivity;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Collection;
import java.util.Set;

public class SplashActivity extends HasAccountActivity implements SplashView {

	private SplashPresenter presenter;
	private Set<String> currentUserIds;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class has already finished this activity, setup is skipped and presenter
		// stays null, which the null check in onDestroy allows for.
		if (isFinishing()) {
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		presenter = new SplashPresenter(driverModel, DriveApplication.getAppComponent(this).schedulerProvider());
		presenter.attachView(this);

		// This runs synchronously on the main thread. The ids are read only here, so isSignedIn
		// reflects the account as it was at creation.
		currentUserIds = presenter.getDriverIds(getAccount());
		onCurrentUsersChanged(getAccount(), currentUserIds);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		if (isSignedIn()) {
			presenter.startDashboard();
		} else {
			log.debug("Signed out, starting sign in process.");
			SecurityHelper.startSignIn(this, true, new Intent(this, DashboardActivity.class), null, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (presenter != null) {
			presenter.detachView(false);
		}
		super.onDestroy();
	}

	protected void onCurrentUsersChanged(final Core360Account account, final Collection<String> ids) {
	}

	private boolean isSignedIn() {
		// A missing or empty set counts as signed out.
		return currentUserIds != null && currentUserIds.size() > 0;
	}

	@Override
	public void onEldStatus(boolean isEldEnabled) {
		if (isEldEnabled) {
			startActivity(new Intent(this, EldDashboardActivity.class));
		} else {
			startActivity(new Intent(this, DashboardActivity.class));
		}
	}
}

/*
 * Shown by the job list when the assignment has no primary vehicle; its button handler starts the
 * vehicle change flow for the current account, with the job list as the next screen, and closes
 * itself.
 */
package com.norlebex.drive.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.account.AccountModel;

public class JobWelcomeActivity extends AppCompatActivity {

	private AccountModel accountModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_job_welcome);
		accountModel = LegacyApplication.getAppComponent(this).accountModel();

		ActivityHelper.setupToolbar(this, R.id.statusBar, true);

	}

	public void selectVehicle(View view) {
		Intent next = new Intent(this, JobListActivity.class);
		SecurityHelper.startChangeVehicle(this, next, accountModel.getCurrentAccountLegacy());
		// Finishing here keeps this screen off the back stack once vehicle selection starts.
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

}

/*
 * Shows an About screen with the version, build number, branch and short commit hash taken from
 * package info, plus the last update time, device serial, storage figures and a list of accounts.
 * onCreate fills the installation fields once and then wires up the account list. Tapping a row
 * opens SyncStatusActivity for that account.
 */
package com.norlebex.drive.dashboard;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.account.Device;
import com.norlebex.drive.dashboard.adapters.viewadapters.AccountAdapter;
import com.norlebex.drive.lib.helpers.DataStorageHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.norlebex.drive.lib.helpers.ActivityHelper.setupToolbar;
import static com.norlebex.drive.lib.helpers.DataStorageHelper.convertMegabytesToBytes;
import static com.norlebex.drive.lib.helpers.DataStorageHelper.getAvailableMemorySize;
import static com.norlebex.drive.lib.helpers.DataStorageHelper.getFormatedSize;
import static com.norlebex.drive.lib.helpers.DataStorageHelper.getTotalMemorySize;

public class AboutActivity extends AppCompatActivity {

	private static final Logger log = LoggerFactory.getLogger(AboutActivity.class);

	/**
	 * Free-space thresholds for the storage text colour: below 500 MB it turns red, below 1500 MB
	 * yellow, and otherwise gray.
	 */
	private static final long LOW_STORAGE_WARNING = convertMegabytesToBytes(1500);
	private static final long CRITICAL_STORAGE_WARNING = convertMegabytesToBytes(500);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		setupToolbar(this, R.id.statusBar, true);

		displayInstallationInfo();

		displayAccounts();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void displayInstallationInfo() {

		String versionName = null;
		String build = null;
		String branch = null;
		String hash = null;
		Long whenUpdated = null;
		String serialNumber = null;
		String storageInfo = null;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			// A versionCode of 0 is shown as a "debug" build, and the version name is used as it
			// is.
			if (packageInfo.versionCode == 0) {
				versionName = packageInfo.versionName;
				build = "debug";
			} else {
				// A name with exactly three underscore-separated parts is read as version, branch
				// and hash. For example, "2.0_main_0123456789" gives "2.0", "main" and "0123456".
				// Any other shape is shown whole, with no branch or hash.
				String[] split = packageInfo.versionName.split("_");

				if (split.length == 3) {
					versionName = split[0];
					branch = split[1];
					hash = split[2];

					if (hash.length() > 7) {
						hash = hash.substring(0, 7);
					}

				} else {
					versionName = packageInfo.versionName;
				}

				// The Integer box is only there to call toString; String.valueOf would give the
				// same text.
				build = ((Integer) packageInfo.versionCode).toString();
			}

			whenUpdated = packageInfo.lastUpdateTime;
			serialNumber = Device.getSerial(this);
			storageInfo = getString(
				R.string.about_storage_text,
				getFormatedSize(getAvailableMemorySize(getApplication().getFilesDir())),
				getFormatedSize(getTotalMemorySize(getApplication().getFilesDir())));

		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, every value from the try block stays null, so the
			// matching views keep their layout defaults.
			log.error("Error getting version", e);
		}

		if (versionName != null) {
			((TextView) findViewById(R.id.version)).setText(versionName);
		}

		if (build != null) {
			((TextView) findViewById(R.id.build)).setText(build);
		}

		if (branch != null) {
			((TextView) findViewById(R.id.branch)).setText(branch);
		}

		if (hash != null) {
			((TextView) findViewById(R.id.hash)).setText(hash);
		}

		((TextView) findViewById(R.id.whenBuilt)).setText(DateHelper.toDateTimeString(new Date(1531727125380L)));

		if (whenUpdated != null) {
			((TextView) findViewById(R.id.whenUpdated)).setText(DateHelper.toDateTimeString(new Date(whenUpdated)));
		}

		if (serialNumber != null) {
			((TextView) findViewById(R.id.serialNumber)).setText(serialNumber);
		}

		// storageInfo is non-null only if the try block completed, so the colour is set only then.
		if (storageInfo != null) {
			TextView storageView = findViewById(R.id.dataStorageValue);
			storageView.setText(storageInfo);
			// Free space is queried again here as a raw byte count, because storageInfo holds only
			// formatted text.
			long bytes = DataStorageHelper.getAvailableMemorySize(getApplication().getFilesDir());
			storageView.setTextColor(bytes < CRITICAL_STORAGE_WARNING ? Color.RED : bytes < LOW_STORAGE_WARNING ? Color.YELLOW : Color.GRAY);
		}
	}

	private void displayAccounts() {
		ListView account_list = findViewById(R.id.account_list);
		final AccountAdapter adapter = new AccountAdapter(this, R.layout.item_account_about);
		account_list.setAdapter(adapter);

		// The adapter is captured so the click can map the row position back to its
		// Core360Account.
		account_list.setOnItemClickListener((parent, view, position, id) -> showSyncStatus(adapter.getItem(position)));
	}

	private void showSyncStatus(Core360Account account) {
		Intent intent = new Intent(AboutActivity.this, SyncStatusActivity.class);
		// SyncStatusActivity receives the account under the "accountId" extra.
		intent.putExtra("accountId", account.getId());
		startActivity(intent);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}

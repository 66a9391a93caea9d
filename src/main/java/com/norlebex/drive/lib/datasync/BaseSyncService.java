/*
 * Binds a subclass's sync adapter to the system and drives it. Each system sync request runs the
 * subclass's onSyncNow once for every legacy account, records the result through
 * SyncStatusProvider and broadcasts ACTION_SYNC_RESULT. The account model is loaded in onCreate,
 * so requestSync depends on the service having been created.
 */
package com.norlebex.drive.lib.datasync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class for all sync services.
 */
public abstract class BaseSyncService extends Service {

	/**
	 * This fires when a sync occurs with a status result indicator.
	 */
	public static final String ACTION_SYNC_RESULT = "com.renrorel.drive.ACTION_SYNC_RESULT";
	/**
	 * Extras on the ACTION_SYNC_RESULT broadcast that hold the Android account name and the synced
	 * authority.
	 */
	public static final String EXTRA_SYNC_RESULT_ACCOUNT_NAME = "syncResultAccountName";
	public static final String EXTRA_SYNC_RESULT_AUTHORITY = "syncResultAuthority";

	private final Logger log = LoggerFactory.getLogger(BaseSyncService.class);

	protected AccountModel accountModel;

	@Override
	public IBinder onBind(final Intent intent) {
		// Hands the system the binder of whichever adapter the subclass supplies.
		return getAdapter().getSyncAdapterBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		accountModel = LegacyApplication.getAppComponent(this).accountModel();
	}

	protected void requestSync(final String authority, final Bundle extras) {
		ContentResolver.requestSync(accountModel.getAndroidAccount(), authority, extras);
	}

	protected abstract AbstractThreadedSyncAdapter getAdapter();

	protected abstract void onSyncNow(Core360Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult);

	/**
	 * Provides the main synchronization functionality.
	 */
	public class SyncAdapter extends AbstractThreadedSyncAdapter {

		private final AccountModel accountModel;

		public SyncAdapter(final Context context, final boolean autoInitialize) {
			super(context, autoInitialize);
			accountModel = LegacyApplication.getAppComponent(context).accountModel();
		}

		/**
		 * The Android account passed in is used only for the broadcast; syncing runs over every
		 * legacy account in turn and reuses the same SyncResult. Any exception is logged and
		 * swallowed, which also skips the accounts not yet processed.
		 */
		@Override
		public void onPerformSync(final Account account, final Bundle extras, final String authority,
				final ContentProviderClient provider, final SyncResult syncResult) {
			try {
				for (final Core360Account coreAccount : accountModel.getAccountsLegacy()) {
					onSyncNow(coreAccount, extras, authority, provider, syncResult);
					SyncStatusProvider.writeSyncResult(new ContextWrapper(getContext()), coreAccount, authority,
							syncResult);
					notifyOfSyncResult(account, authority);
				}
			} catch (final Exception ex) {
				log.error("onPerformSync ", ex);
			}
		}

		/**
		 * Sends the result broadcast through the service's context, once per legacy account
		 * processed.
		 */
		private void notifyOfSyncResult(final Account account, final String authority) {
			Intent intent = new Intent(ACTION_SYNC_RESULT);
			intent.putExtra(EXTRA_SYNC_RESULT_ACCOUNT_NAME, account.name);
			intent.putExtra(EXTRA_SYNC_RESULT_AUTHORITY, authority);
			sendBroadcast(intent);
		}
	}

}

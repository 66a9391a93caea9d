/*
 * Runs one sync pass for an account once the link check passes. Ad hoc forms and then forms run in
 * one chain, captures run in another, and a latch with a count of two holds the sync thread until
 * both chains report done. Forms are downloaded on every pass; the extras only decide whether ad
 * hoc forms and captures take part.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import com.norlebex.drive.lib.LinkingRestClient;
import com.norlebex.drive.lib.datasync.BaseSyncService;
import com.norlebex.drive.lib.datasync.Callback;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormSyncService extends BaseSyncService
{
	private static final Logger log = LoggerFactory.getLogger(FormSyncService.class);
	/**
	 * Guards creation of the single adapter that all instances of the service share.
	 */
	private static final Object SYNC_ADAPTER_LOCK = new Object();
	private static AbstractThreadedSyncAdapter syncAdapter;

	@Override
	public void onCreate()
	{
		super.onCreate();
		synchronized (SYNC_ADAPTER_LOCK)
		{
			if (syncAdapter == null)
				syncAdapter = new SyncAdapter(this, true);
		}
	}

	@Override
	protected AbstractThreadedSyncAdapter getAdapter()
	{
		return syncAdapter;
	}

	@Override
	protected void onSyncNow(final Core360Account account, final Bundle extras, final String authority, ContentProviderClient provider,
	    final SyncResult syncResult)
	{
		if (!LinkingRestClient.ensureSent(this, account))
		{
			log.debug("LinkingRestClient.ensureSent failed");
			return;
		}

		log.trace("SYNC STARTING");
		// One count is for the forms chain and one is for captures.
		final CountDownLatch completer = new CountDownLatch(2);

		final Callback callback = new Callback()
		{
			@Override
			public void onComplete()
			{
				completer.countDown();
			}
		};

		boolean form = extras.getBoolean("form", false);
		boolean adhocForm = extras.getBoolean("adhocForm", false);
		boolean capture = extras.getBoolean("capture", false);
		// With none of the three flags set, everything syncs. For example, capture=true alone
		// skips ad hoc forms but still runs forms and captures, and the form flag has no other
		// effect here.
		final boolean syncAll = !form && !adhocForm && !capture;

		Callback secondCallback = new Callback()
		{
			@Override
			public void onComplete()
			{
				new FormRestClient(FormSyncService.this, account).syncChanges(syncResult, callback);
			}
		};

		if (adhocForm || syncAll)
		{
			log.trace("sync adhoc forms");
			new AdhocFormRestClient(this, account).syncChanges(syncResult, secondCallback);
		}
		else
		{
			log.trace("skipping adhoc forms");
			// Calling it directly still starts the forms sync, which blocks this thread until
			// every form has been tried, before captures begin.
			secondCallback.onComplete();
		}

		if (capture || syncAll)
		{
			log.trace("sync captures");
			new CaptureRestClient(this, account).syncChanges(syncResult, callback);
		}
		else
		{
			log.debug("skipping captures");
			callback.onComplete();
		}

		try
		{
			completer.await();
			log.info("SYNC FINISHED");
			// Asks for another pass with the same extras when a client reported more records.
			if (syncResult.moreRecordsToGet)
				requestSync(authority, extras);
		}
		catch (InterruptedException ex)
		{
			log.info("wait for sync interrupted");
		}
	}
}

/*
 * Shows the active jobs for the account's assignment in a list, backed by a CursorLoader over the
 * job content URI. A debounced content observer restarts the loader when job rows change. A
 * handler redraws the visible rows every ten seconds without reloading them. An optional site
 * filter, taken from the launching intent, narrows the loaded jobs in memory after the query. With
 * no filter in place, active jobs are stamped as acknowledged. Each finished load rebuilds the
 * adapter contents and the action bar subtitle from the job count and the assigned vehicles.
 */
package com.norlebex.drive.jobs;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.cards.Filters;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.jobs.adapters.JobAdapter;
import com.norlebex.drive.jobs.datasync.JobProvider;
import com.norlebex.drive.jobs.filters.IJobFilter;
import com.norlebex.drive.jobs.filters.SiteFilter;
import com.norlebex.drive.jobs.helpers.ActionHelper;
import com.norlebex.drive.jobs.helpers.JobHelper;
import com.norlebex.drive.jobs.models.Job;
import com.norlebex.drive.jobs.models.Site;
import com.norlebex.drive.jobs.services.JobService;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.AssignmentActivity;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.DebouncedContentObserver;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.modules.vehicle.VehicleHelper;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An activity representing a list of Jobs.
 */
public class JobListActivity extends AssignmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Single loader slot: every restart reuses this id, so a new query replaces the previous one
	 * instead of running beside it.
	 */
	private static final int LOADER_ID = 1;
	// refresh list views every 10 seconds
	private static final int INTERVAL_REFRESH = 10000;

	private VehicleModel vehicleModel;
	private CardModel cardModel;

	/**
	 * Nulled in onDestroy; the observer checks it so a change arriving after teardown does not
	 * restart the loader.
	 */
	private JobAdapter adapter;
	private ActionBar actionBar;

	/**
	 * Current in-memory filter; null means the full active-job list, the only state in which jobs
	 * get acknowledged.
	 */
	private IJobFilter filter;

	/**
	 * The 100 passed here is the debounce window, so a burst of job writes leads to one loader
	 * restart rather than one per row.
	 */
	private ContentObserver changeObserver = new DebouncedContentObserver(new Handler(), 100) {
		@Override
		public void onDebounced() {
			if (adapter == null)
				return;
			log.trace("change observer - update list");
			getLoaderManager().restartLoader(LOADER_ID, null, JobListActivity.this);
		}
	};

	private Handler handler;
	/**
	 * Invalidating the views redraws rows from the adapter's existing data; the runnable reposts
	 * itself, so it runs until the handler's callbacks are removed in onNewIntent or onDestroy.
	 */
	private Runnable refresh = new Runnable() {

		@Override
		public void run() {
			try {
				ListView listView = findViewById(R.id.listView);
				listView.invalidateViews();
				handler.postDelayed(this, INTERVAL_REFRESH);
			} catch (Exception e) {
				log.trace("refresh error");
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class has already finished the activity, all setup is skipped.
		if (isFinishing()) {
			return;
		}

		vehicleModel = LegacyApplication.getAppComponent(this).vehicleModel();

		cardModel = LegacyApplication.getAppComponent(this).cardModel();

		startService(new Intent(this, JobService.class));

		setContentView(R.layout.activity_job_list);

		// Registered with descendants enabled, so a change to any row under the account's job URI
		// triggers a reload; it is unregistered in onDestroy.
		getContentResolver().registerContentObserver(ContentUri.getJobUri(getAccount()), true, changeObserver);
		JobProvider.enableSync(this);

		ListView listView = findViewById(R.id.listView);

		adapter = new JobAdapter(this, getAccount(), R.layout.job_row, R.id.textJob);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener((parent, view, position, id) -> {
			Job job = adapter.getItem(position);
			ActionHelper.performDefaultAction(this, getAccount(), job);
		});

		ActivityHelper.setupToolbar(this, R.id.statusBar, true);
		actionBar = getSupportActionBar();

		// The first launch goes through onNewIntent, so it shares the filter and refresh setup
		// with later intents.
		onNewIntent(getIntent());

		ActivityHelper.showOverflowMenu(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Without a siteIdFilter extra the list is unfiltered; a site id that no longer reads back
		// as a Site also falls back to no filter.
		if (intent == null || !intent.hasExtra("siteIdFilter"))
			setFilter(null);
		else {
			String siteId = intent.getStringExtra("siteIdFilter");

			log.debug("onNewIntent siteId " + siteId);

			JobHelper.hideSiteCard(this, siteId);
			Site site = Site.read(this, getAccount(), siteId);
			setFilter(site != null ? new SiteFilter(site) : null);
		}
		// Clears the stored intent so getIntent no longer returns the consumed filter extra.
		setIntent(null);

		// Cancels any earlier refresh cycle before creating a new handler, so repeated intents do
		// not stack several ten-second loops.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = new Handler();
		handler.postDelayed(refresh, INTERVAL_REFRESH);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing() || !isSignedIn())
			return;

		// The card filter applies only while this screen is in the foreground; onPause clears it.
		cardModel.setFilter(Filters.removePackageRegexMatch("com\\.itelematic\\.drive\\.jobs\\..*"));

		// With no primary vehicle there is nothing to list, so the welcome screen opens and
		// acknowledgement is skipped.
		if (getAssignment().primaryVehicleId == null) {
			startActivity(new Intent(this, JobWelcomeActivity.class));
			return;
		}

		if (filter == null)
			markItemsAcknowledged();

	}

	@Override
	protected void onPause() {
		cardModel.setFilter(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		getContentResolver().unregisterContentObserver(changeObserver);
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (filter != null) {
			// When filtered, reset the filter on back press
			setFilter(null);
			return;
		}
		super.onBackPressed();
	}

	protected void setFilter(IJobFilter filter) {
		if (filter == null) {
			// The title follows the filter, then the loader restarts so onLoadFinished applies the
			// new filter to fresh data.
			setTitle(getResources().getString(R.string.job_activity_title_list));
			markItemsAcknowledged();
		} else
			setTitle("Jobs for " + filter.toString());
		this.filter = filter;
		getLoaderManager().restartLoader(LOADER_ID, null, this);
		log.debug("setFilter Jobs for {}", filter);
	}

	protected void markItemsAcknowledged() {
		// Don't do this with filter in place!
		if (filter != null)
			return;

		// Uses the same active-jobs selection as the loader, setting both acknowledgement
		// timestamps to one UTC time in a single update.
		Assignment assignment = assignmentModel.getAssignment(getAccount());
		Uri uri = ContentUri.getJobUri(getAccount());
		BuiltQuery selection = Job.selectActiveJobs(assignment).build();

		ContentValues values = new ContentValues();
		long utcTime = DateHelper.getUtcTime(new Date());
		values.put("whenAcknowledged", utcTime);
		values.put("whenUpdateAcknowledged", utcTime);
		getContentResolver().update(uri, values, selection.query(), selection.queryArgs());

		JobHelper.hideJobUpdatesCard(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		log.trace("onCreateLoader");
		Assignment assignment = getAssignment();
		// With no vehicles there is nothing to query, so the returned loader yields a null cursor
		// and the list stays empty.
		if (assignment.allVehicleIds().length == 0)
			return new AsyncTaskLoader<Cursor>(this) {
				@Override
				public Cursor loadInBackground() {
					return null;
				}
			};

		Uri uri = ContentUri.getJobUri(getAccount());
		BuiltQuery selection = Job.selectActiveJobs(assignment).build();

		// Sorts by scheduled run start, then run sequence and display sequence, then the active
		// step window, with id as the final tie-break for a stable order.
		CursorLoader loader = new CursorLoader(this, uri, Job.projection(), selection.query(), selection.queryArgs(),
				"run_whenStartScheduled, run_sequence, run_displaySequence, activeStepWhenFrom, activeStepWhenTo, id");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		log.trace("onLoadFinished");

		// Cleared first, so a null cursor leaves an empty list with the subtitle unchanged.
		adapter.clear();

		if (cursor == null)
			return;

		Job[] jobs;
		// The loader owns the cursor and may redeliver it, so it is rewound rather than closed,
		// even if conversion throws. Jobs are fully read before filtering.
		try {
			jobs = Job.fromCursor(cursor);
		} finally {
			cursor.moveToPosition(-1);
		}

		// Filtering happens after the query, so the count shown below is the filtered count.
		if (filter != null)
			jobs = filter.filter(jobs);

		List<Job> unacknowledged = new ArrayList<>();

		for (Job job : jobs) {
			adapter.add(job);

			// A job counts as unacknowledged if either timestamp is missing; the list feeds only
			// the debug count below.
			if (job.whenAcknowledged == null || job.whenUpdateAcknowledged == null)
				unacknowledged.add(job);
		}

		if (actionBar != null) {
			String title;
			String vehicleSubtitle;

			// For example, 0 jobs gives "No jobs", 1 gives "One job" and 5 gives "5 jobs". A
			// vehicle subtitle is prefixed to this text, followed by a comma.
			if (jobs.length == 0)
				title = "No jobs";
			else if (jobs.length == 1)
				title = "One job";
			else
				title = jobs.length + " jobs";

			vehicleSubtitle = VehicleHelper.getAllVehiclesSubtitle(this, vehicleModel.getVehiclesLegacy(getAssignment()));
			if (vehicleSubtitle != null)
				actionBar.setSubtitle(vehicleSubtitle + ", " + title);
			else
				actionBar.setSubtitle(title);
		}

		if (unacknowledged.size() > 0) {
			log.debug("Jobs to be acknowledged " + unacknowledged.size());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		log.trace("onLoaderReset");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.job_list, menu);
		ActivityHelper.attachMenuFromPolicy(this, getAccount(), menu, R.string.help_title, "jobs");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_sync_now) {
			JobProvider.syncNow(this);
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation acts like back, so it clears an active filter before it leaves the screen.
		onBackPressed();
		return true;
	}

}

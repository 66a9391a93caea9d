/*
 * Screen for building a vehicle assignment, made of one primary vehicle plus trailers, and handing
 * it back to the calling workflow through the PendingIntent in the "redirect" extra. The working
 * assignment lives in the assignment field and is normally replaced through setAssignment, which
 * also refreshes the save button, the fragment, the root flag and the menu. Vehicles picked in
 * SearchVehicleActivity come back through onActivityResult into assign, and removals go through
 * unAssign. Both adjust the add button by comparing the trailer count with maxTrailersAllowed.
 * Save, skip and allowed back navigation all end in returnToWorkflow, which sends the result and
 * finishes.
 */
package com.norlebex.drive.dashboard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.R;
import com.norlebex.drive.account.datasync.MasterProvider;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.fragments.AssignmentFragment;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.HasAccountActivity;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.SotiHelper;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleHelper;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeVehicleActivity extends HasAccountActivity implements AssignmentFragment.OnAssignmentFragmentListener {

	/**
	 * Request code for SearchVehicleActivity, matched again in onActivityResult.
	 */
	public static final int REQUEST_SELECT_VEHICLE = 4323;

	private static final Logger log = LoggerFactory.getLogger(ChangeVehicleActivity.class);

	/**
	 * Bundle key used to keep the working assignment when the activity is recreated.
	 */
	protected static final String ARG_ASSIGNMENT = "assignment";

	protected AssignmentFragment assignmentFragment;
	/**
	 * True when there is no primary vehicle, or when the assignment is provisioned and has no
	 * trailers. During sign in it controls whether the skip menu item shows.
	 */
	protected boolean isRootAssignment;
	protected Assignment assignment;
	/**
	 * Taken from the "allowBack" extra, and only when an action bar exists. While it is false,
	 * back simply finishes without sending anything to the workflow.
	 */
	private boolean workFlowAllowBack;
	private final CompositeDisposable disposables = new CompositeDisposable();
	private SchedulerProvider scheduler;
	private VehicleModel vehicleModel;
	private SyncModuleClientLegacy syncModuleClient;

	/**
	 * Whether this has been launched from sign in
	 */
	private boolean isSignIn = false;

	/**
	 * Set by setMaxTrailerAllowed from the current assignment. Once the trailer count reaches it,
	 * the add button is hidden.
	 */
	private int maxTrailersAllowed;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (assignment != null) {
			outState.putParcelable(ARG_ASSIGNMENT, assignment);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_VEHICLE) {
			// A result that belongs to a different account than this screen's is dropped.
			if (accountDiffer(accountModel.getAccountLegacy(data))) {
				log.error("Different account onActivityResult");
				return;
			}
			String vehicleId = data.getStringExtra("vehicleId");

			Vehicle vehicle = vehicleModel.getVehicleLegacy(vehicleId);
			// A null vehicle for a non-empty id is reported to Crashlytics, while an empty id is
			// ignored without a report.
			if (vehicle != null) {
				assign(vehicle);
			} else if (!TextUtils.isEmpty(vehicleId)) {
				Crashlytics.logException(new Error("VehicleModel.getVehicleLegacy() returns null, vehicleId: " + vehicleId));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void setAssignment(final Assignment assignment) {
		// && binds tighter than ||, so this reads: no primary, or provisioned with zero trailers.
		// The assignment must not be null, because its fields are read here.
		isRootAssignment = assignment.primaryVehicleId == null || assignment.isProvisioned && assignment.trailerIds.length == 0;

		final View saveButton = findViewById(R.id.save);
		if (saveButton != null) {
			// During sign in the save button stays INVISIBLE, keeping its space, until a primary
			// vehicle is set.
			saveButton.setVisibility(!isSignIn || assignment.primaryVehicleId != null ? View.VISIBLE : View.INVISIBLE);
		}

		assignmentFragment.setAssignment(assignment);

		// If fragment actions have visibility based on fragment members, we need
		// a way to update it.
		getDelegate().invalidateOptionsMenu();

		// The field is assigned last, so callers that read this.assignment right after this call
		// see the new value.
		this.assignment = assignment;
	}

	protected void unAssign() {
		if(this.assignment == null) {
			// With no working assignment, the account's current assignment is loaded instead of
			// removing anything.
			setAssignment(assignmentModel.getAssignment(getAccount()));
		} else if (this.assignment.trailerIds.length > 0) {
			// Copies every trailer except the last one, so [A, B] becomes [A].
			String[] trailerIds = new String[this.assignment.trailerIds.length - 1];
			System.arraycopy(this.assignment.trailerIds, 0, trailerIds, 0, this.assignment.trailerIds.length - 1);
			setAssignment(new Assignment(this.assignment.primaryVehicleId, this.assignment.isProvisioned, trailerIds, new Date()));
//			If we remove the trailer, the add trailer button should be visible
			if (maxTrailersAllowed > this.assignment.trailerIds.length) {
				setAddButtonVisibility(true);
			}
		} else {
			// A provisioned assignment without trailers is left unchanged, because its primary
			// vehicle cannot be removed.
			if (!this.assignment.isProvisioned) {
				setAssignment(new Assignment(null, null, new Date()));
			}
			// If the assignment was just cleared, its primary is now null, so the add button comes
			// back.
			if (this.assignment.primaryVehicleId == null) {
				setAddButtonVisibility(true);
			}
		}
	}

	protected void assign(Vehicle vehicle) {

		// With no working assignment, the picked vehicle becomes the primary right away.
		if (this.assignment == null) {
			setAssignment(new Assignment(vehicle.getId(), null, new Date()));
			return;
		}

		if (vehicle != null) {
			String vehicleType = vehicle.getType();
			// A vehicle whose type contains "trailer", or any typed vehicle when there is no
			// primary yet, is added onto the current assignment. A vehicle with a null type skips
			// this branch.
			if (vehicleType != null && (vehicleType.contains("trailer") || this.assignment.primaryVehicleId == null)) {
				// a trailer, or a typed vehicle on an empty assignment, is added
				// without clearing the current assignment.
			} else if (this.assignment.isProvisioned) {
				Toast.makeText(this, "A provisioned vehicle cannot be replaced", Toast.LENGTH_LONG).show();
				return;
			} else {
				// For example, an unprovisioned primary P with no trailers is cleared here, so a
				// non-trailer V then becomes the new primary below.
				unAssign();
			}
		}

		if (this.assignment.primaryVehicleId == null) {
			// The trailer limit depends on the assignment, so it is recomputed after the new
			// primary is set.
			setAssignment(new Assignment(vehicle.getId(), null, new Date()));
//			If the max trailer allowed is zero,we should disable the add trailer button
			setMaxTrailerAllowed();
			if (maxTrailersAllowed == 0) {
				setAddButtonVisibility(false);
			}
		} else {
			int trailerCount = this.assignment.trailerIds.length;

			// Appends the vehicle as the last trailer, so [A] plus V gives [A, V].
			String[] trailerIds = new String[trailerCount + 1];
			System.arraycopy(this.assignment.trailerIds, 0, trailerIds, 0, this.assignment.trailerIds.length);
			trailerIds[trailerIds.length - 1] = vehicle.getId();

			setAssignment(new Assignment(this.assignment.primaryVehicleId, this.assignment.isProvisioned, trailerIds, new Date()));
//			If the max trailer allowed is not more than trailer assigned we should hide the add button
			if (maxTrailersAllowed <= this.assignment.trailerIds.length) {
				setAddButtonVisibility(false);
			}
		}
	}

	@Override
	public void onAddVehicleClick() {
		Intent intent = new Intent(this, SearchVehicleActivity.class);
		// Vehicles already assigned are passed along so the search can leave them out. Their count
		// is sent as the position hint.
		String[] ignoreIds = assignment != null ? assignment.allVehicleIds() : new String[0];
		intent.putExtra("ignoreIdsHint", ignoreIds);
		intent.putExtra("positionHint", ignoreIds.length);
		startActivityForResult(intent, REQUEST_SELECT_VEHICLE);
	}

	@Override
	public void onRemoveVehicleClick() {
		unAssign();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_vehicle);

		scheduler = LegacyApplication.getAppComponent(this).schedulerProvider();
		vehicleModel = LegacyApplication.getAppComponent(this).vehicleModel();
		syncModuleClient = LegacyApplication.getAppComponent(this).syncModuleClient();

		// Whether this is a sign in workflow
		isSignIn = getIntent().getBooleanExtra("isSignIn", false);
		// If this policy is present, the save button reads "continue" even outside sign in.
		final boolean workflowAnonymousPolicy = Policy.getPolicy(this, getAccount(), "com.norlebex.drive.policy.CHANGE_VEHICLE_FORM") != null;

		final TextView saveButton = findViewById(R.id.save);
		if (saveButton != null) {
			saveButton.setText((!isSignIn && !workflowAnonymousPolicy) ? R.string.vehicle_save : R.string.vehicle_continue);
		}

		final Toolbar toolbar = findViewById(R.id.statusBar);

		setSupportActionBar(toolbar);

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setSubtitle(getResources().getString(R.string.sign_in_assign_vehicle_subtitle));
			workFlowAllowBack = getIntent().getBooleanExtra("allowBack", false);
			ab.setDisplayHomeAsUpEnabled(!isSignIn || workFlowAllowBack);
		}

		assignmentFragment = (AssignmentFragment) getFragmentManager().findFragmentById(R.id.fragment);

		Assignment assignment;
		// Source order: saved state first, then the "targetAssignment" extra, then
		// "previousAssignment", and otherwise an empty assignment.
		if (savedInstanceState != null) {
			assignment = savedInstanceState.getParcelable(ARG_ASSIGNMENT);
		} else {
			Intent intent = getIntent();
			if (intent.hasExtra("targetAssignment")) {
				assignment = assignmentModel.getAssignmentFromBundle(getAccount(), getIntent().getBundleExtra("targetAssignment"));
			} else if (intent.hasExtra("previousAssignment")) {
				assignment = assignmentModel.getAssignmentFromBundle(getAccount(), getIntent().getBundleExtra("previousAssignment"));
			} else {
				assignment = assignmentModel.empty(getAccount());
			}
		}

		setAssignment(assignment);
		// This runs after setAssignment, because the limit is computed from the assignment field.
		setMaxTrailerAllowed();

		// A final copy the lambdas below can capture, since the local assignment variable is
		// reassigned above.
		final Assignment initialAssignment = assignment;
		// map is used only for its side effect: when a primary vehicle exists and the trailer
		// count is already at the limit, the add button is hidden.
		disposables.add(assignmentModel.getPrimaryVehicle(getAccount(), assignment)
			.map(vehicle -> {
				if (vehicle != null) {
					//If the max trailer allowed is not more than trailer assigned we should hide the add button
					if (maxTrailersAllowed <= initialAssignment.trailerIds.length) {
						setAddButtonVisibility(false);
					}
				}
				return vehicle;
			})
			.subscribe(vehicle -> {
			}, this::onFailed));

		disposables.add(assignmentModel.observeAssignmentChange()
			.distinctUntilChanged()
			.observeOn(scheduler.ui())
			.subscribe(state -> {
				// Changes equal to the assignment the screen opened with are ignored.
				// observeOn(ui) is needed because setAssignment touches views.
				if (!initialAssignment.equals(state.assignment)) {
					setAssignment(state.assignment);
				}
			}, this::onFailed)
		);
	}

	private void onFailed(Throwable error) {
		log.error("onFailed", error);
	}

	@Override
	public boolean onSupportNavigateUp() {
		this.onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// Without allowBack, back finishes without redirecting, so the workflow gets no result
		// from this screen.
		if (!workFlowAllowBack) {
			finish();
			return;
		}
		returnToWorkflow(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sign_in_assign_vehicle, menu);
		menu.findItem(R.id.action_skip).setVisible(isSignIn && isRootAssignment);

		if (isSignIn) {
			SotiHelper.addMobiControlToMenu(this, menu);
		}

		ActivityHelper.attachMenuFromPolicy(this, getAccount(), menu, R.string.help_title, "select_vehicle");

		return super.onCreateOptionsMenu(menu);
	}

	public void onSkipClick(final MenuItem i) {
		// Clearing the assignment makes returnToWorkflow send an OK result with no
		// "targetAssignment" extra.
		assignment = null;
		returnToWorkflow(true);
	}

	public void onSyncNowClick(MenuItem item) {
		MasterProvider.syncNow(this);
		syncModuleClient.syncCore360Now(Core360DataSource.DATA_NAME_DEVICE_CONTEXT);
		// The item is disabled while a 60-second timer runs and re-enabled when it fires.
		item.setEnabled(false);

		disposables.add(
			Observable.timer(60, TimeUnit.SECONDS)
				.subscribeOn(scheduler.io())
				.observeOn(scheduler.ui())
				.subscribe(
					timer -> {
						item.setEnabled(true);
					},
					error -> {
						log.error("setEnabled", error);
					}));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// This also cancels the subscriptions made in onCreate and any running sync-item timer;
		// they live until destroy, as onCreate makes them only once.
		disposables.clear();
		super.onDestroy();
	}

	public void onSaveClick(final View v) {
		returnToWorkflow(true);
	}

	private void returnToWorkflow(boolean ok) {
		try {
			// If the extra is missing, send throws on null. The catch reports this and shows a
			// toast, and the activity still finishes.
			PendingIntent pendingIntent = getIntent().getParcelableExtra("redirect");
			Intent intent = new Intent();
			if (ok) {
				// The "result" extra is added only for save and skip, never for back.
				intent.putExtra("result", Activity.RESULT_OK);
			}
			if (assignment != null) {
				intent.putExtra("targetAssignment", assignment.toBundle());
			}
			pendingIntent.send(this, 0, intent);
		} catch (Exception e) {
			RemoteLog.e(this.getClass().getName(), "Error redirecting back to workflow service", e);
			Toast.makeText(this, "Unable to return to application.", Toast.LENGTH_LONG).show();
		}
		finish();
	}

	public void onAboutClick(MenuItem item) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	/**
	 * @param isVisible true will set show the add trailer button.
	 */
	private void setAddButtonVisibility(boolean isVisible) {
		// GONE also removes the button's space from the layout.
		findViewById(R.id.add).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * It will check the max trailers allowed for the current assignment
	 */
	private void setMaxTrailerAllowed() {
		VehicleHelper vehicleHelper = new VehicleHelper(vehicleModel, assignmentModel);
		// Reads the assignment field, so it must run after setAssignment has stored the assignment
		// it should measure.
		maxTrailersAllowed = vehicleHelper.getMaximumTrailersAllowed(this, getAccount(), assignment);
	}

}

/*
 * Activity base class that keeps the signed-in account's current Assignment and tells subclasses
 * when it changes. The assignment is loaded lazily from assignmentModel, reloaded when the account
 * changes, and replaced when an assignment-changed broadcast arrives while the activity is alive.
 * Every path goes through changeAssignment, which decides which of the two overridable hooks to
 * call.
 */
package com.norlebex.drive.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.norlebex.drive.modules.account.Core360Account;

public class AssignmentActivity extends SignedInActivity {
	private Assignment assignment;

	@NonNull
	protected Assignment getAssignment() {
		// Loads on first use only. changeAssignment stores the result and also fires both hooks,
		// because the previous value is null.
		if(this.assignment == null){
			final Core360Account account = getAccount();
			changeAssignment(account, assignmentModel.getAssignment(account));
		}
		return this.assignment;
	}

	private void changeAssignment(@NonNull final Core360Account account, @NonNull final Assignment assignment){
		if(account != null){
			account.getId();
		}

		final Assignment previousAssignment = this.assignment;
		this.assignment = assignment;

		final boolean assignmentChanged = (previousAssignment == null || !previousAssignment.equals(assignment));
		// Counts as a change when there was no previous assignment, or when the new primary is
		// non-null and differs. Going from "V1" to a null primary is not a primary change,
		// although it does count as an assignment change.
		final boolean primaryVehicleChanged = (previousAssignment == null || (assignment.primaryVehicleId != null && !assignment.primaryVehicleId.equals(previousAssignment.primaryVehicleId)));

		if (assignmentChanged) {
			log.info("{}", assignment);
			onAssignmentChanged(account, assignment);
		}

		if (primaryVehicleChanged) {
			onPrimaryVehicleChanged();
		}
	}

	@Override
	protected void onAccountChanged(final Core360Account account) {
		super.onAccountChanged(account);
		changeAssignment(account, assignmentModel.getAssignment(account));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 33 on, a runtime-registered receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(this.assignmentChangedBroadcastReceiver, new IntentFilter("com.renrorel.drive.ASSIGNMENT_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(this.assignmentChangedBroadcastReceiver, new IntentFilter("com.renrorel.drive.ASSIGNMENT_CHANGED"));
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate; the two calls must stay paired across the
		// activity lifecycle.
		unregisterReceiver(this.assignmentChangedBroadcastReceiver);
		super.onDestroy();
	}

	protected void onAssignmentChanged(final Core360Account account, final Assignment newAssignment) {

	}

	protected void onPrimaryVehicleChanged() {

	}

	protected BroadcastReceiver assignmentChangedBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final Core360Account account = accountModel.getAccountLegacy(intent);

			// Broadcasts for an account that accountDiffer rejects are dropped before any
			// assignment is built.
			if (accountDiffer(account)) {
				return;
			}

			final Bundle assignmentBundle = intent.getBundleExtra("targetAssignment");
			final Assignment assignment = assignmentModel.getAssignmentFromBundle(account, assignmentBundle);
			log.info("Assignment changed " + assignment);

			// The assignment is parsed with the intent's account, but it is applied with the
			// activity's own current account.
			changeAssignment(getAccount(), assignment);
		}

	};
}

/*
 * Shows a dialog listing the status definitions passed in through its arguments, with an optional
 * "in charge" row and an optional sign-out button, and reports the driver's pick to the host
 * context through StatusSelectionListener. parseArgs must run before the setup methods and the
 * button builder, because they read the fields it fills. While the dialog is resumed it watches
 * vehicle motion and closes itself when the vehicle moves, with the exception set out at the
 * motion check. Pausing drops that subscription and also dismisses the dialog, so it never stays
 * open across a pause.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.modules.eld.viewholders.StatusCellResolver;
import com.renrorel.drive.lib.helper.Optional;
import com.renrorel.drive.modules.eld.data.EldRuleSet.StatusDefinition;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusSelectionDialogFragment extends DialogFragment {

	private static final Logger log = LoggerFactory.getLogger(StatusSelectionDialogFragment.class);

	/**
	 * Bundle keys shared by newInstance, which writes the arguments, and parseArgs, which reads
	 * them back.
	 */
	private static final String ARG_STATUS = "statuses";
	private static final String ARG_IN_CHARGE = "inChargeOptionEnabled";
	private static final String ARG_SIGN_OUT = "signOutOptionEnabled";

	/**
	 * Set in onAttach from the host context and used by every selection callback in this dialog.
	 */
	private StatusSelectionListener statusSelectionListener;

	private ArrayList<StatusDefinition> statuses;
	private boolean inChargeOptionEnabled;
	private boolean signOutOptionEnabled;

	/**
	 * Holds the vehicle-motion subscription made in onResume; onPause clears it.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Stores the inputs as fragment arguments rather than fields, so they are restored when the
	 * fragment is recreated. The list goes in through putSerializable.
	 */
	public static StatusSelectionDialogFragment newInstance(ArrayList<StatusDefinition> statuses, boolean inChargeOptionEnabled, boolean signOutOptionEnabled) {
		StatusSelectionDialogFragment dialogFragment = new StatusSelectionDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_STATUS, statuses);
		arguments.putBoolean(ARG_IN_CHARGE, inChargeOptionEnabled);
		arguments.putBoolean(ARG_SIGN_OUT, signOutOptionEnabled);

		dialogFragment.setArguments(arguments);

		return dialogFragment;
	}

	@Override
	public void onAttach(Context context) {
		try {
			// If the context does not implement the listener, the cast fails, the error is logged
			// and the listener stays null.
			statusSelectionListener = (StatusSelectionListener) context;
		} catch (ClassCastException ex) {
			log.error("Failed to cast context to StatusSelectionListener, does the context implement StatusSelectionDialogFragment.StatusSelectionListener ?", ex);
		}
		super.onAttach(context);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must come first: the recycler setup reads statuses, the custom row reads
		// inChargeOptionEnabled and the button check below reads signOutOptionEnabled.
		parseArgs();

		// Inflated with a null parent because the AlertDialog supplies the container when setView
		// attaches it.
		@SuppressLint("InflateParams")
		View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_eld_status_selection, null);

		setupStatusRecyclerView(root);
		setupCustomSelectOptions(root);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setView(root)
			.setNegativeButton(R.string.action_cancel, (dialog, which) -> {});

		// The sign-out button is added only when the caller enabled it; otherwise the dialog has
		// just the Cancel button.
		if (signOutOptionEnabled)
			builder.setPositiveButton(R.string.option_status_sign_out, (dialog, which) -> statusSelectionListener.onSignOutSelected());

		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Dependencies are looked up from the app component on every resume, since the
		// subscription is rebuilt each time.
		final EldTelematicModel telematicModel = DriveApplication.getAppComponent(this).eldTelematicModel();
		final SchedulerProvider schedulerProvider = DriveApplication.getAppComponent(this).schedulerProvider();
		final DriverModel driverModel = DriveApplication.getAppComponent(this).driverModel();
		final EldModel eldModel = DriveApplication.getAppComponent(this).eldModel();
		final EldContextDataAccess eldContextDataAccess = DriveApplication.getAppComponent(this).eldContextDataAccess();

		// Work is subscribed on the io scheduler and observed on the ui scheduler, so dismiss()
		// runs on the main thread.
		disposables.add(
			telematicModel.vehicleInMotion()
				.subscribeOn(schedulerProvider.io())
				.observeOn(schedulerProvider.ui())
				.subscribe(vehicleInMotionOptional -> {
					// An empty motion value is treated as not moving.
					final boolean isVehicleInMotion = vehicleInMotionOptional.orElse(false);
					final boolean isMultiDriversVehicle = driverModel.getDrivers().size() > 1;
					// Resolves synchronously whether the active driver is primary; any error in
					// the chain yields false, which counts the driver as non-primary.
					final boolean isCurrentDriverPrimaryDriver = eldContextDataAccess.getActiveDriver()
						.map(Optional::get)
						.flatMap(eldModel::isPrimaryDriver)
						.onErrorReturnItem(false)
						.blockingGet();

					// Close once the vehicle moves, unless a non-primary driver of a multi-driver vehicle is active
					if ((isCurrentDriverPrimaryDriver || !isMultiDriversVehicle) && isVehicleInMotion) {
						// Example: two drivers, non-primary active and moving: the condition is
						// false, so the dialog stays open. One driver and moving: it closes.
						dismiss();
					}
				}, error -> log.error("vehicleInMotion statusSelection error: ", error))
		);
	}

	@Override
	public void onPause() {
		super.onPause();
		// clear() disposes the subscription but leaves the composite usable, so the next onResume
		// can add a new one.
		disposables.clear();
		dismiss();
	}

	/**
	 * With no arguments the fields keep their defaults: statuses null and both options false.
	 */
	private void parseArgs() {
		if (getArguments() == null)
			return;

		statuses = (ArrayList<StatusDefinition>) getArguments().getSerializable(ARG_STATUS);
		inChargeOptionEnabled = getArguments().getBoolean(ARG_IN_CHARGE);
		log.debug("In charge option is enabled: {}", inChargeOptionEnabled);

		signOutOptionEnabled = getArguments().getBoolean(ARG_SIGN_OUT);
		log.debug("Sign Out option is enabled: {}", signOutOptionEnabled);
	}

	private void setupCustomSelectOptions(View root) {
		TextView inChargeSelectView = root.findViewById(R.id.text_in_charge_select);
		inChargeSelectView.setText(getString(R.string.action_in_charge_label));
		// Dismisses before notifying the listener, so the host acts after the dialog has closed.
		inChargeSelectView.setOnClickListener(v -> {
			dismiss();
			statusSelectionListener.onInChargeSelected();
		});
		// Hidden by default and shown only when the option was enabled.
		inChargeSelectView.setVisibility(View.GONE);

		if (inChargeOptionEnabled)
			inChargeSelectView.setVisibility(View.VISIBLE);
	}

	/**
	 * Lists the statuses vertically; tapping a cell dismisses the dialog, then passes that
	 * definition to the listener.
	 */
	private void setupStatusRecyclerView(View root) {
		RecyclerView statusRecyclerView = root.findViewById(R.id.recycler_view_status);

		RecyclerAdapter adapter = new RecyclerAdapter<>();
		adapter.setItems(statuses);
		adapter.setCellResolver(new StatusCellResolver(statusEnum -> {
			dismiss();
			statusSelectionListener.onStatusSelected(statusEnum);
		}));

		statusRecyclerView.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		statusRecyclerView.setLayoutManager(layoutManager);
	}

	/**
	 * Implemented by the host context, which receives the driver's choice.
	 */
	public interface StatusSelectionListener {
		void onStatusSelected(StatusDefinition definition);
		void onSignOutSelected();
		void onInChargeSelected();
	}

}

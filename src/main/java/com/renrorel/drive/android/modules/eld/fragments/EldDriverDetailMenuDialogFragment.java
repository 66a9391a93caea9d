/*
 * Presents a small menu for one driver and day with three actions: open that driver's logs, open
 * shipments, or show the remarks dialog. Each action starts its screen or dialog and then
 * dismisses this menu, while Cancel only closes it. The driver and day id are set through
 * newInstance before the dialog is built, and the dialog is also dismissed when the fragment
 * pauses.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldDriverLogsActivity;
import com.renrorel.drive.android.modules.eld.activities.EldShipmentActivity;
import com.norlebex.drive.modules.user.Core360User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverDetailMenuDialogFragment extends DialogFragment {

    private static final Logger log = LoggerFactory.getLogger(EldDriverDetailMenuDialogFragment.class);

    private Core360User driver;
    private String dayId;

    public EldDriverDetailMenuDialogFragment() {

    }

    /**
     * The values are kept in fields through the setters rather than in an arguments bundle, and
     * onCreateDialog reads them from there.
     */
    public static EldDriverDetailMenuDialogFragment newInstance(Core360User driver, String dayId) {
        EldDriverDetailMenuDialogFragment fragment = new EldDriverDetailMenuDialogFragment();
        fragment.setDriver(driver);
        fragment.setDayId(dayId);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_dialog_eld_driver_detail_menu, null);

        view.findViewById(R.id.button_view_logs).setOnClickListener(v -> {
            // Opens the log screen for this driver's user id and the given day.
            Intent intent = EldDriverLogsActivity.newInstance(getActivity(), driver.getUserId(), dayId, false);
            startActivity(intent);
            dismiss();
        });

        view.findViewById(R.id.button_view_shipments).setOnClickListener(v -> {
            Intent intent = EldShipmentActivity.newInstance(getActivity());
            startActivity(intent);
            dismiss();
        });

        view.findViewById(R.id.button_view_remarks).setOnClickListener(v -> {
            // The remarks dialog is shown on the activity's fragment manager, so dismissing this
            // menu right after does not remove it.
            showRemarksDialog();
            dismiss();
        });

        // The empty Cancel handler is enough because the AlertDialog closes itself after a button
        // click.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.action_cancel, (dialog, which) -> { })
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on every pause, like the other dialogs in this package.
        dismiss();
    }

    public void setDriver(Core360User driver) {
        this.driver = driver;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    private void showRemarksDialog() {
        EldRemarksFragment fragment = EldRemarksFragment.newInstance(driver);
        fragment.show(getActivity().getSupportFragmentManager(), EldRemarksFragment.class.getName());
    }
}

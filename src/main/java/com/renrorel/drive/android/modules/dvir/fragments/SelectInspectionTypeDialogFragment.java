/*
 * Dialog that asks whether to start a pre-trip or a post-trip inspection. Each of its two buttons
 * reports the choice to the host activity as a boolean, true for pre-trip, and then dismisses the
 * dialog. The host is captured as the listener in onAttach.
 */
package com.renrorel.drive.android.modules.dvir.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.renrorel.drive.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectInspectionTypeDialogFragment extends DialogFragment {

    public interface InspectionTypeSelectListener {

        void onInspectionTypeSelected(boolean isPreTrip);
    }

    private static final Logger log = LoggerFactory.getLogger(SelectInspectionTypeDialogFragment.class);

    private InspectionTypeSelectListener listener;

    public static SelectInspectionTypeDialogFragment newInstance() {
        return new SelectInspectionTypeDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement the listener, the error is logged and listener
            // stays null.
            listener = (InspectionTypeSelectListener) context;
        } catch (ClassCastException e) {
            log.error("Activity must implement interface of InspectionTypeSelectListener: ", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_dvir_inpsection_type_select, null);

        AppCompatButton button = dialogView.findViewById(R.id.button_pre_trip);
        AppCompatButton button2 = dialogView.findViewById(R.id.button_post_trip);

        // The pre-trip button passes true and the post-trip button passes false. dismiss runs
        // after the callback.
        button.setOnClickListener(v -> {
            listener.onInspectionTypeSelected(true);
            dismiss();
        });

        button2.setOnClickListener(v -> {
            listener.onInspectionTypeSelected(false);
            dismiss();
        });

        // Because the dialog is cancelable, the user can close it without choosing, and then no
        // callback fires.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.inpsection_type_selection_title))
               .setView(dialogView)
               .setCancelable(true);

        return builder.create();
    }
}

/*
 * Asks the user to send a driver's data by web or by email, with a free-text comment, and reports
 * the choice to the host activity. The host must implement EldDataTransferDialogListener: onAttach
 * takes it from the context and onDetach clears it. The Send button is rewired once the dialog is
 * shown, so that a missing choice keeps the dialog open. Cancel only dismisses.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrorel.drive.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDataTransferDialogFragment extends DialogFragment {

    private RadioButton webRadioButton;
    private RadioButton emailRadioButton;
    private TextView dialogHintTextView;
    /**
     * Set by newInstance and passed back unchanged with the result.
     */
    private String driverId;
    private EditText commentEditText;
    private EldDataTransferDialogListener listener;

    Logger log = LoggerFactory.getLogger(EldDataTransferDialogFragment.class);

    public static EldDataTransferDialogFragment newInstance(@NonNull String driverId) {
        EldDataTransferDialogFragment fragment = new EldDataTransferDialogFragment();
        fragment.driverId = driverId;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement the interface, the error is logged and listener
            // stays null.
            listener = (EldDataTransferDialogListener) context;
        } catch (ClassCastException e) {
            log.error("Context must implment EldDataTransferDialogListener : ", e);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View layout = layoutInflater.inflate(R.layout.dialog_eld_data_transfer, null);
        webRadioButton = layout.findViewById(R.id.radio_button_web);
        emailRadioButton = layout.findViewById(R.id.radio_button_email);
        dialogHintTextView = layout.findViewById(R.id.text_view_eld_diag_hint);
        commentEditText = layout.findViewById(R.id.edit_text_comment);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.eld_data_transfer_diag_title)
                .setView(layout)
                .setNegativeButton(R.string.eld_data_transfer_dialog_cancel_button_text, (dialog, which) -> dismiss())
                .setPositiveButton(R.string.eld_data_transfer_dialog_send_button_text, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> {
            Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
            // The positive button was given a null handler above, and it is replaced here after
            // the dialog is shown. This keeps the AlertDialog from closing itself on Send, so the
            // validation below can keep it open.
            positiveButton.setOnClickListener(view -> {
                String transferType = checkTransferType();
                // If no transfer type is picked, the hint text turns the danger color and the
                // dialog stays open.
                if (transferType == null) {
                    dialogHintTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.danger));
                    return;
                }
                // Sends the driver id, the transfer type key and the comment text, then closes the
                // dialog.
                listener.onDataTransferSend(driverId, transferType, commentEditText.getText().toString());
                dialogInterface.dismiss();
            });
        });
        return alertDialog;
    }

    private String checkTransferType() {
        String transferType;
        // Web is checked first, so if both radios were checked the result would be
        // "dataOutputWeb". If neither is checked, the method returns null.
        if (webRadioButton.isChecked()) {
            transferType = "dataOutputWeb";
        } else if (emailRadioButton.isChecked()) {
            transferType = "dataOutputEmail";
        } else {
            return null;
        }
        return transferType;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on every pause, so the dialog does not stay when the screen goes away.
        dismiss();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public interface EldDataTransferDialogListener {
        void onDataTransferSend(@NonNull String driverId, @NonNull String transferType, @NonNull String comment);
    }
}

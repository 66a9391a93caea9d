/*
 * Dialog fragment that inflates the email-logs layout with its two date pickers, then returns the
 * dialog built by the base DialogFragment.
 */
package com.renrorel.drive.android.modules.dvir.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import com.renrorel.drive.R;

public class EmailLogsDialogFragment extends DialogFragment {

    private DatePicker datePickerFrom;
    private DatePicker datePickerTo;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        inflater.inflate(R.layout.dialog_email_logs, null);

        return super.onCreateDialog(savedInstanceState);
    }
}

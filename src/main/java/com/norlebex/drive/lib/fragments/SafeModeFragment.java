/*
 * Shows a safe-mode alert whose single button closes the hosting activity, not just the dialog, so
 * acknowledging the message ends that screen.
 */
package com.norlebex.drive.lib.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.norlebex.drive.R;

public class SafeModeFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.safe_mode_title);
        builder.setMessage(R.string.safe_mode_message);
        builder.setPositiveButton(R.string.safe_mode_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Finishing the activity also removes this dialog along with it.
                SafeModeFragment.this.getActivity().finish();
            }
        });
        return builder.create();
    }
}

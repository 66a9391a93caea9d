package com.renrorel.drive.android.modules.dvir.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renrorel.drive.R;
import com.norlebex.drive.lib.lambda.Action2;

public class AddDefectDialogFragment extends DialogFragment {

    // The call back to notify the submission action success.
    private Action2<String, Boolean> onSuccessAction;

    private EditText defectEditText;
    private CheckBox priorityCheckBox;

    /**
     * Set this before the dialog is created, otherwise onCreateDialog dismisses immediately. The
     * callback receives the entered text and the priority checkbox state.
     */
    public void setOnSuccessAction(Action2<String, Boolean> onSuccess) {
        this.onSuccessAction = onSuccess;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (onSuccessAction == null) {
            dismiss();
            return null;
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_dvir_defect_add, null);

        defectEditText = view.findViewById(R.id.edittext_add_defect);
        priorityCheckBox = view.findViewById(R.id.checkbox_add_defect_priority);

        builder.setTitle(getString(R.string.inspection_add_dialog_title))
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, i) ->
                        onSuccessAction.act(defectEditText.getText().toString(), priorityCheckBox.isChecked()))
                .setNegativeButton(R.string.action_cancel, (dialog, i) -> {
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}

/*
 * Shows a modal dialog that collects a short annotation comment and hands it back to a target
 * fragment. onCreateDialog builds the view, a custom title showing the running character count, an
 * OK button and an optional Cancel button. onStart then adds a text watcher that enables OK only
 * while the length is within bounds and refreshes the count. Either button calls sendResult, which
 * delivers the result through the target fragment's onActivityResult and hides the keyboard.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.android.framework.ui.extension.StringChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationDialogFragment extends DialogFragment {
    /**
     * Intent extra key under which sendResult stores the comment, read back by the receiving
     * fragment.
     */
    public static final String ANNOTATION_COMMENT_KEY = "comment";
    public static final int REQUEST_CODE = 123;

    private static final Logger log = LoggerFactory.getLogger(AnnotationDialogFragment.class);
    /**
     * Fewer than 4 characters keeps OK disabled unless empty input is allowed.
     */
    private static final int MIN_CHARACTERS = 4;
    private static final int MAX_CHARACTERS = 60;

    /**
     * When true, OK is enabled from the start and the minimum length is skipped; it is the only
     * flag written to and restored from saved state.
     */
    private boolean allowEmptyInput;
    /**
     * When true, a Cancel button is added that reports RESULT_CANCELED with an empty comment.
     */
    private boolean allowCancel;

    private EditText commentEditText;
    private AlertDialog dialog;
    private Button positiveButton;
    private Button negativeButton;
    private TextView customTitle;

    public AnnotationDialogFragment() {

    }

    public static AnnotationDialogFragment newInstance(boolean allowEmptyInput) {
        AnnotationDialogFragment fragment = new AnnotationDialogFragment();
        fragment.allowEmptyInput = allowEmptyInput;
        fragment.allowCancel = false;
        return fragment;
    }

    public static AnnotationDialogFragment newInstance(boolean allowEmptyInput, boolean allowCancel) {
        AnnotationDialogFragment fragment = new AnnotationDialogFragment();
        fragment.allowEmptyInput = allowEmptyInput;
        fragment.allowCancel = allowCancel;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("allowEmptyInput", allowEmptyInput);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons are looked up here because getButton returns them only once the dialog has
        // been shown, which super.onStart does.
        dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // With allowEmptyInput false, OK stays disabled until the watcher sees at least 4
            // characters.
            positiveButton.setEnabled(allowEmptyInput);
            if (allowCancel) {
                negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                negativeButton.setEnabled(true);
            }
        }

        commentEditText.addTextChangedListener(new StringChangeListener() {
            @Override
            public void onValueChanged(String newValue) {
                if (positiveButton != null) {
                    // Worked case: "abc" (3 characters) disables OK unless allowEmptyInput is set,
                    // while 4 to 60 characters enable it. The length filter below stops typed
                    // input at 60.
                    if ((allowEmptyInput || commentEditText.length() >= MIN_CHARACTERS)
                            && commentEditText.length() <= MAX_CHARACTERS) {
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs the enable check on the current text, then refreshes the count in the
                // title, after every edit.
                onValueChanged(editable.toString());
                updateCustomTitle();
            }
        });
        InputFilter[] inputFilter = {new InputFilter.LengthFilter(MAX_CHARACTERS)};
        commentEditText.setFilters(inputFilter);
        // Back presses and outside taps do not close the dialog, so it ends only through its
        // buttons or the dismiss in onPause.
        setCancelable(false);
    }

    private void updateCustomTitle() {
        // For example, 12 characters gives "(12/60)", which is appended to the localized title
        // after a space.
        String formattedCurrent = String.format("(%d/%d)", commentEditText.length(), MAX_CHARACTERS);
        String title = String.format("%s %s", getString(R.string.title_annotation_dialog), formattedCurrent);
        customTitle.setText(title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the flag saved in onSaveInstanceState when the fragment is recreated.
            allowEmptyInput = savedInstanceState.getBoolean("allowEmptyInput");
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_eld_annotation, null);
        // The field must be found before updateCustomTitle below, because that method reads its
        // length.
        commentEditText = view.findViewById(R.id.edittext_input);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        customTitle = new TextView(getContext());
        customTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        // Enlarges the default title text to 1.2 times its size, set in pixels because getTextSize
        // returns pixels.
        customTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, customTitle.getTextSize() * 1.2f);
        updateCustomTitle();

        // OK sends the current text with RESULT_OK; the AlertDialog closes itself after a button
        // click.
        builder.setCustomTitle(customTitle)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, id) -> sendResult(commentEditText.getText().toString(), false));

        if (allowCancel) {
            // Cancel discards the typed text and reports an empty comment.
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> sendResult("", true));
        }

        return builder.create();
    }

    private void sendResult(String comment, boolean isCancelled) {
        Intent intent = new Intent();
        intent.putExtra(ANNOTATION_COMMENT_KEY, comment);

        // Without a target fragment the result is dropped, but the keyboard is still hidden.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), isCancelled ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
        }

        UiHelper.hideKeyboard(commentEditText.getRootView());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the dialog on every pause, so it is not shown again when the screen returns.
        dismiss();
    }
}

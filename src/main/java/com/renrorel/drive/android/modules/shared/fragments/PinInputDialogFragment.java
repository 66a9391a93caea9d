/*
 * Dialog with a numeric keypad that checks a typed PIN against the one passed to newInstance.
 * onAttach requires the host activity to implement PinInputListener. onCreateDialog reads the
 * expected PIN from the arguments, sets up a PinDigitAdapter with the PIN length and the count
 * typed so far, and wires twelve keypad buttons to onKeyClick. onKeyClick edits pinInput according
 * to the tapped button's label. Once pinInput is as long as the PIN, checkPin reports success or
 * failure to the listener, vibrating and showing a toast on a mismatch.
 */
package com.renrorel.drive.android.modules.shared.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.modules.system.HardwareModel;
import com.norlebex.drive.dashboard.adapters.viewadapters.PinDigitAdapter;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.views.LinearAdapterView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinInputDialogFragment extends DialogFragment {

    private static final String EXTRA_PIN = "extra_pin";

    private static final Logger log = LoggerFactory.getLogger(PinInputDialogFragment.class);

    /**
     * pin is the expected value and pinInput the digits typed so far; pinInput never grows past
     * the length of pin.
     */
    private String pin = "", pinInput = "";

    private HardwareModel hardwareModel;

    private PinInputListener inputListener;
    
    /**
     * Special-key labels read from resources, so onKeyClick can tell these keys apart from digits
     * by their text.
     */
    private String textBack, textClear, textDel;

    private PinDigitAdapter adapter;


    public static PinInputDialogFragment newInstance(String pin) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PIN, pin);
        PinInputDialogFragment fragment = new PinInputDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the cast exception is logged and
            // rethrown, so the dialog never runs without a listener.
            inputListener = (PinInputListener) activity;
        } catch (ClassCastException e) {
            log.error("The context must implement PinInputListener", e);

            throw e;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final DriveAppComponent driverAppComponent = DriveApplication.getAppComponent(getActivity());
        hardwareModel = driverAppComponent.hardwareModel();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.fragment_user_pin, (ViewGroup) getView());

        // Relies on the argument set by newInstance; pin.length() below needs it to be non-null.
        pin = getArguments().getString(EXTRA_PIN);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LinearAdapterView digits = dialogView.findViewById(com.norlebex.drive.R.id.digits);
        // The adapter gets the PIN length as its size and the count typed so far, which is zero on
        // a fresh fragment.
        adapter = new PinDigitAdapter(getActivity(), com.norlebex.drive.R.layout.item_pin_digit, pin.length());
        adapter.setNumberEntered(pinInput.length());
        adapter.setSize(pin.length());
        adapter.setNumberEntered(pinInput.length());
        digits.setAdapter(adapter);
        
        textBack = getString(R.string.pin_key_back);
        textClear = getString(R.string.pin_key_clear);
        textDel = getString(R.string.pin_key_del);
        setupButton(dialogView, R.id.button_num_0);
        setupButton(dialogView, R.id.button_num_1);
        setupButton(dialogView, R.id.button_num_2);
        setupButton(dialogView, R.id.button_num_3);
        setupButton(dialogView, R.id.button_num_4);
        setupButton(dialogView, R.id.button_num_5);
        setupButton(dialogView, R.id.button_num_6);
        setupButton(dialogView, R.id.button_num_7);
        setupButton(dialogView, R.id.button_num_8);
        setupButton(dialogView, R.id.button_num_9);
        setupButton(dialogView, R.id.button_key_clear);
        setupButton(dialogView, R.id.button_key_del);


        // builder.show() creates and displays the AlertDialog, and that same dialog is returned;
        // the cancel button only closes it.
        return builder.setView(dialogView).setNegativeButton(R.string.cancel, (dialog, which) -> {/*nothing to do*/}).show();
    }

    private void setupButton(View dialogView, @IdRes int id) {
        AppCompatButton button = dialogView.findViewById(id);
        // Every button shares one handler, which tells the keys apart by their label text.
        button.setOnClickListener(v -> onKeyClick(v));
    }

    public void onKeyClick(View view) {
        Button digit = (Button) view;
        String label = digit.getText().toString();

        // The special labels are checked before the digit branch. Example with PIN "1234" and
        // pinInput "12": del gives "1", clear gives "", and digit 5 gives "125".
        if (label.equals(textClear)) {
            pinInput = "";
        } else if (label.equals(textBack) || label.equals(textDel)) {
            if (pinInput.length() > 0) {
                pinInput = pinInput.substring(0, pinInput.length()-1);
            }
        } else if (pinInput.length() < pin.length()) {
            pinInput = pinInput + label;
        }

        adapter.setNumberEntered(pinInput.length());

        // pinInput is not cleared here, so pressing another digit after a full entry runs the
        // check again on the same input.
        if (pinInput.length() == pin.length()) {
            checkPin();
        }
    }

    private void checkPin() {
        if (pinInput.equals(pin)) {
            inputListener.onPinCorrect();
        } else {
            // On a mismatch the device vibrates, an error toast is shown, and then onPinError is
            // called; pinInput is kept, so the user must delete or clear before retrying.
            hardwareModel.vibrate(1000);
            ActivityHelper.showToast(getActivity(), R.string.pin_dialog_error_pin_message);
            inputListener.onPinError();
        }
    }

    /**
     * Implemented by the host activity; onAttach enforces it with a cast.
     */
    public interface PinInputListener {
        void onPinCorrect();
        void onPinError();
    }
}

/*
 * Asks a yes/no question. newInstance stores the listener in a static field and puts only the
 * message in the intent. The button that is pressed takes the listener out of that field, calls it
 * with the application context and closes the dialog. Since there is a single static slot, only
 * the most recent newInstance call's listener is waiting at any time.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrorel.drive.R;

/**
 * A yes/no question shown over any screen (the activity has a dialog theme). The answer goes to
 * the listener given to newInstance; a listener cannot travel in an Intent, so the latest one is
 * held here until the dialog is answered. Back closes the dialog without an answer.
 */
public class AlertDialogActivity extends AppCompatActivity {

    private static final String EXTRA_MESSAGE = "extra_message";

    /**
     * One slot for the whole process. A second newInstance before the first dialog is answered
     * replaces the listener, so the first dialog's answer reaches the second listener. Closing
     * with back leaves the listener stored until the next newInstance.
     */
    private static AlertDialogListener pendingListener;

    public interface AlertDialogListener {
        void onPositiveAction(Context context);

        void onNegativeAction(Context context);
    }

    public static Intent newInstance(Context context, String message, AlertDialogListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(context, AlertDialogActivity.class);
        // NEW_TASK lets a caller that is not an activity, such as a service, start the dialog.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);
        // Taps outside the dialog do not close it, so only the buttons or back end it.
        setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.text_message)).setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        findViewById(R.id.button_positive).setOnClickListener(v -> answer(true));
        findViewById(R.id.button_negative).setOnClickListener(v -> answer(false));
    }

    private void answer(boolean positive) {
        AlertDialogListener listener = pendingListener;
        // The slot is cleared before the call, so each listener runs at most once and the static
        // field stops referring to it.
        pendingListener = null;
        // The application context outlives this activity, which closes at once.
        if (listener != null) {
            if (positive) listener.onPositiveAction(getApplicationContext());
            else listener.onNegativeAction(getApplicationContext());
        }
        finish();
    }
}

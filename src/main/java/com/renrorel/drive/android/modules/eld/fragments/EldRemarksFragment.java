/*
 * Asks the driver for a free-text remark in a dialog and, on OK, saves it as an event for that
 * driver carrying one annotation. onCreateDialog inflates the input field and builds the dialog
 * with a centred custom title and OK and Cancel buttons. onStart runs after it: it reads the
 * driver id from the arguments and ties the OK button's enabled state to the text length. The save
 * runs in the background through the user and event builder models from the app component, and
 * only an error is reported, through the log.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.extension.StringChangeListener;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.EldAnnotation;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.lambda.Action1;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRemarksFragment extends DialogFragment
{
    private static final Logger log = LoggerFactory.getLogger(EldRemarksFragment.class);
    private static final String KEY_DRIVER = "driver_id";
    private static final int INPUT_MIN = 1;
    private Button positiveButton;
    private EditText commentEditText;
    private StringChangeListener commentListener;
    private Action1<String> positiveAction;
    private int inputMax;

    private String driverId;

    /**
     * Keeps only the user id of the given user in the arguments; onStart throws if it is absent.
     */
    public static EldRemarksFragment newInstance(Core360User core360User) {
        EldRemarksFragment eldRemarks360Fragment = new EldRemarksFragment();
        Bundle data = new Bundle();
        data.putString(KEY_DRIVER, core360User.getUserId());
        eldRemarks360Fragment.setArguments(data);
        return eldRemarks360Fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        // Read again on every start, so a missing id fails here rather than when OK is pressed.
        driverId=getArguments().getString(KEY_DRIVER);
        if (driverId == null) {
            throw new IllegalArgumentException("No driver id provided");
        }

        if(d != null)
        {
            positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            // OK starts enabled only for text of an allowed length already typed (a restart keeps
            // it), and the text listener below keeps it so.
            positiveButton.setEnabled(commentEditText.length() >= INPUT_MIN && commentEditText.length() <= getResources().getInteger(R.integer.eld_comment_max_length));
        }
        // Cached for the listener, which allows lengths from INPUT_MIN up to this limit inclusive;
        // with a limit of 80, say, 0 or 81 characters disable OK while 1 or 80 enable it.
        inputMax = getResources().getInteger(R.integer.eld_comment_max_length);
        // onStart runs again on each restart: the listener of the last start is replaced, not added to.
        commentEditText.removeTextChangedListener(commentListener);
        commentEditText.addTextChangedListener(commentListener = new StringChangeListener() {
            @Override
            public void onValueChanged(String value) {

                if (positiveButton != null)
                {
                    if (commentEditText.length() >= INPUT_MIN && commentEditText.length() <= inputMax) {
                        positiveButton.setEnabled(true);
                    } else {
                        //Disable ok button
                        positiveButton.setEnabled(false);
                    }
                }
            }
        });

        // Back and touches outside the dialog no longer close it, so only OK or Cancel ends it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_eld_annotation, null);

        // Set here because the dialog is created before the fragment starts, and onStart relies on
        // this field already being non-null.
        commentEditText = rootView.findViewById(R.id.edittext_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DriveAppComponent driveAppComponent=DriveApplication.getAppComponent(getActivity());
        EldEventBuilderModel eldEventBuilderModel=driveAppComponent.eldEventBuilderModel();
        UserModel userModel=driveAppComponent.userModel();
        SchedulerProvider schedulerProvider=driveAppComponent.schedulerProvider();

        // A plain TextView replaces the dialog title so it can be centred and enlarged by a fifth,
        // for example from 40 px to 48 px.
        TextView title=new TextView(getContext());
        title.setText(getString(R.string.title_annotation_dialog));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // getTextSize() is in pixels, so scale it in pixel units
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize()*1.2F);

        builder.setCustomTitle(title)//Title
                .setView(rootView)//Layout
                //Add action buttons
                .setPositiveButton(R.string.ok, (v, id) -> {
                    // The text and the time are taken once, at click time, so the annotation and
                    // the event carry the same timestamp.
                    final String comment = commentEditText.getText().toString();
                    final Date now=new Date();
                    // The user lookup may end empty; then only the warning is logged and nothing
                    // is saved, as flatMapSingle runs only for a found driver. Both the work and
                    // its callbacks run on the io scheduler, so neither callback may touch views.
                    userModel.mayUserFromCurrentAccount(driverId).doOnComplete(()->{
                        log.warn("no user for driver id: "+driverId);
                    })
                            .flatMapSingle(driver->eldEventBuilderModel.saveEldEventForDriver(driver,"remark", "driver",
                                    CollectionHelper.toArrayList(new EldAnnotation[]{new EldAnnotation(comment,now, driver.getUserId())}),now))
                            .subscribeOn(schedulerProvider.io())
                            .observeOn(schedulerProvider.io())
                            .subscribe(
                                    (ignored)->{},
                                    (error)->{log.error("save remarks error: ",error);}
                            );
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dismiss());
        return builder.create();
    }

    public void setPositiveAction(Action1<String> positiveAction) {
        this.positiveAction = positiveAction;
    }
}

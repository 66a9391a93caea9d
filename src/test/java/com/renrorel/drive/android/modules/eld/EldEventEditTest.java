package com.renrorel.drive.android.modules.eld;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.norlebex.drive.modules.user.Core360User;
import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.card.LabelEditView;
import com.renrorel.drive.android.modules.eld.activities.EldDriverLogsActivity;
import com.renrorel.drive.android.modules.eld.activities.EldEventEditActivity;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIn;

import static com.renrorel.drive.android.modules.eld.EldUiFixture.*;
import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;

/** Editing an event from the driver logs: the annotation's length rule, then a trailer added and saved. */
@RunWith(RobolectricTestRunner.class)
public class EldEventEditTest {
    private StandIn server;

    @Before
    public void up() throws Exception {
        server = startEld();
    }

    @After
    public void down() {
        // Stopped directly, unlike the driver logs test, which ends the server through the DVIR
        // fixture.
        server.stop();
    }

    @Test
    public void editAnEventWithATrailer() throws Exception {
        Core360User ann = signInAnn(server);
        // Kept so the saved edit can be compared with the event it replaces.
        EldEvent onDuty = changeStatus(ann, "statusOnDutyNotDriving");
        // The second change ends the on-duty period, so the logs show a completed row for it.
        changeStatus(ann, "statusOffDuty");
        EldDriverLogsActivity logs = driverLogs();
        View row = text(logs, "Off duty to On duty");
        // The edit menu makes the rows show their edit buttons, which the walk below looks for.
        menu(logs, R.id.action_edit);
        while (row.findViewById(R.id.linear_layout_edit_button) == null) row = (View) row.getParent();
        View edit = row.findViewById(R.id.linear_layout_edit_button);
        waitFor(edit::isShown);
        edit.performClick();
        EldEventEditActivity screen = launch(nextActivity());
        text(screen, "On duty");

        // An edit needs an annotation: too short a one is refused, and the error tells the limits.
        LabelEditView annotation = screen.findViewById(R.id.label_edit_view_annotation);
        annotation.getEditText().setText("ok");
        screen.findViewById(R.id.button_ok).performClick();
        // "ok" has 2 characters, below the minimum of 4, so saving is refused and the layout shows
        // the error.
        assertEquals("The annotation must have between 4 and 60 characters",
                ((TextInputLayout) annotation.findViewById(R.id.text_input_layout)).getError().toString());

        annotation.getEditText().setText("Forgot the trailer");
        screen.findViewById(R.id.img_button_trailer).performClick();
        // Runs the main looper so the trailer field added by the tap exists before it is looked
        // up.
        idle();
        ((TextView) screen.findViewById(R.id.edit_text_trailer)).setText("Trailer 201");
        pause();
        screen.findViewById(R.id.button_ok).performClick();

        // The edit is saved in the background; the event with edit status "edit" is the one the
        // save produced.
        waitFor(() -> events(ann, "statusChange").stream().anyMatch(e -> "edit".equals(e.getEditStatus())));
        EldEvent edited = events(ann, "statusChange").stream().filter(e -> "edit".equals(e.getEditStatus())).findFirst().get();
        assertEquals(onDuty.getStatusId(), edited.getStatusId());
        EldReference added = edited.getTrailers().get(0);
        // The trailer typed by its name is stored with the reference id veh-201 as well as that
        // name.
        assertEquals("veh-201", added.id);
        assertEquals("Trailer 201", added.name);
    }

    /**
     * Ten rounds of running the main looper and sleeping 50 ms, about half a second, so work on
     * other threads can finish and post its results before the save.
     */
    private static void pause() {
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

/*
 * Robolectric tests that drive the ELD driver logs screen against a StandIn server, which is
 * started before each test and ended after it. Each test signs in the driver with signInAnn and
 * opens the logs screen. It then acts through menus, dialogs and views, and checks the outcome
 * either in the recorded ELD events or in what the screen shows. The conditions handed to waitFor
 * let asynchronous loads and saves settle before anything is read.
 */
package com.renrorel.drive.android.modules.eld;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norlebex.drive.modules.user.Core360User;
import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldDriverLogsActivity;
import com.renrorel.drive.android.modules.eld.activities.EldMissingDataResolveActivity;
import com.renrorel.drive.android.modules.eld.activities.EldResourceActivity;
import com.renrorel.drive.modules.eld.data.EldAnnotation;
import com.renrorel.drive.modules.eld.data.EldEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import com.renrorel.drive.modules.dvir.DvirFixture;
import stubs.server.StandIn;

import static com.renrorel.drive.android.modules.eld.EldUiFixture.*;
import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The driver logs: a day of Ann's events certified and e-mailed from the menu, an event's missing location filled in, the day's resources. */
@RunWith(RobolectricTestRunner.class)
public class EldDriverLogsTest {
    /**
     * Replaced for every test by up() and ended by down(), so no server state carries from one
     * test to the next.
     */
    private StandIn server;

    @Before
    public void up() throws Exception {
        server = startEld();
    }

    @After
    public void down() {
        DvirFixture.end(server);
    }

    @Test
    public void certifyTheDayShown() throws Exception {
        Core360User ann = signInAnn(server);
        // The on-duty change gives the shown day an entry, which the screen is then expected to
        // show as "Off duty to On duty".
        changeStatus(ann, "statusOnDutyNotDriving");
        EldDriverLogsActivity logs = driverLogs();
        text(logs, "Off duty to On duty");

        // The certify action opens a confirmation dialog, and its positive button confirms it.
        menu(logs, R.id.action_certify);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Certifying is checked three ways: a "certified" event is recorded, the action bar
        // switches to the certified title, and a new dialog replaces the confirmation. Waiting
        // until the latest dialog is no longer the confirmation keeps the next click from landing
        // on the old dialog.
        waitFor(() -> !events(ann, "certified").isEmpty());
        waitFor(() -> logs.getString(R.string.title_eld_driver_logs_certified).equals(logs.getSupportActionBar().getTitle()));
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The logs of the paged period, first day to last, are asked for by e-mail.
        menu(logs, R.id.action_email_logs);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !events(ann, "emailLogs").isEmpty());
        EldEvent email = events(ann, "emailLogs").get(0);
        // getData() holds the day ids of the paged period in order, so its first and last entries
        // must bound the e-mail request.
        assertEquals(logs.getData().get(0), email.getDayIdEmailLogsFrom());
        assertEquals(logs.getData().get(logs.getData().size() - 1), email.getDayIdEmailLogsTo());
    }

    @Test
    public void resolveAMissingLocation() throws Exception {
        Core360User ann = signInAnn(server);
        // The event's two annotations, "Fuel" then "stop", are expected to appear joined in order
        // as "Fuel stop" on the resolve screen.
        ArrayList<EldAnnotation> notes = new ArrayList<>();
        notes.add(new EldAnnotation("Fuel", new Date(), ANN));
        notes.add(new EldAnnotation("stop", new Date(), ANN));
        // The event is saved straight through the event builder model rather than through the UI,
        // and the logs then flag it as missing data.
        EldEvent stop = await(component().eldEventBuilderModel().saveEldEventForDriver(ann, "statusChange",
                status(ann, "statusOnDutyNotDriving"), "driver", notes, new Date(), null));
        EldDriverLogsActivity logs = driverLogs();
        View row = text(logs, "Missing data: tap to resolve");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        EldMissingDataResolveActivity screen = launch(nextActivity());

        // Both comments of the event are shown, in order.
        text(screen, "Fuel stop");
        TextView location = screen.findViewById(R.id.edit_text);
        location.setText("Joliet, IL");
        screen.findViewById(R.id.button_save).performClick();

        // Saving finishes the screen. The event is then read back by its id, so the check covers
        // the stored address and validity rather than the screen's state.
        waitFor(screen::isFinishing);
        EldEvent saved = await(component().eldDataAccess().getEldEventById(stop.getId()));
        assertEquals("Joliet, IL", saved.getAddress().getText());
        assertTrue(saved.getRequiredFieldsValid());
    }

    @Test
    public void headerShownOnTheFirstDay() throws Exception {
        signInAnn(server);
        EldDriverLogsActivity logs = driverLogs();
        // no status change before today: the header's values are still set
        waitFor(() -> logs.findViewById(R.id.label_value_unidentified) != null && logs.getString(R.string.no).equals(
                ((TextView) logs.findViewById(R.id.label_value_unidentified).findViewById(R.id.value)).getText().toString()));
    }

    @Test
    public void dayTitleShownAgainAfterRotation() throws Exception {
        signInAnn(server);
        // An ActivityController is used instead of launch so that the same activity can be
        // recreated later, as happens on a rotation.
        ActivityController<EldDriverLogsActivity> screen = Robolectric.buildActivity(EldDriverLogsActivity.class,
                EldDriverLogsActivity.newInstance(RuntimeEnvironment.getApplication(), ANN, false)).setup();
        TextView title = screen.get().findViewById(R.id.label_date);
        waitFor(() -> title.getText().length() > 0);
        // The day title is captured before recreate(). It is compared with the title view looked
        // up from the new activity, because recreate() replaces the activity instance.
        String day = title.getText().toString();

        screen.recreate();
        TextView titleAgain = screen.get().findViewById(R.id.label_date);
        waitFor(() -> day.equals(titleAgain.getText().toString()));
    }

    @Test
    public void resourcesOfTheDay() throws Exception {
        signInAnn(server);
        EldDriverLogsActivity logs = driverLogs();
        // the header hides its content while it loads (the page beside it holds another such button)
        waitFor(() -> logs.findViewById(R.id.action_eld_resource) != null && logs.findViewById(R.id.action_eld_resource).isShown());
        text(logs, "Resources").performClick();
        EldResourceActivity resources = launch(nextActivity());
        text(resources, "Vehicles");
        text(resources, "Truck 101");
        // the filled list is not covered by the empty text
        assertFalse(resources.findViewById(R.id.recycler_error).isShown());
    }
}

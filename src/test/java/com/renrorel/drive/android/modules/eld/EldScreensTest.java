package com.renrorel.drive.android.modules.eld;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlebex.drive.dashboard.eld.android.ui.EldDashboardActivity;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.card.LabelEditView;
import com.renrorel.drive.android.modules.dvir.activities.InspectionActivity;
import com.renrorel.drive.android.modules.eld.activities.AlertDialogActivity;
import com.renrorel.drive.android.modules.eld.activities.EldDiagnosticActivity;
import com.renrorel.drive.android.modules.eld.activities.EldDriverLogsActivity;
import com.renrorel.drive.android.modules.eld.activities.EldRoadInspecActivity;
import com.renrorel.drive.android.modules.eld.activities.EldRulesAvailabilityActivity;
import com.renrorel.drive.android.modules.eld.activities.EldShipmentActivity;
import com.renrorel.drive.android.modules.eld.fragments.EldRemarksFragment;
import com.renrorel.drive.android.modules.report.EldReportActivity;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.mvp.presenters.PersonalConveyanceConfirmImpl;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.renrorel.drive.modules.dvir.DvirFixture;
import stubs.server.StandIn;

import static com.renrorel.drive.android.modules.eld.EldUiFixture.*;
import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The roadside inspection, the field report, the personal-conveyance question, diagnostics, adverse conditions, shipments. */
@RunWith(RobolectricTestRunner.class)
public class EldScreensTest {
    private StandIn server;
    /**
     * The user signed in for the test; events(ann, type) looks up her recorded events by type.
     */
    private Core360User ann;

    @Before
    public void up() throws Exception {
        // The server must be running before sign-in, which talks to it.
        server = startEld();
        ann = signInAnn(server);
    }

    @After
    public void down() {
        DvirFixture.end(server);
    }

    @Test
    public void roadsideInspectionWithADataTransfer() throws Exception {
        EldDriverLogsActivity logs = driverLogs();
        text(logs, "Not certified");
        menu(logs, R.id.action_road_inspection);
        // The road inspection menu item starts the inspection screen, and the test launches that
        // next started activity itself.
        EldRoadInspecActivity inspection = launch(nextActivity());
        text(inspection, "Truck 101");
        // Opening the inspection records an inspectionStart event for Ann, though not necessarily
        // before the screen shows its truck.
        waitFor(() -> !events(ann, "inspectionStart").isEmpty());

        menu(inspection, R.id.action_data_transfer);
        // The data transfer menu item's dialog is the most recently shown one, so ShadowDialog can
        // reach it.
        AlertDialog transfer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The email option is chosen and its address goes in the comment field; the positive
        // button then sends, which records a dataOutputEmail event.
        transfer.findViewById(R.id.radio_button_email).performClick();
        ((EditText) transfer.findViewById(R.id.edit_text_comment)).setText("officer@example.invalid");
        transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !events(ann, "dataOutputEmail").isEmpty());

        menu(inspection, R.id.action_end_inspection);
        waitFor(inspection::isFinishing);
        // Ending the inspection closes the screen and records exactly one inspectionEnd event.
        assertEquals(1, events(ann, "inspectionEnd").size());
    }

    @Test
    public void roadsideInspectionRestartedAfterProcessDeathKeepsTheDriversLocale() throws Exception {
        Intent intent = EldRoadInspecActivity.newInstance(RuntimeEnvironment.getApplication(), ann, Locale.CANADA_FRENCH);
        // a new process holds nothing of the last one: the system hands the activity only its intent
        Field latest = EldRoadInspecActivity.class.getDeclaredField("latestLocale");
        latest.setAccessible(true);
        latest.set(null, null);
        EldRoadInspecActivity inspection = launch(intent);
        text(inspection, "Truck 101");
        // The first locale of the screen's own resources must be the one from the intent.
        assertEquals(Locale.CANADA_FRENCH, inspection.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void fieldReportIsSavedAndSent() throws Exception {
        // from the ELD dashboard's menu, its panes following Ann's hours meanwhile; the dashboard has the inspection
        // part start the pre-trip inspection beside it
        EldDashboardActivity dashboard = launch(new Intent(RuntimeEnvironment.getApplication(), EldDashboardActivity.class));
        shadowOf(dashboard).clickMenuItem(com.norlebex.drive.dashboard.R.id.action_field_report);
        // A one-slot array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so polling discards the pre-trip
        // inspection the dashboard starts and stops at the report screen.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !InspectionActivity.class.getName().equals(next[0].getComponent().getClassName()));
        EldReportActivity report = launch(next[0]);
        text(report, "Ann Driver");
        ((LabelEditView) report.findViewById(R.id.edittext_description)).getEditText().setText("Screen froze at login");
        report.findViewById(R.id.btn_submit).performClick();
        // Submitting finishes the report screen at once, before anything is sent.
        assertTrue(report.isFinishing());

        // Saved first, then sent by the sync of reports the app requests.
        waitFor(() -> component().databaseFactory().usingAppDatabase(db -> db.findAll(EldDeviceReport.class)).count().blockingGet() == 1);
        // Only this sync, after the row is stored, sends the report to the diagnostics service.
        sync(Core360DataSource.DATA_NAME_CORE_360_DEVICE_ISSUE);
        waitFor(() -> !server.items("diagnostics/device-issue-reports").isEmpty());
        // The first item sent is taken, since only one report was made.
        JsonObject sent = server.items("diagnostics/device-issue-reports").values().iterator().next();
        assertTrue(sent.toString(), sent.toString().contains("Screen froze at login"));
        // The last day's logs go to the blob container the report names.
        String container = sent.get("azureLogContainerName").getAsString();
        // The container name comes from the sent report, so the admin page must list an upload
        // under that exact path.
        waitFor(() -> received().contains("azure/" + container + "/"));
    }

    @Test
    public void reportHistoryListsOnlyTheDriversOwnReports() throws Exception {
        // a report Bob left from his turn on this tablet, and one of Ann's
        for (String[] person : new String[][]{{"user-bob", "Printer jammed"}, {ann.getUserId(), "Screen froze at login"}}) {
            EldDeviceReport stored = new EldDeviceReport();
            stored.setId("report-" + person[0]);
            stored.setPersonId(person[0]);
            stored.setDescription(person[1]);
            stored.setWhenCreated(new Date());
            // Each save completes before the next so both rows exist before the screen opens.
            await(component().reportDataAccess().saveDeviceReport(stored));
        }
        EldReportActivity report = launch(EldReportActivity.newInstance(RuntimeEnvironment.getApplication()));
        sync(Core360DataSource.DATA_NAME_CORE_360_DEVICE_ISSUE);
        text(report, "Screen froze at login");
        // find gives null when no TextView on the screen shows the other driver's text.
        assertNull(find(report.getWindow().getDecorView(), v -> v instanceof TextView && "Printer jammed".equals(((TextView) v).getText().toString())));
    }

    @Test
    public void remarkTypedBeforeTheScreenTurnsOffAndOnIsSaved() throws Exception {
        // The controller is kept so the test can later drive the activity's lifecycle by hand.
        ActivityController<EldDashboardActivity> screen = Robolectric.buildActivity(EldDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EldDashboardActivity.class)).setup();
        // the driver's menu answers once the widget has loaded her
        waitFor(() -> screen.get().findViewById(R.id.layout_menu).performClick() && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_view_remarks).performClick();
        // Pending work runs so the remarks fragment and its dialog exist before they are looked
        // up.
        DvirFixture.idle();
        AlertDialog remarks = (AlertDialog) ((DialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(EldRemarksFragment.class.getName())).getDialog();
        ((EditText) remarks.findViewById(R.id.edittext_input)).setText("Scale house closed");

        // Pause, stop, start and resume stand for the screen turning off and on; the same dialog
        // must still hold the text with its save button enabled.
        screen.pause().stop().start().resume();
        assertTrue(remarks.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        remarks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !events(ann, "remark").isEmpty());
    }

    /** What the stand-ins have received so far, as their admin page lists it. */
    private String received() {
        // The stream is opened in a try-with-resources, so the Scanner and stream close even when
        // reading fails.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.baseUrl() + "/admin/received").openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return in.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            // IOException is checked, so it is rethrown unchecked for use inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void noToPersonalConveyanceGoesOffDuty() throws Exception {
        // Ann is put on duty first, so answering no has a status to change from.
        changeStatus(ann, "statusOnDutyNotDriving");
        // Showing the dialog through the screen model starts the question as its own activity,
        // picked up by nextActivity().
        component().screenModel().showAlertDialog(RuntimeEnvironment.getApplication().getString(R.string.confirm_personal_conveyance_label),
                new PersonalConveyanceConfirmImpl());
        AlertDialogActivity question = launch(nextActivity());
        text(question, "Are you still in personal conveyance?");
        // The negative button answers no to staying in personal conveyance.
        question.findViewById(R.id.button_negative).performClick();

        assertTrue(question.isFinishing());
        // Only a status change with origin auto counts, marking the change as the app's rather
        // than the driver's.
        waitFor(() -> events(ann, "statusChange").stream().anyMatch(e -> "auto".equals(e.getEventOrigin())));
        // The latest status change event must be the off-duty one.
        EldEvent offDuty = await(component().eldDataAccess().mayLatestStatusChangeEvent(ann));
        assertEquals("statusOffDuty", offDuty.getStatusId());
    }

    @Test
    public void diagnosticsShowTheDriversEvents() throws Exception {
        EldDiagnosticActivity diagnostics = launch(new Intent(RuntimeEnvironment.getApplication(), EldDiagnosticActivity.class));
        text(diagnostics, "Diagnostic history");
        text(diagnostics, "All events");
    }

    @Test
    public void adverseConditionsFromTheRulesScreen() throws Exception {
        changeStatus(ann, "statusOffDuty");
        EldRulesAvailabilityActivity rules = launch(EldRulesAvailabilityActivity.newInstance(RuntimeEnvironment.getApplication(), ann, false));
        // The rule set's name shows once the screen has loaded it.
        text(rules, "USA 70 hour / 8 day");
        menu(rules, R.id.action_adverse);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.edittext_input)).setText("Snow storm on I-80");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !events(ann, "adverseConditions").isEmpty());
        // The typed note becomes the comment of the first annotation on the first
        // adverseConditions event.
        assertEquals("Snow storm on I-80", events(ann, "adverseConditions").get(0).getAnnotations().get(0).getComment());
    }

    @Test
    public void rulesScreenListsTheRuleSetsBeforeAnyStatus() throws Exception {
        // This guards the precondition that no status has been set yet.
        assertTrue(events(ann, "statusChange").isEmpty());
        EldRulesAvailabilityActivity rules = launch(EldRulesAvailabilityActivity.newInstance(RuntimeEnvironment.getApplication(), ann, false));
        text(rules, "USA 70 hour / 8 day");
    }

    @Test
    public void shipmentsEditedAndSaved() throws Exception {
        EldShipmentActivity shipments = launch(EldShipmentActivity.newInstance(RuntimeEnvironment.getApplication()));
        // The list must be shown before editing, or the typed shipment may be entered before the
        // screen is ready.
        waitFor(() -> shipments.findViewById(R.id.recycler_view).isShown());
        ((EditText) shipments.findViewById(R.id.edit_text_shipment)).setText("BOL-42");
        shipments.findViewById(R.id.button_create).performClick();
        text(shipments, "BOL-42");
        menu(shipments, R.id.action_save);

        // Saving both stores the shipment locally and records a shipmentChange event.
        waitFor(() -> await(component().eldContextDataAccess().getEldShipments()).contains("BOL-42"));
        waitFor(() -> !events(ann, "shipmentChange").isEmpty());
    }
}

/*
 * Walks the inspection screens end to end against the seeded server. Every test starts the server
 * and signs the driver in on the truck, and ends with DvirFixture.end so nothing left running
 * reaches the next test. inspect() is the common start: it posts the dashboard event that opens a
 * pre-trip inspection, certifies it with a tire cut and syncs until the server holds it. From
 * there the tests go on to a post-trip at sign-out, a second ad-hoc pre-trip, a repair, or the
 * history screens. Each screen change is followed by reading the intent Robolectric recorded and
 * launching it by hand.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norlebex.drive.account.security.SecurityService;
import com.norlebex.drive.dashboard.DashboardActivity;
import com.norlebex.drive.account.security.workflow.WorkflowHelper;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.telematicservice.TelematicService;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.renrorel.drive.R;
import com.renrorel.drive.android.MainService;
import com.renrorel.drive.android.framework.ui.widget.CheckedBackgroundCheckbox;
import com.renrorel.drive.android.modules.dvir.activities.InspectionActivity;
import com.renrorel.drive.android.modules.dvir.activities.InspectionConfirmActivity;
import com.renrorel.drive.android.modules.dvir.activities.InspectionDetailActivity;
import com.renrorel.drive.android.modules.dvir.activities.InspectionHistoryActivity;
import com.renrorel.drive.android.modules.dvir.activities.InspectionHistoryDetailActivity;
import com.renrorel.drive.android.modules.dvir.activities.InspectionRepairActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Date;

import stubs.server.StandIn;

import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Vehicle inspections against the stand-in's dvir service, from the dashboard event that starts
 * the pre-trip inspection of Truck 101 (template "Front": Tires, Lights) to the history screens.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {
    private StandIn server;

    @Before
    public void signInOnTruck() throws Exception {
        server = start();
        signIn(server);
    }

    @After
    public void stop() {
        DvirFixture.end(server);
    }

    /** Runs the pre-trip inspection the dashboard starts: Tires has a cut, Lights are OK; certified and synced. */
    private JsonObject inspect() throws Exception {
        // MainService exists before the event is posted. nextActivity then waits for whichever
        // activity follows the event.
        Robolectric.buildService(MainService.class).create();
        component().eventBroadcast().postEvent(WorkflowHelper.buildEventKey("event_dashboard", 0));
        certify(nextActivity(), true);
        // Syncs repeat until exactly one inspection is stored, because the certified inspection is
        // saved in the background and one sync may run before it is ready.
        syncUntil(Core360DataSource.DATA_NAME_CORE_360_INSPECTION, () -> server.items("dvir/inspections").size() == 1);
        // With one stored item, the map's first value is the inspection just sent.
        return server.items("dvir/inspections").values().iterator().next();
    }

    /** Goes through the inspection screens the app started; with a defect, Tires has a cut. */
    private static void certify(Intent started, boolean cut) throws Exception {
        assertEquals(InspectionActivity.class.getName(), started.getComponent().getClassName());
        // The location row is the parent of the "Front" label, and clicking it starts the detail
        // screen for a result.
        InspectionActivity locations = launch(started);
        ((View) text(locations, "Front").getParent()).performClick();

        ShadowActivity.IntentForResult forDetail = shadowOf(locations).getNextStartedActivityForResult();
        InspectionDetailActivity detail = launch(forDetail.intent);
        if (cut) {
            // A cut marks Tires defective and picks Cut. Lights is always ticked OK, so a run with
            // a cut sends exactly one defect.
            check((View) text(detail, "Tires").getParent(), R.id.checkbox_has_defect);
            text(detail, "Cut").performClick();
        } else {
            check((View) text(detail, "Tires").getParent(), R.id.checkbox_ok);
        }
        check((View) text(detail, "Lights").getParent(), R.id.checkbox_ok);
        // Complete must be enabled once every item has a state. The assert catches a disabled item
        // that the menu click would otherwise silently ignore.
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.action_complete).isEnabled());
        shadowOf(detail).clickMenuItem(R.id.action_complete);

        InspectionConfirmActivity confirm = launch(shadowOf(detail).getNextStartedActivityForResult().intent);
        EditText odometer = confirm.findViewById(R.id.edittext_odometer);
        // Only an enabled odometer field is typed into. A disabled one keeps whatever the screen
        // shows.
        if (odometer.isEnabled()) odometer.setText("1000");
        // Certification is ticked only when a defect was reported.
        if (cut) confirm.findViewById(R.id.checkbox_certification).performClick();
        confirm.findViewById(R.id.button_satisfactory).performClick();
        assertTrue(confirm.isFinishing());
        // The confirm screen's result is not delivered by itself, so RESULT_OK is handed to the
        // detail screen by hand, after which that screen must be finishing.
        shadowOf(detail).receiveResult(new Intent(detail, InspectionConfirmActivity.class), android.app.Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    private static void check(View row, int box) {
        ((CheckedBackgroundCheckbox) row.findViewById(box)).getCheckbox().performClick();
        idle();
    }

    @Test
    public void pretripInspectionWithOneDefectReachesTheServer() throws Exception {
        JsonObject sent = inspect();
        assertEquals(VEHICLE, sent.get("vehicleId").getAsString());
        assertEquals("pretrip", sent.get("inspectionType").getAsString());
        assertTrue(sent.get("satisfactory").getAsBoolean());
        assertEquals(1, sent.getAsJsonArray("defects").size());
        JsonObject defect = sent.getAsJsonArray("defects").get(0).getAsJsonObject();
        // Item and defect name are joined, so one assert checks both parts of "Tires/Cut".
        assertEquals("Tires/Cut", defect.get("item").getAsString() + "/" + defect.get("name").getAsString());
        assertEquals(DRIVER, sent.getAsJsonArray("reporters").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void itemWithoutDefectsTickedOkLetsTheInspectionComplete() throws Exception {
        // A copy of the lights item type gets an empty defects list and is put back. Only item
        // types are then synced, so the app sees an item with no defects to pick. Ticking it OK
        // must still complete the inspection with the single Tires defect.
        JsonObject lights = server.items("dvir/item-types").get("it-lights").deepCopy();
        lights.add("defects", new JsonArray());
        server.put("dvir/item-types", lights);
        sync(Core360DataSource.DATA_NAME_CORE_360_DVIR_ITEMTYPE);
        assertEquals(1, inspect().getAsJsonArray("defects").size());
    }

    @Test
    public void posttripInspectionOfTheLastSignOutIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Core360Account account = component().accountModel().getCurrentAccountLegacy();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TelematicService unit = Robolectric.buildService(TelematicService.class).create().get();
        // Readings go straight into the service's callback with the signed-in account and VEHICLE,
        // without any unit involved.
        unit.onTelematicDataReceived(new TelematicData(account, VEHICLE, "Odometer", 1000.0, new Date()));
        inspect();
        // the truck was driven before the driver signs out
        unit.onTelematicDataReceived(new TelematicData(account, VEHICLE, "Odometer", 1012.0, new Date()));
        // The security service is built before the sign-out starts, so continueWorkflow can hand
        // it each step. Clearing the earlier starts makes the next activity seen one that the
        // sign-out caused.
        SecurityService security = Robolectric.buildService(SecurityService.class).create().get();
        shadowOf(app).clearNextStartedActivities();
        SecurityHelper.startSignOut(app, null, account, DRIVER, null, null);

        Intent[] started = new Intent[1];
        waitFor(() -> {
            continueWorkflow(security);
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        // The default of true makes a missing extra fail as well, so the extra must be present and
        // false.
        assertFalse(started[0].getBooleanExtra(InspectionActivity.ARG_IS_PRE_TRIP, true));
        certify(started[0], false);
        // the confirmed inspection returns to the workflow: commit, status change, save, finish
        waitFor(() -> {
            continueWorkflow(security);
            // The sign-out is complete once the account has no driver ids left.
            return component().driverModel().getDriverIds(account).isEmpty();
        });
        // "posttrip" is matched anywhere in the serialized items, because the earlier pre-trip is
        // stored alongside it.
        syncUntil(Core360DataSource.DATA_NAME_CORE_360_INSPECTION, () -> server.items("dvir/inspections").toString().contains("posttrip"));
    }

    @Test
    public void secondPretripOfTheTruckFromTheInspectionsTileReachesTheServer() throws Exception {
        inspect();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewGroup tiles = dashboard.findViewById(R.id.instrumentsGridLayout);
        pick(dashboard, 0, "Inspections");
        // Earlier starts are cleared so the tile click's start is the next one nextActivity
        // returns.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tiles.getChildAt(0).performClick();

        InspectionHistoryActivity history = launch(nextActivity());
        history.findViewById(R.id.layout_adhoc_dvir).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_pre_trip).performClick();
        Intent adhoc = nextActivity();
        // The default of false makes a missing extra fail, so the dialog's pre-trip button must
        // set it to true.
        assertTrue(adhoc.getBooleanExtra(InspectionActivity.ARG_IS_PRE_TRIP, false));
        certify(adhoc, false);
        // Two stored inspections: the one from the dashboard event and this ad-hoc one.
        syncUntil(Core360DataSource.DATA_NAME_CORE_360_INSPECTION, () -> server.items("dvir/inspections").size() == 2);
    }

    @Test
    public void repairOfTheDefectIsCertifiedAndSynced() throws Exception {
        inspect();
        InspectionRepairActivity repair = launch(InspectionRepairActivity.makeIntent(RuntimeEnvironment.getApplication(), VEHICLE, true));
        // The card's label joins the location and item of the defect that inspect() reported.
        View card = (View) text(repair, "Front: Tires").getParent();
        check(card, R.id.radio_fixed);
        shadowOf(repair).clickMenuItem(R.id.action_submit);
        assertTrue(repair.isFinishing());

        // Only one inspection exists, so the first stored item is the one that must show
        // "completed" after the repair is synced.
        syncUntil(Core360DataSource.DATA_NAME_CORE_360_INSPECTION,
                () -> server.items("dvir/inspections").values().iterator().next().toString().contains("completed"));
    }

    @Test
    public void historyShowsTheInspectionAndStartsAnAdhocOne() throws Exception {
        inspect();
        InspectionHistoryActivity history = launch(InspectionHistoryActivity.makeIntent(RuntimeEnvironment.getApplication(), VEHICLE, true, false));
        ((View) text(history, "Pre-trip").getParent().getParent()).performClick();

        Intent detailIntent = nextActivity();
        assertEquals(InspectionHistoryDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        InspectionHistoryDetailActivity detail = launch(detailIntent);
        text(detail, "Truck 101");
        text(detail, "Cut");

        history.findViewById(R.id.layout_adhoc_dvir).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_post_trip).performClick();
        Intent adhoc = nextActivity();
        assertEquals(InspectionActivity.class.getName(), adhoc.getComponent().getClassName());
        // The default of true makes a missing extra fail, so the post-trip button must set the
        // extra to false.
        assertFalse(adhoc.getBooleanExtra(InspectionActivity.ARG_IS_PRE_TRIP, true));
    }
}

/*
 * Tests for unidentified driving records and back-office edit proposals. Events are built locally
 * by serve(), placed on the StandIn server, and brought into the app by syncing. Results are then
 * checked through the app's data access, its list and chart screens, and the
 * malfunction/diagnostic card model. Before each test, up() starts the server, signs in the driver
 * and loads that driver's ELD time zone. Every day id in these tests is derived from that time
 * zone so it matches the day ids the app computes.
 */
package com.renrorel.drive.android.modules.eld;

import android.support.v7.widget.RecyclerView;

import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldDriverLogsActivity;
import com.renrorel.drive.android.modules.eld.activities.EldProposalsActivity;
import com.renrorel.drive.android.modules.eld.activities.EldRoadInspecActivity;
import com.renrorel.drive.android.modules.eld.activities.EldRoadsideUnidentifiedActivity;
import com.renrorel.drive.android.modules.eld.activities.EldUnidentifiedRecordsActivity;
import com.renrorel.drive.android.modules.eld.charting.EldDriverStatusGridChart;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.models.EldModelImpl;
import com.renrorel.drive.modules.eld.models.UnidentifiedType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

import com.renrorel.drive.modules.dvir.DvirFixture;
import stubs.server.StandIn;

import static com.renrorel.drive.android.modules.eld.EldUiFixture.*;
import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Driving nobody signed for (accepted by Ann, shown at the roadside, its data diagnostic) and the back office's edit proposals. */
@RunWith(RobolectricTestRunner.class)
public class EldRecordsTest {
    /**
     * One hour in milliseconds (60 × 60 × 1000). All event times here are built as offsets from
     * the current time.
     */
    private static final long HOUR = 3600000L;
    private StandIn server;
    private Core360User ann;
    /**
     * Fetched once in up(), after sign-in, because it is read through the signed-in driver.
     */
    private TimeZone tz;

    @Before
    public void up() throws Exception {
        server = startEld();
        ann = signInAnn(server);
        tz = await(component().eldDataAccess().getEldTimezone(ann));
    }

    @After
    public void down() {
        DvirFixture.end(server);
    }

    /** An event the server holds, as the back office or another device left it; then the app syncs the events. */
    private EldEvent serve(String type, String personId, String recordStatus, long at) throws Exception {
        // The day id is taken from the same instant as the occurrence time, in the driver's time
        // zone. The record status is assigned directly on the builder field before build().
        EldEventBuilder b = new EldEventBuilder().setEventType(type).setWhenOccurred(new Date(at)).setPrimaryVehicleId(VEHICLE)
                .setPersonId(personId).setDayId(new Date(at), tz);
        b.recordStatus = recordStatus;
        b.setEventOrigin("auto");
        EldEvent event = b.build();
        // The event is serialized with the app's own Gson, so the server holds it in the form the
        // sync reads back. It is returned so tests can look the event up by id afterwards.
        server.put("driver-logs/eld-events", GsonHelper.getCore360Gson().toJsonTree(event).getAsJsonObject());
        return event;
    }

    private void unidentifiedDriving(long from) throws Exception {
        // A null person id leaves the one-hour begin/end pair without a driver, which is what
        // makes it unidentified.
        serve("recordBegin", null, "active", from);
        serve("recordEnd", null, "active", from + HOUR);
        pullEvents();
        // Returns only once data access lists at least one unidentified record for the vehicle, so
        // callers can rely on the record being stored locally.
        waitFor(() -> !await(component().eldDataAccess().getUnidentifiedRecords(UnidentifiedType.ALL, VEHICLE, 0, 8, tz)).isEmpty());
    }

    /** The events sync; it pulls on the run after one that pushed Ann's own events. */
    private static void pullEvents() throws Exception {
        // Two runs are made because, as noted above, the first run may only push the driver's own
        // events.
        sync(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT);
        sync(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT);
    }

    private static int rows(android.app.Activity screen) {
        // Reads the count from the adapter, so it reflects the loaded data rather than the rows
        // laid out on screen.
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void acceptUnidentifiedDriving() throws Exception {
        // Starting three hours back means the one-hour record ends two hours before now.
        unidentifiedDriving(System.currentTimeMillis() - 3 * HOUR);
        EldUnidentifiedRecordsActivity records = launch(EldUnidentifiedRecordsActivity.newInstance(RuntimeEnvironment.getApplication(), null, null, null, false));
        waitFor(() -> rows(records) == 1);
        // The single row is selected and assigned. The record must then leave both the on-screen
        // list and data access.
        records.findViewById(R.id.check_box_select).performClick();
        records.findViewById(R.id.button_assign).performClick();

        waitFor(() -> rows(records) == 0);
        assertTrue(await(component().eldDataAccess().getUnidentifiedRecords(UnidentifiedType.ALL, VEHICLE, 0, 8, tz)).isEmpty());
    }

    @Test
    public void recordsOfTheRequestedDayOnly() throws Exception {
        long start = System.currentTimeMillis() - 3 * HOUR;
        unidentifiedDriving(start);
        String day = EldDateHelper.convertDateToDayId(new Date(start), tz);
        // Exactly 24 hours earlier normally falls on the previous day id. That screen is expected
        // to list nothing.
        String dayBefore = EldDateHelper.convertDateToDayId(new Date(start - 24 * HOUR), tz);

        EldUnidentifiedRecordsActivity thatDay = launch(EldUnidentifiedRecordsActivity.newInstance(RuntimeEnvironment.getApplication(), VEHICLE, day, ann, false));
        waitFor(() -> rows(thatDay) == 1);
        EldUnidentifiedRecordsActivity otherDay = launch(EldUnidentifiedRecordsActivity.newInstance(RuntimeEnvironment.getApplication(), VEHICLE, dayBefore, ann, false));
        // Waiting for zero rows would succeed before the list had loaded, so a fixed pause is used
        // before reading the count.
        pause();
        assertEquals(0, rows(otherDay));
    }

    @Test
    public void unidentifiedDrivingAtTheRoadside() throws Exception {
        long start = System.currentTimeMillis() - 3 * HOUR;
        // The record stays on one day: an hour earlier where it would run past midnight.
        if (!EldDateHelper.convertDateToDayId(new Date(start), tz).equals(EldDateHelper.convertDateToDayId(new Date(start + HOUR), tz))) {
            start -= HOUR;
        }
        unidentifiedDriving(start);
        EldDriverLogsActivity logs = driverLogs();
        text(logs, "Not certified");
        menu(logs, R.id.action_road_inspection);
        EldRoadInspecActivity inspection = launch(nextActivity());
        text(inspection, "Truck 101");
        menu(inspection, R.id.action_unidentified);
        EldRoadsideUnidentifiedActivity unidentified = launch(nextActivity());
        // The subtitle names the inspected vehicle, so the roadside screen has loaded that
        // vehicle's data.
        waitFor(() -> "Truck 101".equals(unidentified.getSupportActionBar().getSubtitle()));
        // The record's page, as a user pages back to it when the day began less than four hours ago.
        String day = EldDateHelper.convertDateToDayId(new Date(start), tz);
        waitFor(() -> unidentified.getData() != null && unidentified.getData().contains(day));
        // The record's day id must be among the paged days before its index can be selected.
        unidentified.setCurrentItem(unidentified.getData().indexOf(day));
        // The record's line on the day's chart.
        waitFor(() -> {
            EldDriverStatusGridChart chart = unidentified.getCurrentFragment().getView().findViewById(R.id.chart_driver_status);
            // Two line entries are expected on the chart for the record's stretch of driving.
            return chart.getLineData() != null && chart.getLineData().getEntryCount() == 2;
        });
    }

    /** Over half an hour of it on the truck, which never had the diagnostic, sets the diagnostic once a co-driver has come and gone. */
    @Test
    public void unidentifiedDrivingDiagnosticAfterACoDriverLeft() throws Exception {
        // The co-driver's sign-out leaves the ELD context with no active driver.
        component().driverModel().loginToDrivers(component().accountModel().getCurrentAccountLegacy(), "user-bob", false);
        // Waiting until two drivers are listed ensures that the sign-out acts on a co-driver who
        // is actually logged in.
        waitFor(() -> component().driverModel().getDriversData().count().blockingGet() == 2);
        component().driverModel().signOutDriver(component().accountModel().getCurrentAccountLegacy(), "user-bob");
        long start = System.currentTimeMillis() - 3 * HOUR;
        serve("recordBegin", null, "active", start);
        EldEvent end = serve("recordEnd", null, "active", start + HOUR);
        // The events sync; it pulls on a run that has none of the app's own events left to push.
        for (int i = 0; i < 5 && component().eldDataAccess().getEldEventById(end.getId()).blockingGet() == null; i++) {
            sync(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT);
        }

        // The card is identified by the malfunction package name and the hash code of
        // "diagnosticUnidentifiedDriving".
        waitFor(() -> component().cardModel().isInDisplay(EldModelImpl.PACKAGE_MALFUNC_NAME, "diagnosticUnidentifiedDriving".hashCode()));
    }

    /** Twenty minutes of it, in two drives, stays under the half hour that sets the diagnostic. */
    @Test
    public void twoShortUnidentifiedDrivesSetNoDiagnostic() throws Exception {
        long start = System.currentTimeMillis() - 3 * HOUR;
        // HOUR / 6 is 10 minutes, so the two drives cover start to start + 10 minutes and start +
        // 60 to start + 70 minutes. That is 20 minutes in total.
        for (long at : new long[]{start, start + HOUR}) {
            serve("recordBegin", null, "active", at);
            serve("recordEnd", null, "active", at + HOUR / 6);
        }
        pullEvents();
        // The size must be at least two, so both drives are stored before the diagnostic is
        // evaluated on the list.
        waitFor(() -> await(component().eldDataAccess().getUnidentifiedRecords(UnidentifiedType.ALL, VEHICLE, 0, 8, tz)).size() >= 2);

        // The model is called directly on the record list, so the result does not depend on
        // whether or when a card is displayed.
        assertFalse(component().eldUnidentifiedDataDiagModel().evaluateIsDataDiagnostic(
                await(component().eldDataAccess().getUnidentifiedRecords(UnidentifiedType.ALL, VEHICLE, 0, 8, tz))));
    }

    @Test
    public void acceptAnEditProposal() throws Exception {
        long at = System.currentTimeMillis() - 2 * HOUR;
        // A proposed status change needs a matching event day on the server, so both are served
        // and both data sets are synced twice.
        EldEvent proposal = serve("statusChange", ANN, "proposed", at);
        server.put("driver-logs/eld-event-days", GsonHelper.getCore360Gson().toJsonTree(
                new EldEventDay(EldDateHelper.convertDateToDayId(new Date(at), tz), ann, new Date(at))).getAsJsonObject());
        pullEvents();
        sync(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT_DAY);
        sync(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT_DAY);
        String day = EldDateHelper.convertDateToDayId(new Date(at), tz);
        // The proposals screen is launched only once data access returns a proposal for that day.
        waitFor(() -> !await(component().eldDataAccess().getEldEventProposal(ann, day).toList()).isEmpty());

        EldProposalsActivity proposals = launch(EldProposalsActivity.newInstance(RuntimeEnvironment.getApplication(), ANN, day, false));
        waitFor(() -> proposals.getData() != null && !proposals.getData().isEmpty());
        menu(proposals, R.id.action_accept);

        // Accepting the proposal turns the stored event's record status from "proposed" to
        // "active", and then closes the screen.
        waitFor(() -> "active".equals(await(component().eldDataAccess().getEldEventById(proposal.getId())).getRecordStatus()));
        waitFor(proposals::isFinishing);
    }

    @Test
    public void pagesAfterAnAcceptedDayShowTheirOwnDays() throws Exception {
        long now = System.currentTimeMillis();
        // The three times are 24 hours apart (50, 26 and 2 hours ago), so normally each proposal
        // falls on its own day id.
        for (long at : new long[]{now - 50 * HOUR, now - 26 * HOUR, now - 2 * HOUR}) {
            serve("statusChange", ANN, "proposed", at);
            server.put("driver-logs/eld-event-days", GsonHelper.getCore360Gson().toJsonTree(
                    new EldEventDay(EldDateHelper.convertDateToDayId(new Date(at), tz), ann, new Date(at))).getAsJsonObject());
        }
        pullEvents();
        sync(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT_DAY);
        sync(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT_DAY);
        String first = EldDateHelper.convertDateToDayId(new Date(now - 50 * HOUR), tz);
        waitFor(() -> !await(component().eldDataAccess().getEldEventProposal(ann, first).toList()).isEmpty());

        EldProposalsActivity proposals = launch(EldProposalsActivity.newInstance(RuntimeEnvironment.getApplication(), ANN, first, false));
        // Three days of proposals should page. Accepting the current day should drop it, leaving
        // two.
        waitFor(() -> proposals.getData() != null && proposals.getData().size() == 3);
        menu(proposals, R.id.action_accept);
        waitFor(() -> proposals.getData().size() == 2);
        // The next page shows the day its title names.
        proposals.findViewById(R.id.button_right).performClick();
        pause();
        assertEquals(proposals.getData().get(1), proposals.getCurrentFragment().getDayId());
    }

    private static void pause() throws InterruptedException {
        // Forty rounds of idle() with a 50 ms sleep give roughly two seconds for background work
        // and the main looper to settle.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(50);
        }
    }
}

package com.norlebex.drive.account;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norlebex.drive.R;
import com.norlebex.drive.account.security.SecurityService;
import com.norlebex.drive.dashboard.ChangeVehicleActivity;
import com.norlebex.drive.dashboard.SearchVehicleActivity;
import com.norlebex.drive.dashboard.SignInUserActivity;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.account.Core360Account;
import com.renrorel.drive.android.modules.system.SignOutUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

import com.renrorel.drive.modules.dvir.DvirFixture;
import stubs.server.StandIn;

import static com.norlebex.drive.account.AccountFixture.*;
import static com.renrorel.drive.modules.dvir.DvirFixture.continueWorkflow;
import static com.renrorel.drive.modules.dvir.DvirFixture.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign out and change vehicle, run by SecurityService through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private StandIn server;
    private SecurityService service;
    private Core360Account account;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        register(server);
        syncMasterData();
        // The account is read once after registration; every model query in the tests is keyed by
        // it.
        account = component().accountModel().getCurrentAccountLegacy();
        // The service is created but neither started nor bound, so the tests pass it workflow
        // continuations themselves; the two loops after this line empty the started activity and
        // service queues left by registration and sync.
        service = Robolectric.buildService(SecurityService.class).create().get();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        while (shadowOf(app()).getNextStartedService() != null) ;
    }

    @After
    public void tearDown() {
        DvirFixture.end(server);
    }

    @Test
    public void signsInFirstDriverWithPinAndVehicle() {
        SecurityHelper.startSignIn(app(), true, null, null, null, null);
        // The PIN screen is the first activity the sign-in flow starts.
        SignInUserActivity pin = screen(SignInUserActivity.class);
        // Each digit is pressed on the screen's keypad; "1234" is the PIN that matches a seeded
        // user.
        enterPin(pin, "1234");

        ChangeVehicleActivity vehicles = screen(ChangeVehicleActivity.class);
        // The vehicle list holds one row, the device's own vehicle, which save accepts as it is.
        assertEquals(1, ((ViewGroup) vehicles.findViewById(R.id.list)).getChildCount());
        vehicles.findViewById(R.id.save).performClick();

        assertEquals("com.norlebex.drive.dashboard.DashboardActivity", next().getComponent().getClassName());
        // One driver id is signed in and the primary vehicle is the device's truck.
        assertEquals(Arrays.asList("user-ann"), component().driverModel().getDriverIds(account));
        assertEquals("veh-101", component().assignmentModel().getAssignment(account).primaryVehicleId);
        waitFor(() -> !server.received("linking").isEmpty());
    }

    @Test
    public void wrongPinIsRefused() {
        SecurityHelper.startSignIn(app(), true, null, null, null, null);
        SignInUserActivity pin = screen(SignInUserActivity.class);
        // "9999" matches no user, so the sign-in is refused.
        enterPin(pin, "9999");

        assertEquals("No user with this PIN", ShadowToast.getTextOfLatestToast());
        // The PIN screen stays open for another attempt.
        assertFalse(pin.isFinishing());
        // Every queued started service is taken off; none may be SecurityService, so a refused PIN
        // never advances the workflow.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            assertFalse(SecurityService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertTrue(component().driverModel().getDriverIds(account).isEmpty());
    }

    @Test
    public void signsOutTheLastDriver() {
        signIn();
        SecurityHelper.startSignOut(app());
        SignOutUserActivity list = screen(SignOutUserActivity.class);
        // The list fills asynchronously; one row means the one signed-in driver.
        waitFor(() -> ((ListView) list.findViewById(R.id.users)).getCount() == 1);
        // The count before sign-out is kept so the wait below detects a new linking request rather
        // than the one sent at sign-in.
        int linked = server.received("linking").size();
        ListView users = list.findViewById(R.id.users);
        // The row is built from the adapter so its sign out button exists and can be clicked.
        View row = users.getAdapter().getView(0, null, users);
        row.findViewById(R.id.sign_out_button).performClick();

        waitFor(() -> {
            // Pending continuations are handed to the service on every poll, since the service
            // moves the workflow on only when it receives them.
            continueWorkflow(service);
            return component().driverModel().getDriverIds(account).isEmpty();
        });
        waitFor(() -> server.received("linking").size() > linked);
    }

    @Test
    public void changesVehicleAddsTrailerAndRefusesAnotherTrucksTag() {
        signIn();
        SecurityHelper.startChangeVehicle(app());
        ChangeVehicleActivity vehicles = screen(ChangeVehicleActivity.class);
        // pickVehicle adds the trailer through the search screen and returns its result to this
        // screen.
        pickVehicle(vehicles, "Trailer 201");
        vehicles.findViewById(R.id.save).performClick();

        waitFor(() -> {
            continueWorkflow(service);
            // Waiting for exactly one trailer lets the service finish the change before the
            // assignment is read.
            return component().assignmentModel().getAssignment(account).trailerIds.length == 1;
        });
        Assignment assignment = component().assignmentModel().getAssignment(account);
        assertEquals("veh-101", assignment.primaryVehicleId);
        assertEquals(Arrays.asList("veh-201"), Arrays.asList(assignment.trailerIds));
        // the change is broadcast to the app's own receivers alone
        int sent = 0;
        // Every broadcast the app has sent is scanned; each assignment-changed one must carry the
        // app's package name, and at least one must exist.
        for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
            if (!SecurityHelper.ACTION_ASSIGNMENT_CHANGED.equals(broadcast.getAction())) continue;
            assertEquals(app().getPackageName(), broadcast.getPackage());
            sent++;
        }
        assertTrue(sent > 0);

        // On the next change, Truck 102's tag is scanned in the search: the tablet's truck stays, and so does the trailer.
        SecurityHelper.startChangeVehicle(app());
        ChangeVehicleActivity again = screen(ChangeVehicleActivity.class);
        again.findViewById(R.id.add).performClick();
        // Add starts the search for a result; the shadow returns that request so the search can be
        // built from its intent.
        ShadowActivity.IntentForResult search = shadowOf(again).getNextStartedActivityForResult();
        ActivityController<SearchVehicleActivity> controller = Robolectric.buildActivity(SearchVehicleActivity.class, search.intent).setup();
        // An NDEF URI record naming vehicle veh-102 through the master provider's content URI.
        NdefMessage tag = new NdefMessage(NdefRecord.createUri("content://com.norlebex.drive.master.provider/vehicle/veh-102"));
        // newIntent delivers the tag as if it were discovered while the search screen was in
        // front.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        waitFor(controller.get()::isFinishing);
        // The search's result is fed back to the change screen, which refuses it with a toast
        // because a truck is already provisioned.
        shadowOf(again).receiveResult(search.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        assertEquals("A provisioned vehicle cannot be replaced", ShadowToast.getTextOfLatestToast());
        // The linking count is taken before save so the wait can tell when the save's request has
        // arrived.
        int linked = server.received("linking").size();
        again.findViewById(R.id.save).performClick();

        waitFor(() -> {
            continueWorkflow(service);
            return server.received("linking").size() > linked;
        });
        // The trailer added earlier is still the only trailer after the refused change.
        assertEquals(Arrays.asList("veh-201"), Arrays.asList(component().assignmentModel().getAssignment(account).trailerIds));
    }

    @Test
    public void changeVehicleScreenFollowsAssignmentChangesAfterTheSearchScreen() {
        signIn();
        SecurityHelper.startChangeVehicle(app());
        // The started intent is built into a controller so the screen can be paused and resumed
        // like a real activity.
        ActivityController<ChangeVehicleActivity> controller = Robolectric.buildActivity(ChangeVehicleActivity.class, next()).setup();
        controller.get().findViewById(R.id.add).performClick();
        // Pause then resume models leaving for the search screen and coming back; the assignment
        // is then changed from outside the screen.
        controller.pause().resume();

        component().assignmentModel().setAssignment(account, "veh-101", new String[]{"veh-201"});

        // Two rows, truck and trailer, appear without the screen being rebuilt.
        waitFor(() -> ((ViewGroup) controller.get().findViewById(R.id.list)).getChildCount() == 2);
    }

    @Test
    public void changeVehicleHandsTheCallersAssignmentToTheScreen() {
        // The caller's assignment names truck veh-101 with trailer veh-201.
        SecurityHelper.startChangeVehicle(app(), null, account, new Assignment("veh-101", new String[]{"veh-201"}, new Date()), null);
        Intent screen = next();

        assertEquals(ChangeVehicleActivity.class.getName(), screen.getComponent().getClassName());
        // The assignment travels as the "targetAssignment" bundle extra and is read back through
        // the assignment model.
        Assignment target = component().assignmentModel().getAssignmentFromBundle(account, screen.getBundleExtra("targetAssignment"));
        assertEquals(Arrays.asList("veh-201"), Arrays.asList(target.trailerIds));
    }

    @Test
    public void vehicleTagScannedWhileSearchIsOpenIsPicked() {
        // The search screen is opened on its own with no starting intent.
        ActivityController<SearchVehicleActivity> controller = Robolectric.buildActivity(SearchVehicleActivity.class).setup();
        SearchVehicleActivity search = controller.get();
        NdefMessage tag = new NdefMessage(NdefRecord.createUri("content://com.norlebex.drive.master.provider/vehicle/veh-201"));
        Intent scanned = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag});

        controller.newIntent(scanned);

        waitFor(search::isFinishing);
        // The picked vehicle comes back as the "vehicleId" extra of the result.
        assertEquals("veh-201", shadowOf(search).getResultIntent().getStringExtra("vehicleId"));
    }

    /** Signs Ann in with the device's vehicle, Truck 101, as the first test does. */
    private void signIn() {
        SecurityHelper.startSignIn(app(), true, null, null, null, null);
        enterPin(screen(SignInUserActivity.class), "1234");
        screen(ChangeVehicleActivity.class).findViewById(R.id.save).performClick();
        // next() waits for the dashboard, so the sign-in flow is done before the caller continues.
        next();
    }

    private static void enterPin(Activity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            // key finds the keypad button labelled with the digit anywhere under the decor view.
            key(screen.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /** Add opens the vehicle search; the vehicle is picked from its list and handed back. */
    private static void pickVehicle(ChangeVehicleActivity screen, String name) {
        screen.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        SearchVehicleActivity list = Robolectric.buildActivity(SearchVehicleActivity.class, search.intent).setup().get();
        ListView vehicles = list.findViewById(R.id.list_view);
        // The list loads asynchronously; position returns -1 until the named vehicle appears.
        waitFor(() -> position(vehicles, name) >= 0);
        int at = position(vehicles, name);
        // performItemClick is given a row view built for that position, and the position doubles
        // as the row id.
        vehicles.performItemClick(vehicles.getAdapter().getView(at, null, vehicles), at, at);
        // Picking a row finishes the search at once, before its result is handed back.
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(search.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by toString, which gives the name shown in the list; the first
            // match wins.
            if (name.equals(list.getItemAtPosition(i).toString())) return i;
        }
        return -1;
    }

    private <T extends Activity> T screen(Class<T> type) {
        // Each call takes one started activity from next(), so screens must be asked for in the
        // order the flow starts them.
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands every workflow continuation to the service, as Android does, until the next screen starts. */
    private Intent next() {
        // At most 100 rounds, each handing the service its continuation, checking for a started
        // activity and then pausing before the next round.
        for (int i = 0; i < 100; i++) {
            continueWorkflow(service);
            Intent activity = shadowOf(app()).getNextStartedActivity();
            if (activity != null) return activity;
            pause();
        }
        throw new AssertionError("no screen started");
    }
}

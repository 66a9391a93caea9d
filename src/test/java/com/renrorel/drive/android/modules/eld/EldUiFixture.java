package com.renrorel.drive.android.modules.eld;

import android.app.Activity;
import android.view.MenuItem;

import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.renrorel.drive.android.MainService;
import com.renrorel.drive.android.modules.message.EventBroadcastImpl;
import com.renrorel.drive.android.modules.eld.activities.EldDriverLogsActivity;
import com.renrorel.drive.modules.dvir.DvirFixture;
import com.renrorel.drive.modules.eld.EldFixture;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldRuleSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Maybe;
import io.reactivex.Single;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.dvir.DvirFixture.component;
import static com.renrorel.drive.modules.dvir.DvirFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * ELD screens' test support: the stand-ins seeded from stubs/seed.json plus Ann ELD-enabled on rule set US_70_8 with
 * its statuses, the app's own registration and sync, and Ann signed in on Truck 101 as the sign-in workflow commits it.
 */
final class EldUiFixture {
    /**
     * The driver id shared with DvirFixture.
     */
    static final String ANN = DvirFixture.DRIVER;

    private EldUiFixture() {
    }

    static StandIn startEld() throws Exception {
        DvirFixture.resetSync();
        // The event bus keeps a shown dashboard's event in a static map that outlives an earlier test's app; a new
        // process starts without it.
        Field events = EventBroadcastImpl.class.getDeclaredField("eventMap");
        events.setAccessible(true);
        ((Map<?, ?>) events.get(null)).clear();
        StandIn server = EldFixture.startEld(services -> { });
        for (String setting : server.appSettings()) {
            // Each setting must contain '=' after its first two characters, which are dropped;
            // splitting at the first '=' only keeps any later '=' in the value, and a setting
            // without one fails on kv[1].
            String[] kv = setting.substring(2).split("=", 2);
            System.setProperty(kv[0], kv[1]);
        }
        return server;
    }

    /** Registers, syncs and signs Ann in on Truck 101; her login is recorded as the workflow records it. */
    static Core360User signInAnn(StandIn server) throws Exception {
        Core360Account account = DvirFixture.register(server);
        Robolectric.buildService(MainService.class).create();
        // Statuses come from rule set US_70_8, so logging in waits until it has synced.
        waitFor(() -> component().eldDataAccess().mayRuleSet("US_70_8").blockingGet() != null);
        component().driverModel().loginToDrivers(account, ANN, true);
        component().driverModel().ensurePrimaryDriver();
        // The vehicle is assigned with an empty array as the third argument.
        component().assignmentModel().setAssignment(account, DvirFixture.VEHICLE, new String[0]);
        Core360User ann = component().userModel().mayUserFromCurrentAccount(ANN).blockingGet();
        // Her login is recorded before she becomes the active driver.
        await(component().eldModel().submitEldEventForDriver(ANN, "login", "driver"));
        // The ELD dashboard makes the driver it shows the active one.
        component().eldContextDataAccess().changeActiveDriver(ann);
        return ann;
    }

    /** Ann's driver logs, as the ELD sign-in screen opens them. */
    static EldDriverLogsActivity driverLogs() throws Exception {
        return DvirFixture.launch(EldDriverLogsActivity.newInstance(RuntimeEnvironment.getApplication(), ANN, false));
    }

    static EldRuleSet.StatusDefinition status(Core360User ann, String statusId) {
        // The status is looked up among the ones the model offers her, with all four flags false;
        // an id it does not offer fails the test.
        for (EldRuleSet.StatusDefinition s : await(component().eldModel().getAvailableStatuses(ann, false, false, false, false))) {
            if (statusId.equals(s.getId())) return s;
        }
        throw new AssertionError(statusId);
    }

    /** Records a status change of Ann's, as a status pick does. */
    static EldEvent changeStatus(Core360User ann, String statusId) {
        return await(component().eldModel().submitEldEventForDriver(ann, "statusChange", status(ann, statusId), "driver", null, null));
    }

    /** Ann's events of one type, newest last. */
    static List<EldEvent> events(Core360User ann, String type) {
        // All of her events, filtered by type here in the order the data access returns them.
        return await(component().eldDataAccess().getEldEvents(ann).filter(e -> type.equals(e.getEventType())).toList());
    }

    static void menu(Activity activity, int id) {
        // No real menu is inflated: a fake item with the id goes straight to the handler, and an
        // idle runs any work it posts.
        MenuItem item = new RoboMenuItem(id);
        activity.onOptionsItemSelected(item);
        DvirFixture.idle();
    }

    /** Waits for a Single while the main looper runs, as the app's threads would. */
    static <T> T await(Single<T> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        // The holder takes either the value or the error, so it becomes non-null on either
        // outcome.
        single.subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        // An error becomes a test failure that carries the cause.
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    static <T> T await(Maybe<T> maybe) {
        // An empty Maybe turns into a NoSuchElementException error, which await reports as a
        // failure.
        return await(maybe.toSingle());
    }
}

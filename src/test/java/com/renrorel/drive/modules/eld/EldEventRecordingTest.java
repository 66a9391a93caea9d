package com.renrorel.drive.modules.eld;

import com.google.gson.JsonObject;
import com.norlebex.drive.modules.user.Core360User;
import com.renrorel.drive.android.MainService;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.models.EldModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.eld.EldFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ELD event recording: a driver signs in and changes status; each event is saved with its location text and odometer
 * and reaches the stand-in's driver-logs service.
 */
@RunWith(RobolectricTestRunner.class)
public class EldEventRecordingTest {
    /**
     * Set per test; tearDown stops it only if startServer got far enough to assign it.
     */
    private StandIn server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void signInAndStatusChangeAreSavedWithCityAddressAndOdometer() throws Exception {
        server = startServer();
        registerAndSync(server);
        Robolectric.buildService(MainService.class).create();
        gpsFix(45.55, -73.50);
        channel("veh-101", "Odometer", 123456.7);
        Core360User ann = signIn();
        EldModel eld = component().eldModel();

        EldEvent login = (EldEvent) await(eld.submitEldEventForDriver(ANN, "login", "driver"));
        EldRuleSet.StatusDefinition onDuty = null;
        // Picks the on-duty definition out of the rule set's statuses by id; if no id matches,
        // onDuty stays null and is passed on as null.
        for (EldRuleSet.StatusDefinition s : await(eld.getAvailableStatuses(ann, false, false, false, false))) {
            if ("statusOnDutyNotDriving".equals(s.getId())) onDuty = s;
        }
        EldEvent change = await(eld.submitEldEventForDriver(ann, "statusChange", onDuty, "driver", null, null));

        assertEquals("login", login.getEventType());
        // The message argument shows the actual text on failure; the pattern needs a number with
        // optional decimals, an optional space and one word before the fixed direction and place.
        assertTrue(login.getAddress().getText(), login.getAddress().getText().matches("\\d+(\\.\\d+)? ?\\w+ NE of Montreal, QC"));
        assertEquals("statusOnDutyNotDriving", change.getStatusId());
        assertEquals(change.getAddress().getText(), login.getAddress().getText());
        // The odometer channel was fed 123456.7 and the event holds 123456700.0 meters, so the
        // value is scaled by 1000 on the way in; the delta of 1.0 absorbs floating-point rounding.
        assertEquals(123456700.0, change.getVehicleTotalDistanceMeters(), 1.0);
        // toSingle fails when the Maybe is empty, so this also asserts that a latest status change
        // exists at all.
        assertEquals(change.getId(), await(component().eldDataAccess().mayLatestStatusChangeEvent(ann).toSingle()).getId());

        sync(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT);
        waitFor(() -> server.items("driver-logs/eld-events").keySet().containsAll(Arrays.asList(login.getId(), change.getId())));
    }

    /** Waits for a Single while the main looper runs, as the app's threads would. */
    static <T> T await(Single<T> single) {
        // Value and error land in the same reference, so either ends the wait; a Single never
        // emits null, so non-null marks completion.
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        // A failed Single becomes a test failure that carries the original cause.
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }
}

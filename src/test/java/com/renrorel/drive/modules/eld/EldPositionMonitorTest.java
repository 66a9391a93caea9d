/*
 * Exercises the position malfunction monitor against the running app: while the telematic unit is
 * reported disconnected no loss period is stored, once it is connected a single stored period
 * keeps growing, and evaluateMalfunction sums the loss periods inside the last 24 hours. setUp
 * fixes the order: servers, registration, test clock, telematic inputs, main service, sign-in,
 * then a wait until the monitor model exists. Periods are read and written straight through the
 * app database.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.android.MainService;
import com.renrorel.drive.modules.eld.data.monitor.EldPositionMonitorData;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModelImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.eld.EldFixture.*;
import static com.renrorel.drive.modules.eld.EldMonitorTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The positioning monitor: loss periods while the unit is connected, and the 60 minutes in 24 hours that make a malfunction. */
@RunWith(RobolectricTestRunner.class)
public class EldPositionMonitorTest {
    /**
     * One minute in milliseconds, for the period times below.
     */
    private static final long MINUTE = 60000L;
    private StandIn server;
    private TestScheduler clock;
    private EldPosMalfuncMonitorModelImpl monitor;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        registerAndSync(server);
        clock = new TestScheduler();
        // Installed before the main service is created, so the monitor's timers run on the test
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        channel("veh-101", "IsTelematicsConnected", false);
        channel("veh-101", "Odometer", 100.0);
        Robolectric.buildService(MainService.class).create();
        signIn();
        // The assignment inside the condition stores the monitor once the model can return it.
        waitFor(() -> (monitor = component().eldMonitorModel().getSubMalFuncModel(EldPosMalfuncMonitorModelImpl.class)) != null);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
    }

    @Test
    public void lossIsTrackedOnlyWhileConnectedAsOnePeriodAndCountedOver24Hours() throws Exception {
        // 100 km driven with no position since: position is lost, but the unit is not connected
        int[] minutes = {0};
        // Four passes of 60 s each: four app minutes with no position and no connection.
        waitFor(() -> {
            advance(clock, 60);
            return ++minutes[0] >= 4;
        });
        assertTrue(periods().isEmpty());
        assertFalse(monitor.isValidPositionLost());

        channel("veh-101", "IsTelematicsConnected", true);
        Set<Long> ends = new HashSet<>();
        // The end time is collected each minute; three distinct ends with one stored row means one
        // period was extended rather than new rows added.
        waitFor(() -> {
            advance(clock, 60);
            for (EldPositionMonitorData period : periods()) ends.add(period.getElapsedTimeEnd().getTime());
            return ends.size() >= 3;
        });
        assertEquals(1, periods().size());
        assertTrue(monitor.isValidPositionLost());

        // the last 24 hours: a period of more than a day ago is out, one reaching 20 minutes into them counts 20,
        // with 40 more minutes today that makes the 60 of a malfunction
        long now = System.currentTimeMillis();
        // 30 h to 29 h ago: wholly before the 24-hour window, counts 0 minutes.
        save(now - 30 * 60 * MINUTE, now - 29 * 60 * MINUTE);
        // 25 h ago to 23 h 40 min ago: only the last 20 minutes fall inside the window.
        save(now - 25 * 60 * MINUTE, now - 24 * 60 * MINUTE + 20 * MINUTE);
        // 60 to 20 minutes ago: 40 minutes, so 20 + 40 reaches the 60-minute threshold.
        save(now - 60 * MINUTE, now - 20 * MINUTE);
        assertTrue(monitor.evaluateMalfunction(new Date(now)));
    }

    private static void save(long start, long end) {
        EldPositionMonitorData period = new EldPositionMonitorData(start, 0.0, "veh-101", new Date(start), new Date(end));
        // The id comes from the start time, so each save adds its own row; a repeated start would
        // replace the earlier row.
        period.setId("period-" + start);
        component().databaseFactory().usingSingleAppDatabase(db -> db.upsert(period)).blockingGet();
    }

    private static List<EldPositionMonitorData> periods() {
        return component().databaseFactory().usingSingleAppDatabase(db -> db.findAll(EldPositionMonitorData.class).toList()).blockingGet();
    }
}

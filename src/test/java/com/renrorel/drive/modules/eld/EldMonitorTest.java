package com.renrorel.drive.modules.eld;

import com.norlebex.drive.telematicservice.ConnectionState;
import com.renrorel.drive.R;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.dvir.DvirFixture;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldModelImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.eld.EldFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ELD monitors: the GenX unit drops out while the engine runs, and a minute later the power data diagnostic is recorded. */
@RunWith(RobolectricTestRunner.class)
public class EldMonitorTest {
    private static final ExecutorService CLOCK = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "test clock");
        thread.setDaemon(true);
        return thread;
    });
    private StandIn server;

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // the app's work of this test ends with it, as in the other classes of several tests
        if (server != null) DvirFixture.end(server);
    }

    @Test
    public void lostUnitWhileEngineRunsBecomesPowerDiagnostic() throws Exception {
        server = startServer();
        TestScheduler clock = registerWithClock(server);
        channel("veh-101", "IsEngineRunning", true);
        signIn();

        waitFor(() -> {
            component().eventBroadcast().postSerializableInterProcess("CONNECTION_STATUS_KEY", ConnectionState.DISCONNECTED);
            advance(clock, 5);
            return powerDiagnostic() != null;
        });

        EldEvent event = powerDiagnostic();
        assertEquals(ANN, event.getPersonId());
        assertEquals("veh-101", event.getPrimaryVehicleId());
        waitFor(() -> component().cardModel().isInDisplay(EldModelImpl.PACKAGE_MALFUNC_NAME, "diagnosticPower".hashCode()));
    }

    @Test
    public void fullStorageShowsTheDataRecordingCard() throws Exception {
        server = startServer();
        // 10 free blocks of 4 KB: far below what recording needs
        ShadowStatFs.registerStats(app().getFilesDir(), 1000, 10, 10);
        TestScheduler clock = registerWithClock(server);
        signIn();

        Card[] card = new Card[1];
        waitFor(() -> {
            advance(clock, 60);
            for (Card c : component().cardModel().toObservableCardsChanged().blockingFirst()) {
                if (c.id == "malfunctionDataRecording".hashCode()) card[0] = c;
            }
            return card[0] != null;
        });
        assertEquals(app().getString(R.string.eld_malfunc_data_recording_card_text), card[0].text);
    }

    private static EldEvent powerDiagnostic() {
        return component().eldDataAccess().mayLatestEventOfTypes(Collections.singletonMap("dataDiagnosticId", "diagnosticPower"),
                "dataDiagnosticSet", "dataDiagnosticSet").blockingGet();
    }

    /**
     * Moves the Rx clock on from a worker thread, as time passes for the app's background work. The test thread waits at
     * most a second: work that needs the main looper goes on when the caller's waitFor runs it.
     */
    static void advance(TestScheduler clock, long seconds) {
        Future<?> step = CLOCK.submit(() -> clock.advanceTimeBy(seconds, TimeUnit.SECONDS));
        try {
            step.get(1, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // still running: it finishes while the main looper runs
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

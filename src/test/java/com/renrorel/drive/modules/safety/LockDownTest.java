/*
 * Drives the safety module's two screens through the running app: the lock screen, started when
 * the telematic service reports a connected unit and movement and dismissible once the unit
 * disconnects, and the alert, started when GPS fixes show driving with nobody signed in. Both
 * tests use the DvirFixture helpers for servers, registration, sign-in, policies and launching
 * activities. The second test also replaces the Rx computation scheduler with a TestScheduler,
 * which tearDown resets before the servers are ended.
 */
package com.renrorel.drive.modules.safety;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.telematicservice.ConnectionState;
import com.norlebex.drive.telematicservice.TelematicService;
import com.renrorel.drive.R;
import com.renrorel.drive.android.MainService;
import com.renrorel.drive.android.modules.safety.activities.AlertActivity;
import com.renrorel.drive.android.modules.safety.activities.LockDownActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import com.renrorel.drive.modules.dvir.DvirFixture;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen while the vehicle moves, and the alert for driving with nobody signed in. */
@RunWith(RobolectricTestRunner.class)
public class LockDownTest {
    private StandIn server;

    @Before
    public void startServers() throws Exception {
        server = start();
    }

    @After
    public void stop() {
        RxJavaPlugins.reset();
        DvirFixture.end(server);
    }

    @Test
    public void lockScreenCoversTheAppWhileTheVehicleMoves() throws Exception {
        Core360Account account = signIn(server);
        // The lock-down policy is set before the main service is created.
        policy(server, "com.renrorel.drive.policy.LOCK_DOWN", "{\"isDisabled\":false}");
        Robolectric.buildService(MainService.class).create();
        // the unit's connect sound plays as a one-second clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TelematicService vehicle = Robolectric.buildService(TelematicService.class).create().get();
        // Order matters: connection status, then the unit connected for this account and vehicle,
        // then movement.
        vehicle.onConnectionStatusReceived(ConnectionState.CONNECTED);
        vehicle.onTelematicUnitConnected(account, VEHICLE, true);
        vehicle.onTelematicDataReceived(new TelematicData(account, VEHICLE, "IsMoving", true, new Date()));

        // The first activity the app starts must be the lock screen.
        Intent started = nextActivity();
        assertEquals(LockDownActivity.class.getName(), started.getComponent().getClassName());
        LockDownActivity lock = launch(started);
        text(lock, RuntimeEnvironment.getApplication().getString(R.string.lock_card_static_content));

        // Without the vehicle's unit the driver may unlock.
        vehicle.onConnectionStatusReceived(ConnectionState.DISCONNECTED);
        View unlock = lock.findViewById(R.id.img_button_unlock);
        // The unlock button shows only after the disconnect is handled; waitFor runs the looper
        // until it does.
        waitFor(unlock::isShown);
        unlock.performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void drivingWithNobodySignedInShowsTheAlert() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Installed before registration, so all computation work from here on follows the test
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Core360Account account = register(server);
        // the signed-in drivers live in a database that outlives an earlier test's app
        component().driverModel().signOutAllDrivers(account);
        Robolectric.buildService(MainService.class).create();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // a fix every five seconds at 15 m/s (54 km/h), while the app's clocks run, until the app
        // starts a screen: the watch begins when the models have subscribed on their own threads
        Intent started = null;
        // At most 60 passes, five minutes of app time; each pass moves 0.0007 degrees north, about
        // 78 m in 5 s, or 15.5 m/s, in line with the 15 m/s speed set on the fix.
        for (int i = 0; i < 60 && started == null; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(41.88 + i * 0.0007);
            fix.setLongitude(-87.63);
            fix.setSpeed(15f);
            fix.setTime(System.currentTimeMillis());
            // The fix carries an elapsed-realtime stamp as well as wall-clock time.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            // Both the Rx clock and the main looper move 5 s per fix; the short real sleep lets
            // background threads catch up.
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(100);
            // Null until the app starts an activity, which ends the loop.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertNotNull(started);
        assertEquals(AlertActivity.class.getName(), started.getComponent().getClassName());
        AlertActivity alert = launch(started);
        text(alert, RuntimeEnvironment.getApplication().getString(R.string.eld_driving_alert_text));
        alert.findViewById(R.id.img_button_unlock).performClick();
        assertTrue(alert.isFinishing());
    }
}

package com.renrorel.drive.modules.safety;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;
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

import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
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
        server.stop();
    }

    @Test
    public void lockScreenCoversTheAppWhileTheVehicleMoves() throws Exception {
        Core360Account account = signIn(server);
        policy(server, "com.renrorel.drive.policy.LOCK_DOWN", "{\"isDisabled\":false}");
        Robolectric.buildService(MainService.class).create();
        TelematicService vehicle = Robolectric.buildService(TelematicService.class).create().get();
        vehicle.onTelematicUnitConnected(account, VEHICLE, true);
        vehicle.onTelematicDataReceived(new TelematicData(account, VEHICLE, "IsMoving", true, new Date()));

        Intent started = nextActivity();
        assertEquals(LockDownActivity.class.getName(), started.getComponent().getClassName());
        LockDownActivity lock = launch(started);
        text(lock, "Ann Driver");
        text(lock, RuntimeEnvironment.getApplication().getString(R.string.lock_card_static_content));

        // Without the vehicle's unit the driver may unlock.
        vehicle.onTelematicUnitConnected(account, VEHICLE, false);
        View unlock = lock.findViewById(R.id.img_button_unlock);
        waitFor(unlock::isShown);
        unlock.performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void drivingWithNobodySignedInShowsTheAlert() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        register(server);
        Robolectric.buildService(MainService.class).create();
        idle();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(41.88 + i * 0.001);
            fix.setLongitude(-87.63);
            fix.setSpeed(15f);
            fix.setTime(now + i * 5000);
            shadowOf(locations).simulateLocation(fix);
            idle();
        }
        clock.advanceTimeBy(21, TimeUnit.SECONDS);

        Intent started = nextActivity();
        assertEquals(AlertActivity.class.getName(), started.getComponent().getClassName());
        AlertActivity alert = launch(started);
        text(alert, RuntimeEnvironment.getApplication().getString(R.string.eld_driving_alert_text));
        alert.findViewById(R.id.img_button_unlock).performClick();
        assertTrue(alert.isFinishing());
    }
}

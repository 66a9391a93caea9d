/*
 * Drives the diagnostics screen end to end under Robolectric. The test seeds a truck fitted with
 * an iBright connection, signs the driver in, binds the telematic service and opens the screen,
 * then pushes channel values through an IbrightUnit. Values arrive asynchronously, so every check
 * polls a value row with waitFor rather than reading it once. Hanging up the unit must change the
 * connection row to "Not connected" and add a disconnect line to the logs screen opened from the
 * menu.
 */
package com.renrorel.drive.android.modules.telematics;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norlebex.drive.telematicservice.IbrightUnit;
import com.norlebex.drive.telematicservice.TelematicService;
import com.norlebex.drive.telematicservice.TelematicServiceTest;
import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.diagnostics.activities.DiagnosticsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StandIn;

import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The diagnostics screens while an iBright unit sends its values, then stops. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IbrightUnit.Device.class)
public class DiagnosticsScreenTest {
    private StandIn server;
    private ServiceController<TelematicService> service;

    @Before
    public void startServers() throws Exception {
        // start() also nulls the sync service's statics before the server comes up, so this test
        // never runs an adapter left from an earlier one.
        server = start();
        // Bluetooth is switched on in the shadow adapter before any service is built, so the
        // service sees an enabled adapter from its creation.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Gives every media source a 1000 ms duration, so a MediaPlayer the app prepares has
        // shadow media info and does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stop() {
        // service is set only once the test reaches bind, so a test that failed earlier skips
        // destroy. idle() then runs what the destroy posted to the main looper before the server
        // stops.
        if (service != null) service.destroy();
        idle();
        server.stop();
    }

    @Test
    public void diagnosticsShowTheLiveChannelValuesAndTheConnectionLog() throws Exception {
        TelematicServiceTest.fitTruck(server, "ibright", IbrightUnit.CONNECTION);
        IbrightUnit unit = new IbrightUnit();
        signIn(server);
        service = Robolectric.buildService(TelematicService.class).create().bind();
        DiagnosticsActivity screen = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();

        unit.set("speed.kmph", "72.5", "motion.moving", "true", "eld.motion", "true");
        // 72.5 km/h divided by about 1.609 km per mile is about 45.05, which the row is expected
        // to show as 45.0 mph. startsWith leaves the rest of the row text unchecked.
        waitFor(() -> value(screen, R.id.label_value_vehicle_speed).startsWith("45.0 mph "));
        waitFor(() -> value(screen, R.id.label_value_motion).startsWith("Moving "));
        assertEquals("Truck 101", value(screen, R.id.label_value_vehicle_display));
        waitFor(() -> value(screen, R.id.label_value_telematics_connection_state).startsWith("Connected "));

        shadowOf(screen).clickMenuItem(R.id.action_diagnostics_show_logs);
        Intent logs = nextActivity();
        assertEquals(DiagnosticLogsActivity.class.getName(), logs.getComponent().getClassName());
        DiagnosticLogsActivity log = launch(logs);
        // The hang-up comes after the log screen is open, so the disconnect line must be added
        // while that screen shows. text() waits until a view with exactly that text appears.
        unit.hangUp();
        waitFor(() -> value(screen, R.id.label_value_telematics_connection_state).startsWith("Not connected "));
        text(log, "Disconnected from black box");
    }

    private static String value(DiagnosticsActivity screen, int id) {
        View row = screen.findViewById(id);
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }
}

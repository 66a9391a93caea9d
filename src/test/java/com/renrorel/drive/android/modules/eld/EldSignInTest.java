/*
 * A Robolectric test of the ELD sign-in path on a tablet-sized configuration: PIN entry, then the
 * ELD sign-in screen, where picking "On duty" records the login and the status change. The
 * security service runs the sign-in workflow. Each step that waits calls continueWorkflow on it
 * first, so that queued continuations run as they would under Android, and screen() launches
 * whatever activity the workflow started next. Setup registers the device and starts the services;
 * the test then checks the events written for the driver.
 */
package com.renrorel.drive.android.modules.eld;

import android.app.Activity;
import android.content.Intent;

import com.norlebex.drive.account.security.SecurityService;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.user.Core360User;
import com.renrorel.drive.android.MainService;
import com.renrorel.drive.android.modules.eld.activities.EldSignInActivity;
import com.renrorel.drive.modules.dvir.DvirFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandIn;

import static com.renrorel.drive.android.modules.eld.EldUiFixture.*;
import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An ELD driver's sign-in: PIN, vehicle, then the ELD sign-in screen where she picks her status. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h960dp") // the cab tablet
public class EldSignInTest {
    private StandIn server;
    private SecurityService service;

    @Before
    public void up() throws Exception {
        server = startEld();
        DvirFixture.register(server);
        Robolectric.buildService(MainService.class).create();
        // After the services start, the two loops that follow drain the activities and services
        // their startup queued, so that screen() sees only what the sign-in starts.
        service = Robolectric.buildService(SecurityService.class).create().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
    }

    @After
    public void down() {
        // The server is stopped directly, since this class never signs in through EldUiFixture.
        server.stop();
    }

    @Test
    public void signInOnDuty() throws Exception {
        // Starts the sign-in workflow with its first flag true and no other arguments.
        SecurityHelper.startSignIn(RuntimeEnvironment.getApplication(), true, null, null, null, null);
        Activity pin = screen();
        // Each digit key is found in the PIN screen's view tree by its label and clicked.
        for (char digit : "1234".toCharArray()) key(pin.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        // The device's vehicle is taken, so the ELD sign-in comes next; it offers the statuses once
        // the driver's logs are synced.
        Activity eld = screen();
        assertEquals(EldSignInActivity.class, eld.getClass());
        // A sync with no data name, after which the screen offers the statuses.
        sync(null);
        text(eld, "On duty").performClick();

        Core360User ann = component().userModel().mayUserFromCurrentAccount(ANN).blockingGet();
        // Each poll first advances the workflow, which writes the login and status events; the
        // check passes once both exist.
        waitFor(() -> {
            continueWorkflow(service);
            return !events(ann, "login").isEmpty() && !events(ann, "statusChange").isEmpty();
        });
        assertEquals("statusOnDutyNotDriving", await(component().eldDataAccess().mayLatestStatusChangeEvent(ann)).getStatusId());
    }

    /** The next screen the sign-in workflow starts, handing its continuations to the service as Android does. */
    private Activity screen() throws Exception {
        // The intent is passed out of the lambda through a one-slot array, and each poll advances
        // the workflow before it checks for a started activity.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            continueWorkflow(service);
            return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        return launch(next[0]);
    }
}

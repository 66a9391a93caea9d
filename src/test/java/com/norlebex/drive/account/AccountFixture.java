/*
 * Shared setup for the account tests. startServer clears the app's static singletons, starts a
 * StandIn server from stubs/seed.json and points the push origin at it. register then drives the
 * invitation screen until an account exists, and syncMasterData pulls users and vehicles, so these
 * run in that order. The waiting helpers advance Robolectric's main looper while real background
 * threads make progress, so tests poll for conditions instead of assuming an order of events.
 */
package com.norlebex.drive.account;

import com.renrorel.drive.modules.dvir.DvirFixture;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.norlebex.drive.dashboard.DashboardApplication;
import com.norlebex.drive.modules.account.Core360Account;
import com.renrorel.drive.android.module.datasync.Core360SyncService;
import com.norlebex.drive.notification.PubnubFactory;
import com.renrorel.drive.android.DriveAppComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the account part: the stand-in servers from stubs/seed.json and the app's own registration. */
final class AccountFixture {
    /**
     * Invitation code for the successful registration path; RegistrationTest sends a different
     * code to get the server's error.
     */
    static final String INVITATION = "INVITE-1";
    /**
     * Account id whose push channel, "account-" + ACCOUNT, the tests publish notifications on.
     */
    static final String ACCOUNT = "4f6a2c1e-8b3d-4e5f-9a70-1b2c3d4e5f60";

    private AccountFixture() {
    }

    static StandIn startServer() throws Exception {
        // Cleared before the server starts, so nothing built for an earlier test's Application is
        // still held.
        resetStatics();
        StandIn server = StandIn.start(new File("stubs/seed.json"), 0);
        // the host plays the app's sounds as short silent media
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        System.setProperty(PubnubFactory.ORIGIN_PROPERTY, server.baseUrl().substring("http://".length()));
        return server;
    }

    /**
     * The app keeps databases, sync adapters and the push handler in static singletons made with the first
     * Application; each test has its own Application, so they are dropped here as a new process would.
     */
    static void resetStatics() throws Exception {
        // Each pair names a class and one of its static fields to null. The class must exist and
        // declare that field, or Class.forName or getDeclaredField throws and the test fails in
        // setup.
        String[][] singletons = {
                {"com.norlebex.drive.account.Notification", "instance"},
                {"com.norlebex.drive.account.datasync.StateDatabase", "instance"},
                {"com.norlebex.drive.account.security.SecurityDatabase", "instance"},
                {"com.norlebex.drive.lib.datasync.DataSyncDatabase", "instance"},
                {"com.norlebex.drive.account.datasync.AccountDetailsSyncService", "syncAdapter"},
                {"com.norlebex.drive.account.datasync.MasterSyncService", "syncAdapter"},
                {"com.renrorel.drive.android.module.datasync.Core360SyncService", "syncAdapter"},
                {"com.renrorel.drive.android.module.datasync.Core360SyncService", "lastDeviceContext"},
                {"com.renrorel.drive.android.modules.datasync.QueueSyncService", "syncAdapter"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The null target works only because these fields are static.
            field.set(null, null);
        }
        // The master database cache is a map rather than a single field, so it is emptied in place
        // instead of being set to null.
        Field cache = Class.forName("com.norlebex.drive.account.datasync.MasterDatabase").getDeclaredField("instanceCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static DriveAppComponent component() {
        return ((DashboardApplication) RuntimeEnvironment.getApplication()).getOrCreateAppComponent();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers through the invitation link as a user does: the screen loads it, then Register is pressed. */
    static AuthenticatorActivity register(StandIn server) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.invitationUrl(INVITATION)))
                .setClassName(app(), AuthenticatorActivity.class.getName());
        AuthenticatorActivity screen = Robolectric.buildActivity(AuthenticatorActivity.class, link).setup().get();
        // The account name appearing shows that the invitation was fetched and the screen filled
        // in; Register is only pressed after that.
        waitFor(() -> "Northwind Haulage".equals(text(screen, com.norlebex.drive.R.id.account)));
        shadowOf(screen).clickMenuItem(com.norlebex.drive.R.id.action_submit);
        // Registration finishes on background threads, and a non-null current account marks its
        // end.
        waitFor(() -> component().accountModel().getCurrentAccountLegacy() != null);
        return screen;
    }

    /** Pulls the account's master data (users, vehicles) from the stand-in as the sync adapter does. */
    static void syncMasterData() throws Exception {
        DvirFixture.sync(null);
        Core360Account account = component().accountModel().getCurrentAccountLegacy();
        // Both the user data (PIN length 4) and vehicle veh-201 must have arrived; checking only
        // one could return while the other is still being written.
        waitFor(() -> component().userModel().getMaxPinLength(account) == 4
                && component().vehicleModel().getVehicleLegacy("veh-201") != null);
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the screen has no such view, so callers compare with equals on a
        // literal and need no null check.
        return view == null ? null : view.getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, clock advancing, until the condition holds (background threads and OkHttp run meanwhile). */
    static void waitFor(BooleanSupplier condition) {
        // 600 and the failure message go to DvirFixture.waitFor, which owns the polling loop and
        // the meaning of that limit.
        DvirFixture.waitFor(600, "condition not met in time", condition);
    }

    /** Lets background threads run for a moment while the main looper's clock advances. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // Advancing the looper only runs main-thread work; the real sleep gives the other
            // threads time as well.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next activity the app started, or null. */
    static Intent nextActivity() {
        // Pending main-thread work runs first, so an activity started by a posted message is
        // recorded before the queue is read.
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }
}

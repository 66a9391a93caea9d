/*
 * Static helpers shared by the jobs and dashboard tests. start() and signIn() bring up the test
 * server and a signed-in account, component() reaches the app's dependency graph, and stop() tears
 * down both the server and the database singletons the app keeps in statics. sync() runs a sync
 * adapter the way the framework would, repeating while more records remain. idle() and waitFor()
 * advance the main looper. Tests call start, signIn, any syncs and then stop, in that order.
 */
package com.norlebex.drive.jobs;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.norlebex.drive.dashboard.DashboardApplication;
import com.norlebex.drive.modules.account.Core360Account;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.dvir.DvirFixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for jobs and messaging: the stand-in servers from stubs/seed.json, the device registered through the
 * invitation INVITE-2 (no provisioned vehicle), Truck 101 assigned and driver Ann signed in, and the part's syncs run
 * as the framework runs them. The seed holds Truck 101's jobs job-1 (site-depot) and job-2 (site-yard), both with the
 * form sign.html.
 */
public final class JobsFixture {
    public static final String VEHICLE = DvirFixture.VEHICLE;

    private JobsFixture() {
    }

    public static DriveAppComponent component() {
        // Uses the one application Robolectric created for the test, creating the component on
        // first use.
        return ((DashboardApplication) RuntimeEnvironment.getApplication()).getOrCreateAppComponent();
    }

    public static StandIn start() throws Exception {
        return DvirFixture.start();
    }

    public static Core360Account signIn(StandIn server) throws Exception {
        Core360Account account = DvirFixture.signIn(server, "INVITE-2");
        // Runs the main-looper work that sign-in queued, so the account is usable when it is
        // returned.
        idle();
        return account;
    }

    /** Stops the stand-ins and drops the databases the app keeps in statics, as a new process would. */
    public static void stop(StandIn server) throws Exception {
        DvirFixture.end(server);
        // These classes cache instances in a static map field named instanceCache, which is
        // emptied; reflection throws if a class or field name changes.
        for (String name : new String[]{"jobs.datasync.JobsDatabase", "messaging.datasync.MessagingDatabase", "account.datasync.MasterDatabase"}) {
            Field cache = Class.forName("com.norlebex.drive." + name).getDeclaredField("instanceCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        }
        // These classes hold a single static instance field, which is set to null so the next test
        // creates a new one.
        for (String name : new String[]{"account.Notification", "account.datasync.StateDatabase", "account.security.SecurityDatabase", "lib.datasync.DataSyncDatabase"}) {
            Field instance = Class.forName("com.norlebex.drive." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Runs a sync as the system would: the service's sync adapter performs it for the app's Android account, again
     * while it asks for another pass (a pull page holds 100 changes).
     */
    public static SyncResult sync(Class<? extends Service> type, String authority) throws Exception {
        return sync(type, authority, new Bundle());
    }

    public static SyncResult sync(Class<? extends Service> type, String authority, Bundle extras) throws Exception {
        // each service keeps its adapter in a static field, made with the first application it saw
        Field shared = type.getDeclaredField("syncAdapter");
        shared.setAccessible(true);
        // Nulling the field makes the service create a new adapter bound to the current test's
        // application.
        shared.set(null, null);
        Service service = Robolectric.buildService(type).create().get();
        Method getAdapter = type.getDeclaredMethod("getAdapter");
        getAdapter.setAccessible(true);
        SyncResult result = new SyncResult();
        // The first pass always runs, then further passes run while the adapter sets
        // moreRecordsToGet, five at most; for two pull pages, pass 0 sets the flag and pass 1 ends
        // the loop.
        for (int pass = 0; pass < 5 && (pass == 0 || result.moreRecordsToGet); pass++) {
            // Cleared before each pass, so a true value left from an earlier pass cannot trigger
            // one more.
            result.moreRecordsToGet = false;
            ((AbstractThreadedSyncAdapter) getAdapter.invoke(service))
                    .onPerformSync(component().accountModel().getAndroidAccount(), extras, authority, null, result);
        }
        // Main-looper work the sync queued runs before the result is returned.
        idle();
        return result;
    }

    /** Runs the main looper's due tasks, the clock moving on a little so layout passes run too. */
    public static void idle() {
        // Advances the clock by 100 ms while running due tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, clock advancing, until the condition holds (background threads and OkHttp run meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        DvirFixture.waitFor(100, "condition not met in time", condition);
    }
}

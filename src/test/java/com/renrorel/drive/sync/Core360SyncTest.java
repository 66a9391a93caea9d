package com.renrorel.drive.sync;

import com.renrorel.drive.modules.dvir.DvirFixture;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.norlebex.drive.account.DeviceRegistration;
import com.norlebex.drive.dashboard.DashboardApplication;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.SingleCache;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.renrorel.drive.modules.masterdata.data.VehicleData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import stubs.server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration and Core360 sync against the stand-in servers started from stubs/seed.json: the
 * seeded account, users and vehicles reach the app's database; a renamed vehicle and a removed user
 * follow on the next sync; an unchanged device context is not sent twice.
 */
@RunWith(RobolectricTestRunner.class)
public class Core360SyncTest {
    /**
     * The account id the seeded registration must produce; both the wait for the current account
     * and the ACCOUNT_ADDED check compare against it.
     */
    private static final String ACCOUNT = "4f6a2c1e-8b3d-4e5f-9a70-1b2c3d4e5f60";
    private StandIn server;

    @Before
    public void startServers() throws Exception {
        server = StandIn.start(new File("stubs/seed.json"), 0);
        DvirFixture.resetSync();
    }

    @After
    public void stopServers() {
        server.stop();
    }

    private DriveAppComponent component() {
        return ((DashboardApplication) RuntimeEnvironment.getApplication()).getOrCreateAppComponent();
    }

    /**
     * Polls up to 300 times with 100 ms sleeps, about 30 seconds in all. Each round idles the main
     * looper so that posted main-thread work runs. The last assertTrue makes a timeout fail the
     * test instead of letting it carry on with stale data.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private DeviceRegistration register() throws Exception {
        return DvirFixture.registration(server, "INVITE-1");
    }

    /** Runs the Core360 sync adapter as the sync framework would, for one data name (null: the device context). */
    private void sync(String dataName) throws Exception {
        DvirFixture.sync(dataName);
    }

    private List<String> vehicleNames() {
        List<String> names = new ArrayList<>();
        // toList gathers every stored row and blockingGet holds the test thread until the query is
        // done, so each poll of waitFor sees a full snapshot.
        for (VehicleData v : component().databaseFactory().usingAppDatabase(db -> db.findAll(VehicleData.class)).toList().blockingGet()) names.add(v.getName());
        return names;
    }

    private List<String> userIds() {
        List<String> ids = new ArrayList<>();
        for (Core360UserData u : component().databaseFactory().usingAppDatabase(db -> db.findAll(Core360UserData.class)).toList().blockingGet()) ids.add(u.getUserId());
        return ids;
    }

    @Test
    public void registerSyncAndFollowServerChanges() throws Exception {
        AccountModel accounts = component().accountModel();
        // finishRegistration returns at once, but the current account only appears later, so the
        // next line polls for it.
        assertTrue(accounts.finishRegistration(register()));
        waitFor(() -> accounts.getCurrentAccountLegacy() != null && ACCOUNT.equals(accounts.getCurrentAccountLegacy().getId()));
        assertEquals("Northwind Haulage", accounts.getCurrentAccountLegacy().getName());
        Intent added = null;
        // Keeps the last ACCOUNT_ADDED broadcast if there are several; the account it names must
        // be the seeded one.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (AccountModel.ACTION_ACCOUNT_ADDED.equals(i.getAction())) added = i;
        assertEquals(ACCOUNT, accounts.getAccountLegacy(added).getId());

        sync(null);
        // The seed gives three vehicles and two users; waiting on both counts makes sure the first
        // sync has written both tables.
        waitFor(() -> vehicleNames().size() == 3 && userIds().size() == 2);
        assertTrue(vehicleNames().contains("Truck 101"));
        // Exactly one device-context request after the first sync; the final check relies on this
        // baseline.
        assertEquals(1, server.received("device-manager/context-devices").size());

        // deepCopy means the rename reaches the server only through put, whatever items returns.
        JsonObject renamed = server.items("master-data/vehicles").get("veh-102").deepCopy();
        renamed.addProperty("name", "Truck 102 (blue)");
        server.put("master-data/vehicles", renamed);
        server.remove("master-data/persons", "user-bob");
        // Each data name is synced on its own, so the renamed vehicle and the removed user each
        // take a separate pass.
        sync(Core360DataSource.DATA_NAME_CORE_360_VEHICLE);
        sync(Core360DataSource.DATA_NAME_CORE_360_USER);
        waitFor(() -> vehicleNames().contains("Truck 102 (blue)") && !userIds().contains("user-bob"));
        // Removing one user must leave the other in place, so the sync drops only what the server
        // dropped.
        assertTrue(userIds().contains("user-ann"));

        // the same device context again: the shortcut skips sending it
        sync(null);
        // A fixed pause takes the place of waitFor here because the test checks that nothing new
        // arrives; the request count must still be 1 afterwards.
        Thread.sleep(1000);
        assertEquals(1, server.received("device-manager/context-devices").size());
    }

    @Test
    public void lookupAfterAnAbandonedOneStillGetsTheUrl() {
        PublishSubject<String> source = PublishSubject.create();
        // firstOrError on a PublishSubject stays pending until onNext, so both subscriptions below
        // start while the answer is still outstanding.
        Single<String> cache = SingleCache.create(source.firstOrError());
        cache.test().dispose();                    // first caller gives up before the answer
        TestObserver<String> next = cache.test();
        source.onNext("https://ms/dvir");
        next.assertValue("https://ms/dvir");       // before the mend: no value, waits for ever
    }
}

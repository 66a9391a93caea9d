/*
 * Checks through the app's ContentResolver that its content providers answer after registration,
 * master data sync and a master sync service run. Each query takes column 0 of the first row and
 * compares it with a value from the seed. Setup registers a fresh account for every test and keeps
 * its id for building URIs, and tearDown stops the server.
 */
package com.norlebex.drive.account;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.norlebex.drive.account.datasync.MasterSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIn;

import static com.norlebex.drive.account.AccountFixture.*;
import static com.renrorel.drive.modules.dvir.DvirFixture.policy;
import static com.renrorel.drive.modules.dvir.DvirFixture.syncService;
import static org.junit.Assert.assertEquals;

/** The account syncs fill the providers other apps read; each provider answers its URIs. A sync must end (the master sync once never returned). */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private StandIn server;
    /**
     * Id of the registered account; most provider URIs carry it as a path segment.
     */
    private String accountId;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        register(server);
        syncMasterData();
        accountId = component().accountModel().getCurrentAccountLegacy().getId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void providersAnswerFromTheSyncedAccount() throws Exception {
        // The policy is set on the server before the sync, so the policy query below sees the
        // synced value "false".
        policy(server, "com.norlebex.drive.policy.LOCK_DASHBOARD_INSTRUMENTS", "false");
        // Runs the master sync service for the master provider authority; the assertions that
        // follow assume it has finished by the time this call returns.
        syncService(MasterSyncService.class, "com.renrorel.drive.master.provider");

        assertEquals(accountId, first("content://com.renrorel.drive.security.provider/account/current", null));
        // A projection picks one column by name, so column 0 is that column; with a null
        // projection, column 0 is whatever the provider puts first.
        assertEquals("sub-c-stand-in", first("content://com.renrorel.drive.account.provider/" + accountId,
                new String[]{"pubnub_subscribe_key"}));
        assertEquals(accountId, first("content://com.renrorel.drive.account.provider/" + accountId, null));
        assertEquals("veh-101", first("content://com.renrorel.drive.origin.provider/ibd_core360/vehicle/ibd-veh-101", null));
        assertEquals("false", first("content://com.renrorel.drive.account.provider/" + accountId + "/policy",
                new String[]{"com.norlebex.drive.policy.LOCK_DASHBOARD_INSTRUMENTS"}));
        assertEquals("site-depot", first("content://com.renrorel.drive.master.provider/" + accountId + "/site", new String[]{"id"}));
        assertEquals("veh-101", first("content://com.renrorel.drive.master.provider/" + accountId + "/vehicle", null));
    }

    private static String first(String uri, String[] projection) {
        // try-with-resources closes the cursor even when getString or an assertion throws.
        try (Cursor c = resolver().query(Uri.parse(uri), projection, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static ContentResolver resolver() {
        return app().getContentResolver();
    }
}

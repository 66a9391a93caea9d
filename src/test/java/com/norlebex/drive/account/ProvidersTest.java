package com.norlebex.drive.account;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.norlebex.drive.account.datasync.AccountDetailsSyncService;
import com.norlebex.drive.account.datasync.MasterSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import stubs.server.StandIn;

import static com.norlebex.drive.account.AccountFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The account syncs fill the providers other apps read; each provider answers its URIs. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private StandIn server;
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
        sync(AccountDetailsSyncService.class, "com.renrorel.drive.account.provider");
        sync(MasterSyncService.class, "com.renrorel.drive.master.provider");

        assertEquals(accountId, first("content://com.renrorel.drive.security.provider/account/current", null));
        assertEquals("sub-c-stand-in", first("content://com.renrorel.drive.account.provider/" + accountId,
                new String[]{"pubnub_subscribe_key"}));
        assertEquals("veh-101", first("content://com.renrorel.drive.origin.provider/ibd_core360/vehicle/ibd-veh-101", null));
        assertEquals("false", first("content://com.renrorel.drive.account.provider/" + accountId + "/policy",
                new String[]{"com.norlebex.drive.policy.LOCK_DASHBOARD_INSTRUMENTS"}));
        assertEquals("site-depot", first("content://com.renrorel.drive.master.provider/" + accountId + "/site", new String[]{"id"}));
        assertEquals("veh-101", first("content://com.renrorel.drive.master.provider/" + accountId + "/vehicle", null));
    }

    /** Runs a sync as the framework would, on its own thread; it must end (the master sync once never returned). */
    private static void sync(Class<? extends Service> type, String authority) throws Exception {
        Service service = Robolectric.buildService(type).create().get();
        Method getAdapter = type.getDeclaredMethod("getAdapter");
        getAdapter.setAccessible(true);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) getAdapter.invoke(service);
        Thread sync = new Thread(() -> adapter.onPerformSync(component().accountModel().getAndroidAccount(),
                new Bundle(), authority, null, new SyncResult()));
        sync.start();
        for (int i = 0; i < 300 && sync.isAlive(); i++) pause();
        assertFalse("sync of " + authority + " did not finish", sync.isAlive());
    }

    private static String first(String uri, String[] projection) {
        try (Cursor c = resolver().query(Uri.parse(uri), projection, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static ContentResolver resolver() {
        return app().getContentResolver();
    }
}

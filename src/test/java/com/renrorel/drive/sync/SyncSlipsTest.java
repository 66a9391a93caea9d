/*
 * Drives the account API client against a throwaway loopback HTTP server to check that callbacks
 * run after unusual answers. It also checks that picking the best account does not announce a
 * change when the current one is already chosen. Probe subclasses RestClient only to reach its
 * HTTP client. serve starts a server with one fixed status and body, account points a new account
 * at that server, and each HTTP test waits on a latch counted down in onFinish. The server is
 * stopped in a finally block so that a failed assertion does not leave it running.
 */
package com.renrorel.drive.sync;

import android.content.Intent;
import android.os.Looper;

import com.norlebex.drive.dashboard.DashboardApplication;
import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.http.StringCallback;
import com.norlebex.drive.modules.account.AccountModel;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account API client's callbacks after odd answers, and choosing the best account. */
@RunWith(RobolectricTestRunner.class)
public class SyncSlipsTest {

    /**
     * Sends requests through RestClient's own client and getAbsoluteUrl, with the path fixed to
     * "page"; the server answers every path alike, so the exact URL built does not matter.
     */
    private static class Probe extends RestClient {
        Probe(Core360AccountData account) {
            super(RuntimeEnvironment.getApplication(), account);
        }

        @Override
        public String getUrl() {
            return "page";
        }

        void getText(StringCallback callback) {
            // Passes "text/html" and a StringCallback, so the body is handed over as text instead
            // of being parsed as JSON.
            client.get(getAbsoluteUrl(getUrl()), "text/html", callback);
        }

        void getJson(JSONCallback callback) {
            client.get(getAbsoluteUrl(getUrl()), callback);
        }
    }

    /** Serves one fixed status and body on loopback; answers the Probe's calls. */
    private static HttpServer serve(int status, String body) throws Exception {
        // Port 0 lets the system choose a free port, which account reads back; a backlog of 0 uses
        // the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", x -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, -1 means no response body; 0 would mean a chunked body of unknown
            // length. An empty body therefore gets -1, and writing zero bytes after that adds
            // nothing.
            x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            x.getResponseBody().write(b);
            // Closing the exchange ends the response, so the client's call can complete.
            x.close();
        });
        http.start();
        return http;
    }

    private static Core360AccountData account(HttpServer http) {
        Core360AccountData account = new Core360AccountData(UUID.randomUUID().toString());
        // The base URL ends in a slash and carries the port the server actually bound.
        account.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return account;
    }

    @Test
    public void anAnswerThatIsNotJsonStillReachesTheCaller() throws Exception {
        // A 200 response with an empty body is not valid JSON. The text callback must still
        // receive it as "".
        HttpServer http = serve(200, "");
        try {
            // Counted down only in onFinish. If await times out it returns false and the test
            // fails instead of hanging.
            CountDownLatch finished = new CountDownLatch(1);
            // A one-element array lets the anonymous callback store a result while the local
            // variable stays effectively final. It stays null if onSuccess never runs, so the ""
            // check also proves the callback ran.
            String[] page = new String[1];
            new Probe(account(http)).getText(new StringCallback() {
                @Override
                public void onSuccess(int code, String response) {
                    page[0] = response;
                }

                @Override
                public void onFinish() {
                    finished.countDown();
                }
            });
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            assertEquals("", page[0]);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void anHttpErrorFinishesTheCall() throws Exception {
        // A 500 status with a JSON body: onFailure must receive an exception, and onFinish must
        // still run afterwards.
        HttpServer http = serve(500, "{\"error\":\"down\"}");
        try {
            CountDownLatch finished = new CountDownLatch(1);
            Exception[] failure = new Exception[1];
            new Probe(account(http)).getJson(new JSONCallback() {
                @Override
                public void onFailure(Request request, JSONObject response, Exception e) {
                    failure[0] = e;
                }

                @Override
                public void onFinish() {
                    finished.countDown();
                }
            });
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            assertTrue(failure[0] != null);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void theCurrentAccountIsNotSetAgainWhenItIsAlreadyTheBest() throws Exception {
        AccountModel accounts = ((DashboardApplication) RuntimeEnvironment.getApplication()).getOrCreateAppComponent().accountModel();
        Core360AccountData account = new Core360AccountData(UUID.randomUUID().toString());
        accounts.setCurrentAccount(account);
        // Polls up to 50 times at 100 ms, about 5 seconds, for setCurrentAccount to take effect
        // before asking for the best account.
        for (int i = 0; i < 50 && accounts.getCurrentAccountLegacy() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        accounts.activateBestAccount();
        // Sleeping and then idling gives any change broadcast from activateBestAccount time to be
        // posted and delivered before the count.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one CURRENT_ACCOUNT_CHANGED is expected, from setCurrentAccount; a second one
        // would mean activateBestAccount set the same account again.
        int changes = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.renrorel.drive.CURRENT_ACCOUNT_CHANGED".equals(i.getAction())) changes++;
        assertEquals(1, changes);
    }
}

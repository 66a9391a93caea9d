package com.norlebex.drive.jobs;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.norlebex.drive.dashboard.DashboardApplication;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for jobs and messaging: a signed-in driver with vehicle {@link #VEHICLE} assigned, made through the
 * app's own models, and a loopback stand-in of the legacy REST server the pull and push clients talk to.
 */
public final class JobsFixture {
    public static final String VEHICLE = "veh-1";

    private JobsFixture() {
    }

    public static DriveAppComponent component() {
        return ((DashboardApplication) RuntimeEnvironment.getApplication()).getOrCreateAppComponent();
    }

    public static Core360AccountData signIn(String baseUrl) {
        DriveAppComponent c = component();
        Core360AccountData account = new Core360AccountData(UUID.randomUUID().toString());
        account.setBaseUrl(baseUrl);
        VehicleData vehicle = new VehicleData(VEHICLE, account, "Truck 1", null, null, null, null);
        Core360UserData driver = new Core360UserData();
        driver.setUserId("driver-1");
        driver.setAccountId(account.getId());
        driver.setName("Dana Driver");
        c.databaseFactory().usingSingleAppDatabase(db -> db.upsert(vehicle)).blockingGet();
        c.databaseFactory().usingSingleAppDatabase(db -> db.upsert(driver)).blockingGet();
        c.accountModel().setCurrentAccount(account);
        waitFor(() -> c.accountModel().getCurrentAccountLegacy() != null
                && account.getId().equals(c.accountModel().getCurrentAccountLegacy().getId()));
        c.assignmentModel().setAssignment(account, VEHICLE, new String[0]);
        c.driverModel().loginToDrivers(account, "driver-1", false);
        idle();
        return account;
    }

    /** Runs a sync as the system would: the service's sync adapter performs it for the app's Android account. */
    public static SyncResult sync(Class<? extends Service> type, String authority) throws Exception {
        return sync(type, authority, new Bundle());
    }

    public static SyncResult sync(Class<? extends Service> type, String authority, Bundle extras) throws Exception {
        // each service keeps its adapter in a static field, made with the first application it saw
        Field shared = type.getDeclaredField("syncAdapter");
        shared.setAccessible(true);
        shared.set(null, null);
        Service service = Robolectric.buildService(type).create().get();
        Method getAdapter = type.getDeclaredMethod("getAdapter");
        getAdapter.setAccessible(true);
        SyncResult result = new SyncResult();
        ((AbstractThreadedSyncAdapter) getAdapter.invoke(service))
                .onPerformSync(component().accountModel().getAndroidAccount(), extras, authority, null, result);
        idle();
        return result;
    }

    /** Runs the main looper's due tasks, the clock moving on a little so layout passes run too. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, clock advancing, until the condition holds (background threads and OkHttp run meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * A job of {@link #VEHICLE} as the server sends it: one step at the site (custom field dock), a form action
     * (custom field load, captured) then a silent one.
     */
    public static JSONObject job(String id, String site, String form, String anchor) throws JSONException {
        return new JSONObject("{'_id':'" + id + "','display':'Job " + id + "','vehicleId':'" + VEHICLE + "',"
                + "'steps':[{'_id':'" + id + "-s1','display':'Deliver','siteId':'" + site + "','siteName':'Site " + site + "',"
                + "'customFields':{'dock':'D-" + id + "'},"
                + "'actions':[{'_id':'" + id + "-a1','display':'Sign','form':'" + form + "',"
                + "'captureCustomFields':true,'customFields':{'load':'L-" + id + "'}},"
                + "{'_id':'" + id + "-a2','display':'Done','state':'complete'}]}],"
                + "'sync':{'anchor':'" + anchor + "'}}");
    }

    /** Loopback stand-in: GET of a collection answers its queued changes; every POST is recorded and answered as created. */
    public static final class StandIn implements Closeable {
        private final HttpServer server;
        public final Map<String, JSONArray> changes = new ConcurrentHashMap<>();
        public final Map<String, String> pages = new ConcurrentHashMap<>();
        public final Map<String, List<String>> posts = new ConcurrentHashMap<>();

        public StandIn() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath().substring(1);
                String body = read(exchange.getRequestBody());
                String reply;
                if (!"GET".equals(exchange.getRequestMethod())) {
                    posts.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
                    reply = "{\"created\":true}";
                } else if (pages.containsKey(path)) {
                    reply = pages.get(path);
                } else {
                    JSONArray items = changes.getOrDefault(path, new JSONArray());
                    String last = items.length() == 0 ? "" : items.optJSONObject(items.length() - 1).optJSONObject("sync").optString("anchor");
                    reply = "{\"more\":false,\"changes\":" + items + ",\"anchor\":\"" + last + "\",\"digest\":\"" + digest(items) + "\"}";
                }
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", reply.startsWith("{") ? "application/json" : "text/html");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        private static String digest(JSONArray items) {
            List<String> anchors = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                anchors.add(items.optJSONObject(i).optJSONObject("sync").optString("anchor"));
            }
            Collections.sort(anchors);
            StringBuilder text = new StringBuilder();
            for (String anchor : anchors) {
                text.append(anchor).append('\n');
            }
            return StringHelper.SHA1(text.toString());
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}

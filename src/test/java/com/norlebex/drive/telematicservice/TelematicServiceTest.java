package com.norlebex.drive.telematicservice;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.models.VINData;
import com.norlebex.drive.modules.account.Core360Account;
import com.renrorel.drive.lib.helper.Optional;
import com.renrorel.drive.modules.dvir.DvirFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The telematic service with each kind of vehicle unit at the other end of its link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IbrightUnit.Device.class, GenxUnit.Gatt.class, WvaGateway.P2p.class})
public class TelematicServiceTest {

    private StandIn server;
    private ServiceController<TelematicService> service;
    private final CompositeDisposable readers = new CompositeDisposable();

    @Before
    public void startServers() throws Exception {
        // The server is kept for fitTruck and sign-in, and is ended in stop().
        server = start();
        // The default Bluetooth adapter is reported enabled so the service can reach the units.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the connect and disconnect sounds play for 1 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stop() {
        // Observers are disposed first so none runs during teardown; the service is destroyed only
        // if a test created one, and idle runs the work that queued.
        readers.clear();
        if (service != null) service.destroy();
        idle();
        DvirFixture.end(server);
    }

    @Test
    public void ibrightUnitValuesBecomeChannelsAndReachTheEldModels() throws Exception {
        // IbrightUnit.CONNECTION is the connection JSON put on the truck before sign-in.
        Core360Account account = signIn("ibright", IbrightUnit.CONNECTION);
        IbrightUnit unit = new IbrightUnit();
        List<Optional<Boolean>> moving = new CopyOnWriteArrayList<>();
        List<TelematicEldEvent> events = new CopyOnWriteArrayList<>();
        readers.add(component().eldTelematicModel().vehicleInMotion().subscribe(moving::add));
        readers.add(component().telematicModel().observeTelematicEldEvent().subscribe(events::add));
        bind();

        // Values are sent only once the service has subscribed, shown by the ibd_vehicle_speed
        // key.
        waitFor(() -> unit.subscriptions.containsKey("ibd_vehicle_speed"));
        // set takes alternating key and value strings.
        unit.set("latitude", "41.88", "longitude", "-87.63", "gps.hdop", "2", "speed.kmph", "72.5", "odometer", "12345.6",
                "motion.moving", "true", "eld.motion", "true");
        // log sends a record of the named type as key and value pairs, its time formatted by utc.
        unit.log("eld_motion", "driver.id", DRIVER, "time", utc(new Date()), "eld.motion", "true", "eld.distance", "12345.6",
                "eld.enginehours", "1500.5", "pos.latitude", "41.88", "pos.longitude", "-87.63");

        // The wait passes once speed 72.5, odometer 12345.6 and a location have all been written.
        waitFor(() -> channel(account, "VehicleSpeed").getDouble(0.0) == 72.5 && channel(account, "Odometer").getDouble(0.0) == 12345.6
                && channel(account, "Location").getLocation() != null);
        assertEquals(41.88, channel(account, "Location").getLocation().getLatitude(), 0.001);
        assertTrue(channel(account, "IsTelematicsConnected").getBoolean(false));
        // vehicleInMotion emits Optional values; the wait looks for Optional.of(true).
        waitFor(() -> moving.contains(Optional.of(true)));
        TelematicEldEvent motion = event(events, "moving");
        assertEquals(12345.6, motion.ecmDistance, 0.001);
        assertTrue(motion.isIdentified);
        // the diagnostic sent alongside is a copy of the record's event, with its odometer, hours and position
        TelematicEldEvent diagnostic = event(events, "dataDiagnosticClear");
        assertEquals(12345.6, diagnostic.ecmDistance, 0.001);
        assertEquals(1500.5, diagnostic.engineHours, 0.001);
        assertEquals(41.88, diagnostic.position.lat, 0.001);
        // The unit's received text must hold a login element naming the client.
        assertTrue(unit.received.toString().contains("<login name=\"demo-client\""));
    }

    @Test
    public void ibrightEldEventsAreIdentifiedOnlyForTheSignedInDrivers() throws Exception {
        Core360Account account = signIn("ibright", IbrightUnit.CONNECTION);
        IbrightUnit unit = new IbrightUnit();
        List<TelematicEldEvent> events = new CopyOnWriteArrayList<>();
        readers.add(component().telematicModel().observeTelematicEldEvent().subscribe(events::add));
        bind();
        waitFor(() -> unit.subscriptions.containsKey("ibd_vehicle_speed"));

        // Bob takes over from Ann
        component().driverModel().loginToDrivers(account, "user-bob", false);
        component().driverModel().signOutDriver(account, DRIVER);
        // This waits until the unit has received a value attribute with the new driver's id.
        waitFor(() -> unit.received.toString().contains("value=\"user-bob\""));
        // An engine record for the signed-in driver, then a motion record for the signed-out one.
        unit.log("eld_enginerunning", "driver.id", "user-bob", "time", utc(new Date()), "eld.enginerunning", "true");
        unit.log("eld_motion", "driver.id", DRIVER, "time", utc(new Date()), "eld.motion", "true");

        assertTrue(event(events, "enginePowerUp").isIdentified);
        // The motion event is not identified because its record names a driver who is no longer
        // signed in.
        assertFalse(event(events, "moving").isIdentified);
    }

    @Test
    public void ibrightUnitThatEndsItsStreamIsReportedDisconnectedThenReconnected() throws Exception {
        Core360Account account = signIn("ibright", IbrightUnit.CONNECTION);
        IbrightUnit unit = new IbrightUnit();
        bind();
        waitFor(() -> channel(account, "IsTelematicsConnected").getBoolean(false));

        // hangUp ends the unit's stream, so the connected flag should drop.
        unit.hangUp();
        waitFor(() -> !channel(account, "IsTelematicsConnected").getBoolean(true));
        // Two sessions show the service opened a new one, and the connected flag is true again.
        waitFor(() -> unit.sessions == 2 && channel(account, "IsTelematicsConnected").getBoolean(false));
    }

    /** The account's GenX unit, connected once the service binds and finds it. */
    private GenxUnit connectGenx(Core360Account account) throws Exception {
        // The unit uses the name GENX-101, the same btName put on the truck.
        GenxUnit unit = new GenxUnit("GENX-101");
        bind();
        // advertise is polled until it returns true, then accept completes the link.
        waitFor(unit::advertise);
        unit.accept();
        waitFor(() -> channel(account, "IsTelematicsConnected").getBoolean(false));
        return unit;
    }

    @Test
    public void genxUnitNotificationsBecomeChannelsAndEldEvents() throws Exception {
        // The package manager is made to report Bluetooth LE support before sign-in.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Core360Account account = signIn("genx", "{\"btName\":\"GENX-101\"}");
        List<TelematicEldEvent> events = new CopyOnWriteArrayList<>();
        List<VINData> vins = new CopyOnWriteArrayList<>();
        readers.add(component().telematicModel().observeTelematicEldEvent().subscribe(events::add));
        readers.add(component().telematicModel().observeVIN().subscribe(vins::add));
        GenxUnit unit = connectGenx(account);

        // a unit that has not read the VIN yet sends NOVIN
        unit.notify(GenxUnit.HOS, GenxUnit.VIN, "NOVIN".getBytes());
        unit.notify(GenxUnit.HOS, GenxUnit.VIN, "1XKYD49X0MJ000101".getBytes());
        // Sixteen little-endian bytes; the puts fill them exactly, 1 + 4 + 4 + 1 + 2 + 4 = 16.
        ByteBuffer ecm = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        ecm.put((byte) 72).putInt(1234560).putInt(1234560).put((byte) 0).putShort((short) 1800).putInt(90000);
        unit.notify(GenxUnit.HOS, GenxUnit.ECM, ecm.array());
        // The line carries the current time as whole seconds since the epoch.
        unit.notify(GenxUnit.VSP, GenxUnit.RX, ("+DOTELD:17,13," + System.currentTimeMillis() / 1000 + ",-,0,A,12345.6,0,1500.2,0,41.88,-87.63\r\n").getBytes());

        waitFor(() -> channel(account, "VehicleSpeed").getDouble(0.0) == 72 && channel(account, "Odometer").getDouble(0.0) == 12345.6
                && channel(account, "IsEngineRunning").getBoolean(false) && channel(account, "EngineHours").getDouble(0.0) == 1500);
        // Only one VIN reaches observers: the NOVIN notification yields none.
        waitFor(() -> vins.size() == 1);
        assertEquals("1XKYD49X0MJ000101", vins.get(0).getVIN());
        TelematicEldEvent driving = event(events, "moving");
        assertEquals("genx", driving.telematicDeviceOrigin);
        assertEquals(12345.6, driving.ecmDistance, 0.001);
        assertTrue(driving.isIdentified);
        // commands records the text written to the unit; this exact command must be among it.
        assertTrue(GenxUnit.commands.contains("AA DOTELD TE 51\r\n"));

        // drop ends the link, so the connected flag should go false.
        unit.drop();
        waitFor(() -> !channel(account, "IsTelematicsConnected").getBoolean(true));
    }

    @Test
    public void genxEventsSentTogetherWithTheEndOfTheListAreAllDelivered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Core360Account account = signIn("genx", "{\"btName\":\"GENX-101\"}");
        List<TelematicEldEvent> events = new CopyOnWriteArrayList<>();
        readers.add(component().telematicModel().observeTelematicEldEvent().subscribe(events::add));
        GenxUnit unit = connectGenx(account);

        // the unacknowledged list comes in one notification: two events, then its end
        long now = System.currentTimeMillis() / 1000;
        // Both records and the END marker arrive in a single notification.
        unit.notify(GenxUnit.VSP, GenxUnit.RX, ("+DOTELD:20,14," + now + ",-,0,A,12345.6,0,1500.2,0,41.88,-87.63\r\n"
                + "+DOTELD:21,13," + now + ",-,0,A,12345.6,0,1500.2,0,41.88,-87.63\r\n+DOTELD:END\r\n").getBytes());

        // Only stationary and moving events are counted; two means neither record was lost
        // alongside the END marker.
        waitFor(() -> events.stream().filter(e -> "stationary".equals(e.eventType) || "moving".equals(e.eventType)).count() == 2);
    }

    @Test
    public void wvaGatewayValuesAndAlarmsBecomeChannels() throws Exception {
        WvaGateway gateway = WvaGateway.get();
        // The gateway's values are set before sign-in so the first reads see them; the odometer
        // channel shows this divided by 1000, 12345600 becoming 12345.6.
        gateway.values.put("HiResTotalDistance", 12345600.0);
        gateway.values.put("VehicleSpeed", 0.0);
        gateway.values.put("EngineSpeed", 800.0);
        // This signs in with the truck's default unit, so fitTruck is not called.
        Core360Account account = DvirFixture.signIn(server);
        List<Optional<Boolean>> moving = new CopyOnWriteArrayList<>();
        readers.add(component().eldTelematicModel().vehicleInMotion().subscribe(moving::add));
        bind();

        waitFor(() -> channel(account, "IsTelematicsConnected").getBoolean(false));
        assertEquals(12345.6, channel(account, "Odometer").getDouble(0.0), 0.001);
        assertTrue(channel(account, "IsEngineRunning").getBoolean(false));
        // The service has put an alarm on VehicleSpeed, which change below sets off.
        assertTrue(gateway.alarms.contains("VehicleSpeed"));
        gateway.change("VehicleSpeed", 88);
        waitFor(() -> channel(account, "VehicleSpeed").getDouble(0.0) == 88 && moving.contains(Optional.of(true)));
    }

    @Test
    public void pluginsGetTheChannelsTheySubscribeTo() throws Exception {
        signIn("ibright", IbrightUnit.CONNECTION);
        // The provider is created under Plugin.NAME as its authority, then listed through install.
        Plugin plugin = install(Robolectric.buildContentProvider(Plugin.class).create(Plugin.NAME).get());
        IbrightUnit unit = new IbrightUnit();
        // started, not bound: the plugin's subscriptions alone keep the unit connected
        service = Robolectric.buildService(TelematicService.class).create();

        // The plugin's raw subscription reaches the unit under its name, plugin_fuel.
        waitFor(() -> unit.subscriptions.containsKey("plugin_fuel"));
        unit.set("fuel.level", "63", "speed.kmph", "50");
        // The plugin receives both the channel it subscribed to and its raw subscription.
        waitFor(() -> plugin.received.contains("VehicleSpeed") && plugin.received.contains("plugin_fuel"));
    }

    @Test
    public void bindWhileAPluginIsBeingReadDoesNotLockUp() throws Exception {
        signIn("ibright", IbrightUnit.CONNECTION);
        IbrightUnit unit = new IbrightUnit();
        // The service is started but not bound.
        ServiceController<TelematicService> started = Robolectric.buildService(TelematicService.class).create();
        Plugin plugin = Robolectric.buildContentProvider(Plugin.class).create(Plugin.NAME).get();
        // The latch holds the plugin's query until it is counted down.
        plugin.answer = new CountDownLatch(1);
        // a plugin is installed and is slow to give its subscriptions; meanwhile a reader binds
        install(plugin);
        // The package-added broadcast makes the service query the newly listed plugin, which then
        // waits on the latch.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.plugin")));
        waitFor(() -> plugin.asked);
        // onBind runs on a separate thread so the test thread can watch it block.
        Thread main = new Thread(() -> started.get().onBind(new Intent()));
        main.start();
        // BLOCKED means the binding thread is waiting for a monitor while the plugin's query is
        // held.
        waitFor(() -> main.getState() == Thread.State.BLOCKED);
        // Opening the latch lets the query finish, and with it the bind.
        plugin.answer.countDown();

        // The message is the one reported if the binding thread never ends.
        waitFor("the bind locked up", () -> !main.isAlive());
        // Assigning the service lets stop() destroy it.
        service = started;
        waitFor(() -> unit.subscriptions.containsKey("plugin_fuel"));
    }

    /** Lists the plugin's service as the package manager does once its app is installed. */
    static Plugin install(Plugin plugin) {
        // A ResolveInfo naming the plugin's service class and package, as an installed app's entry
        // would.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.name = Plugin.NAME;
        info.serviceInfo.packageName = "com.example.plugin";
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = "com.example.plugin";
        // Queries for the plugin action now return this entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.norlebex.IBRIGHT_DRIVE_PLUGIN"), info);
        return plugin;
    }

    /** Another app's plugin: its subscriptions (one raw iBright, one channel) and the data the service gives it. */
    public static class Plugin extends ContentProvider {
        static final String NAME = "com.example.plugin.PluginService";
        /**
         * Copy-on-write because insert is called from the service's threads while the test reads.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        /** When set, the plugin answers a query only once this opens (at most 10 s). */
        volatile CountDownLatch answer;
        volatile boolean asked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // asked is set before waiting, so a test can see the query has begun.
            asked = true;
            try {
                // await gives up after 10 seconds even if the latch never opens; its result is
                // ignored.
                if (answer != null) answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Row one is a raw subscription named plugin_fuel on fuel.level with its trigger
            // expression; row two asks for VehicleSpeed changes.
            MatrixCursor cursor = new MatrixCursor(new String[]{"type", "name", "trigger", "channels", "channel"});
            cursor.addRow(new Object[]{"ibright", "plugin_fuel", "anyOf(oneShot(1), change(fuel.level))", "fuel.level", null});
            cursor.addRow(new Object[]{"value-changed", null, null, null, "VehicleSpeed"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the channel name of each delivered value is kept.
            received.add(values.getAsString("channel"));
            return uri;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Gives Truck 101 this unit on the server, then registers and signs Ann in on it. */
    Core360Account signIn(String type, String connection) throws Exception {
        fitTruck(server, type, connection);
        return DvirFixture.signIn(server);
    }

    /** Gives Truck 101 a unit of this type instead of its WVA, on the server. */
    public static void fitTruck(StandIn server, String type, String connection) {
        // deepCopy leaves the stored item untouched until put replaces it with the changed copy.
        JsonObject truck = server.items("master-data/vehicles").get(VEHICLE).deepCopy();
        // The WVA key is removed and the unit's type key is added with its parsed connection JSON.
        truck.remove("digiWva");
        truck.add(type, JsonParser.parseString(connection));
        server.put("master-data/vehicles", truck);
    }

    /** Binds the service as the app's readers do. */
    void bind() {
        // The service is created and bound, and kept in the field so stop() destroys it.
        service = Robolectric.buildService(TelematicService.class).create().bind();
    }

    /** The channel's row in telematic.db, as the app's readers get it (an empty value when there is none). */
    static TelematicData channel(Core360Account account, String name) {
        // getTelematicData can return null when the channel has no row yet.
        TelematicData data = TelematicDataHelper.getTelematicData(RuntimeEnvironment.getApplication(), account, VEHICLE, name);
        return data != null ? data : new TelematicData(account, VEHICLE, name, new org.json.JSONObject(), new Date());
    }

    static TelematicEldEvent event(List<TelematicEldEvent> events, String type) {
        // This waits until an event of the type has arrived, then returns the first one of that
        // type.
        waitFor(() -> events.stream().anyMatch(e -> type.equals(e.eventType)));
        return events.stream().filter(e -> type.equals(e.eventType)).findFirst().get();
    }

    static String utc(Date date) {
        // Fourteen digits, year down to second in UTC; Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}

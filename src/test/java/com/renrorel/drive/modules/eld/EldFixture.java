package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.dvir.DvirFixture;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlebex.drive.account.AuthenticatorActivity;
import com.norlebex.drive.dashboard.DashboardApplication;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.notification.PubnubFactory;
import com.norlebex.drive.telematicservice.TelematicDatabase;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.MainService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * ELD test support: the stand-in servers seeded from stubs/seed.json plus what an ELD tester adds (Ann ELD-enabled on
 * rule set US_70_8 with its statuses and script, the
 * provisioned truck on a GenX unit), the app's own registration and sync, and a sign-in
 * committed as the sign-in workflow's CommitStep does it.
 */
public final class EldFixture {
    static final String ANN = "user-ann";
    static final String RULE_SET = "US_70_8";

    private EldFixture() {
    }

    static StandIn startServer() throws Exception {
        DvirFixture.resetSync();
        StandIn server = startEld(services -> {
            JsonObject truck = services.getAsJsonObject("master-data").getAsJsonArray("vehicles").get(0).getAsJsonObject();
            truck.remove("digiWva");
            truck.add("genx", json("{macAddress:'00:11:22:33:44:66'}"));
        });
        System.setProperty(PubnubFactory.ORIGIN_PROPERTY, server.baseUrl().substring("http://".length()));
        return server;
    }

    /** Starts the stand-ins on stubs/seed.json with Ann ELD-enabled on rule set US_70_8, its statuses and script; more edits the seed's services too. */
    public static StandIn startEld(Consumer<JsonObject> more) throws Exception {
        JsonObject seed = JsonParser.parseReader(new FileReader("stubs/seed.json")).getAsJsonObject();
        JsonObject services = seed.getAsJsonObject("services");
        JsonObject ann = services.getAsJsonObject("master-data").getAsJsonArray("persons").get(0).getAsJsonObject();
        ann.add("driverLogs", json("{eldEnabled:true,primaryRuleSetId:'US_70_8',ruleSetIds:['US_70_8']}"));
        more.accept(services);
        JsonObject ruleSet = services.getAsJsonObject("driver-logs").getAsJsonArray("eld-rule-sets").get(0).getAsJsonObject();
        JsonArray statuses = new JsonArray();
        statuses.add(status("statusOffDuty", "Off duty", ""));
        statuses.add(status("statusOnDutyNotDriving", "On duty", "onDuty onShift paid"));
        statuses.add(status("statusDriving", "Driving", "onDuty inControl onShift moving paid"));
        ruleSet.add("statuses", statuses);
        ruleSet.addProperty("defaultStatusId", "statusOffDuty");
        ruleSet.addProperty("signOutStatusId", "statusOffDuty");
        ruleSet.addProperty("personInChargeStatusId", "statusOnDutyNotDriving");
        ruleSet.addProperty("daysOfHistoryRequired", 8);
        ruleSet.add("script", json("{className:'Rule',src:\"exports.Rule=function(){};exports.Rule.prototype.process="
                + "function(start,logs,tz){return {overall:{elapsed:0,remaining:3600000,burning:true,gaining:false,description:'Shift',resourceId:'shift'}};};\"}"));
        File file = File.createTempFile("eld-seed", ".json");
        Files.write(file.toPath(), new Gson().toJson(seed).getBytes("UTF-8"));
        return StandIn.start(file, 0);
    }

    private static JsonObject status(String id, String name, String flags) {
        JsonObject set = new JsonObject();
        for (String flag : new String[]{"onDuty", "sleeper", "inControl", "onShift", "yardMove", "moving", "paid"}) {
            set.add(flag, json("{value:" + (" " + flags + " ").contains(" " + flag + " ") + ",force:false}"));
        }
        JsonObject status = json("{id:'" + id + "',name:'" + name + "',canSignOut:true,vehicleRequired:false}");
        status.add("statusFlags", set);
        return status;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static DriveAppComponent component() {
        return ((DashboardApplication) RuntimeEnvironment.getApplication()).getOrCreateAppComponent();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Core360Account account() {
        return component().accountModel().getCurrentAccountLegacy();
    }

    /** Registers through the invitation link as a user does, then pulls master data and driver logs as the sync adapter does. */
    static void registerAndSync(StandIn server) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.invitationUrl("INVITE-1")))
                .setClassName(app(), AuthenticatorActivity.class.getName());
        AuthenticatorActivity screen = Robolectric.buildActivity(AuthenticatorActivity.class, link).setup().get();
        waitFor(() -> "Northwind Haulage".equals(((TextView) screen.findViewById(com.norlebex.drive.R.id.account)).getText().toString()));
        shadowOf(screen).clickMenuItem(com.norlebex.drive.R.id.action_submit);
        waitFor(() -> account() != null);
        sync(null);
        waitFor(() -> component().eldDataAccess().mayRuleSet(RULE_SET).blockingGet() != null
                && component().vehicleModel().getVehicleLegacy("veh-101") != null
                && component().userModel().mayUserFromCurrentAccount(ANN).blockingGet() != null);
    }

    /** One run of the Core360 sync adapter, as the sync framework starts it (for one kind of data, or all when null). */
    static void sync(String dataName) throws Exception {
        DvirFixture.sync(dataName);
    }

    /** Registers and syncs, hands the app's Rx computation clock to the test (time moves as it advances it) and starts the main service. */
    static TestScheduler registerWithClock(StandIn server) throws Exception {
        registerAndSync(server);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Robolectric.buildService(MainService.class).create();
        return clock;
    }

    /** Commits Ann's sign-in with the provisioned truck as the sign-in workflow's CommitStep does. */
    static Core360User signIn() {
        component().driverModel().loginToDrivers(account(), ANN, true);
        component().driverModel().ensurePrimaryDriver();
        component().assignmentModel().setAssignment(account(), "veh-101", new String[0]);
        return component().userModel().mayUserFromCurrentAccount(ANN).blockingGet();
    }

    /** A telematic channel value as the telematic service stores it. */
    static void channel(String vehicleId, String channel, Object value) throws Exception {
        TelematicDatabase.insert(app(), account(), new TelematicData(account(), vehicleId, channel, new JSONObject().put(channel, value), new Date()));
    }

    /** A fresh GPS fix, as the location manager reports it. */
    static void gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper, clock advancing, until the condition holds (background threads run meanwhile). */
    static void waitFor(BooleanSupplier condition) {
        DvirFixture.waitFor(300, "condition not met in time", condition);
    }
}

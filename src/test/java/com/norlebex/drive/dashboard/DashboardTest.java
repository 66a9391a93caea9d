/*
 * Robolectric tests that drive the dashboard and the screens around it against a local test
 * server, with one account signed in. setUp starts the server, signs in and writes a cached
 * favicon for each test site. tearDown stops the server and clears the app's static databases, so
 * each test starts as a new process would. Tests build activities and services through Robolectric
 * controllers and act on their views. They then check what the shadow application recorded
 * (started activities and services, dialogs, toasts) or what the card model and databases now
 * hold. Tile choices outlive an activity, so several tests destroy one dashboard and build another
 * to see what reloads.
 */
package com.norlebex.drive.dashboard;

import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.drive.account.datasync.AccountDetailsSyncService;
import com.norlebex.drive.account.datasync.MasterDatabase;
import com.norlebex.drive.dashboard.card.CardService;
import com.norlebex.drive.dashboard.helpers.HomeHelper;
import com.norlebex.drive.dashboard.objects.WebsiteInstrument;
import com.norlebex.drive.dashboard.objects.widgets.MessagingWidgetInstrument;
import com.norlebex.drive.dashboard.settings.SettingsActivity;
import com.norlebex.drive.dashboard.views.InstrumentView;
import com.norlebex.drive.jobs.JobsFixture;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.datasync.SyncStatusProvider;
import com.norlebex.drive.lib.models.NavigationStrategy;
import com.norlebex.drive.lib.plugin.PluginViewData;
import com.norlebex.drive.modules.account.Core360Account;
import com.google.gson.Gson;
import com.norlebex.drive.dashboard.eld.android.ui.EldDashboardActivity;
import com.norlebex.drive.dashboard.shared.android.ui.activities.AppsInstrumentActivity;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.MainService;
import com.renrorel.drive.modules.dvir.DvirFixture;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.renrorel.drive.modules.masterdata.data.DriverLogsUserData;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;

import static com.norlebex.drive.jobs.JobsFixture.component;
import static com.norlebex.drive.jobs.JobsFixture.idle;
import static com.norlebex.drive.jobs.JobsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dashboard, tiles, cards, about, sync status, settings and home capture, for a signed-in driver. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Address used by the tile test: it is put on the clipboard, picked as a Website tile and
     * later expected as the opened URL.
     */
    private static final String SITE = "https://fleet.example.invalid/";
    /** Website tiles are cached per process with the application of their test, so each test uses its own site. */
    private static final String POLICY_SITE = "https://depot.example.invalid/";
    /**
     * The same application object that JobsFixture.component() casts, so views, shadows and the
     * app component all share one process state.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and stopped in tearDown; every test runs against a fresh server.
     */
    private StandIn server;
    private Core360Account account;

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn, which registers and signs in against it.
        server = JobsFixture.start();
        account = JobsFixture.signIn(server);
        // The favicon of the website tile is read from its cache file, so no request leaves the machine.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (String site : new String[] {SITE, POLICY_SITE}) {
            try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), site.replaceAll("[^a-zA-Z0-9.-]", "_")))) {
                // PNG is lossless, so the quality argument of 100 has no effect on the written
                // bytes.
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Also drops the database singletons the app keeps in statics; without this the next test
        // would reopen this test's account databases.
        JobsFixture.stop(server);
    }

    /**
     * Index follows the grid's child order; the cast assumes every grid child is an
     * InstrumentView, which holds for the dashboards built here.
     */
    private static InstrumentView tile(DashboardActivity dashboard, int index) {
        InstrumentsGridLayout grid = dashboard.findViewById(R.id.instrumentsGridLayout);
        return (InstrumentView) grid.getChildAt(index);
    }

    /** Opens the dashboard, picks a menu entry and returns the screen it starts. */
    private Intent fromMenu(int item) {
        // setup() runs the activity through create, start and resume, so the menu exists before it
        // is clicked.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Anything started while the dashboard came up is discarded, so the next read returns only
        // what the menu item started.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(dashboard).clickMenuItem(item);
        // Returns null if the menu item started nothing; the callers pass the result straight to
        // buildActivity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tilesArePlacedClearedAndKeptAcrossRestarts() throws Exception {
        // the first account sync pulls the account's policies, as after a registration
        DvirFixture.syncService(AccountDetailsSyncService.class, "com.renrorel.drive.account.provider");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", SITE));
        // The controller is kept so this dashboard can be paused, stopped and destroyed later,
        // forcing the next one to load the saved tiles.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        // The grid always holds MAX_NUMBER_INSTRUMENTS children, empty tiles included, which is
        // why tile(index) can address any slot.
        assertEquals(DashboardActivity.MAX_NUMBER_INSTRUMENTS, ((InstrumentsGridLayout) dashboard.findViewById(R.id.instrumentsGridLayout)).getChildCount());

        // Tile 0 becomes a Messages widget.
        DvirFixture.pick(dashboard, 0, "Messages");
        assertTrue(tile(dashboard, 0).getInstrument() instanceof MessagingWidgetInstrument);

        // "Website" asks for the address, prefilled from the clipboard.
        DvirFixture.pick(dashboard, 1, "Website");
        // The latest dialog is the address prompt; pressing its positive button accepts the
        // address prefilled from the clipboard set above.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The tile is updated on the main looper after the dialog closes, so the assertion only
        // holds once idle() has run.
        idle();
        assertTrue(tile(dashboard, 1).getInstrument() instanceof WebsiteInstrument);
        // A website tile's instrument id is the address itself.
        assertEquals(SITE, tile(dashboard, 1).getInstrument().id);

        // Long-press then tap clears a tile.
        tile(dashboard, 0).performLongClick();
        // The long-press puts the tile in edit mode; only the tap that follows clears it.
        tile(dashboard, 0).performClick();
        assertNull(tile(dashboard, 0).getInstrument());

        // Destroying the first dashboard before building the second means the tiles seen next come
        // from saved state, not from a live activity.
        controller.pause().stop().destroy();
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The cleared slot stays empty after the restart, while slot 1 keeps its site.
        assertNull(tile(again, 0).getInstrument());
        assertEquals(SITE, tile(again, 1).getInstrument().id);
        // A tap on the website tile opens it.
        tile(again, 1).performClick();
        // The tap starts an ACTION_VIEW intent whose data is the stored address.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SITE, view.getDataString());
    }

    @Test
    public void aTileSetBackToItsSavedChoiceIsKept() {
        // Three dashboards in turn: the first saves Messages, the second clears it and sets it
        // again, the third checks what was saved.
        ActivityController<DashboardActivity> first = Robolectric.buildActivity(DashboardActivity.class).setup();
        DvirFixture.pick(first.get(), 0, "Messages");
        first.pause().stop().destroy();
        ActivityController<DashboardActivity> second = Robolectric.buildActivity(DashboardActivity.class).setup();
        // cleared (and saved), then set back to the choice it was loaded with
        tile(second.get(), 0).performLongClick();
        tile(second.get(), 0).performClick();
        // The tile goes back to the value it was loaded with right after a saved clear; the third
        // dashboard must still show Messages, so this second write has to be stored too.
        DvirFixture.pick(second.get(), 0, "Messages");
        second.pause().stop().destroy();
        DashboardActivity third = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(tile(third, 0).getInstrument() instanceof MessagingWidgetInstrument);
    }

    @Test
    public void policyTilesAreForcedAndTheLockKeepsOthersEmpty() {
        // A policy row is an id/value pair; the value puts the tile type and its address on either
        // side of a pipe, and the id's INSTRUMENT_2 suffix places it in slot 2.
        ContentValues tile = new ContentValues();
        tile.put("id", "com.norlebex.drive.policy.INSTRUMENT_2");
        tile.put("value", "Website|" + POLICY_SITE);
        ContentValues lock = new ContentValues();
        lock.put("id", "com.norlebex.drive.policy.LOCK_DASHBOARD_INSTRUMENTS");
        lock.put("value", "true");
        // Rows are written to the account's master database before the dashboard is built, so they
        // are already there when it reads its tiles.
        MasterDatabase db = MasterDatabase.getFactory().create(app, account);
        db.getWritableDatabase().insert("policy", null, tile);
        db.getWritableDatabase().insert("policy", null, lock);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        InstrumentView forced = tile(dashboard, 2);
        assertEquals(POLICY_SITE, forced.getInstrument().id);
        // A policy tile is flagged both as policy and as locked.
        assertTrue(forced.isPolicy);
        assertTrue(forced.isLocked);

        // A locked empty tile opens no picker, and a policy tile cannot be cleared.
        tile(dashboard, 0).performClick();
        // Any fragment transaction the tap might start runs during idle(), so the null lookup
        // below shows that no picker was opened.
        idle();
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("SelectInstrumentFragment"));
        forced.performLongClick();
        // The same long-press and tap that cleared a tile in the first test; the instrument must
        // survive it here.
        forced.performClick();
        assertNotNull(forced.getInstrument());
    }

    @Test
    public void displayCardShowsThePopupAndAClickRunsAndRemovesIt() {
        // The card's click action: a PendingIntent that opens AboutActivity.
        PendingIntent about = PendingIntent.getActivity(app, 0, new Intent(app, AboutActivity.class), 0);
        // An explicit DISPLAY_CARD intent for CardService. The pkg and id extras together identify
        // the card, the same pair isInDisplay checks.
        Intent display = new Intent("com.renrorel.drive.DISPLAY_CARD").setClassName(app, CardService.class.getName())
                .putExtra("pkg", "com.example.plugin").putExtra("id", 7)
                .putExtra("title", "Fuel low").putExtra("text", "Stop at the next station").putExtra("clickIntent", about);
        // The service is kept so the click intent can later be delivered to this same instance;
        // startCommand takes flags 0 and start id 1.
        ServiceController<CardService> service = Robolectric.buildService(CardService.class, display).create().startCommand(0, 1);
        CardModel cards = component().cardModel();
        assertTrue(cards.isInDisplay("com.example.plugin", 7));

        // The card is shown in a popup dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.findViewById(R.id.recycler_view);
        // The RecyclerView only creates its rows during layout, so it is measured and laid out by
        // hand: 480 wide exactly, at most 800 high.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        View cell = list.getChildAt(0);
        assertEquals("Stop at the next station", ((TextView) cell.findViewById(R.id.text)).getText().toString());
        // Clearing first makes the next started service the one the cell click sends.
        shadowOf(app).clearStartedServices();
        cell.performClick();

        // The click does not act directly: it is sent to the service as a CLICK_CARD intent.
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals("com.renrorel.drive.CLICK_CARD", click.getAction());
        // Delivering that intent to the same service, with start id 2, fires the card's
        // PendingIntent and removes the card.
        service.withIntent(click).startCommand(0, 2);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(cards.isInDisplay("com.example.plugin", 7));
    }

    @Test
    public void aboutListsTheAccountAndSyncStatusSyncsOnLongPress() {
        // The About screen is built from the intent its menu item started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromMenu(R.id.action_about)).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.dataStorageValue)).getText().toString().contains(" free of "));
        ListView accounts = about.findViewById(R.id.account_list);
        // The account list fills in the background, so the test waits until it holds one entry.
        waitFor(() -> accounts.getAdapter().getCount() == 1);

        SyncResult failed = new SyncResult();
        // One I/O exception in the result is what should make the job row read "Failed".
        failed.stats.numIoExceptions = 1;
        // The result is written before the status screen opens, so it is part of what that screen
        // reads.
        SyncStatusProvider.writeSyncResult(app, account, ContentUri.AUTHORITY_JOB, failed, null);
        // Tapping the account opens its sync status.
        accounts.performItemClick(null, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        SyncStatusActivity status = Robolectric.buildActivity(SyncStatusActivity.class, open).setup().get();
        ListView rows = status.findViewById(R.id.sync_status_list);
        // Stays -1 if no job row shows "Failed"; when several match, the loop keeps the last.
        int job = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position.
            View row = rows.getAdapter().getView(i, null, rows);
            if ("job".equals(((TextView) row.findViewById(R.id.sync_item)).getText().toString())
                    && "Failed".equals(((TextView) row.findViewById(R.id.sync_status)).getText().toString())) {
                job = i;
            }
        }
        assertTrue("no failed job sync listed", job >= 0);

        android.accounts.Account device = component().accountModel().getAndroidAccount();
        // Passing true makes the shadow create the status entry if it is missing; the request
        // count is read before the long-press.
        int requests = ShadowContentResolver.getStatus(device, ContentUri.AUTHORITY_JOB, true).syncRequests;
        // The listener is called directly with the row's position, which also serves as its id.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, job, job);
        // One more sync request for the job authority, and a toast naming the synced item.
        assertEquals(requests + 1, ShadowContentResolver.getStatus(device, ContentUri.AUTHORITY_JOB).syncRequests);
        assertEquals("Sync of job started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsHomeModeTurnsHomeCaptureOnAndOff() {
        // HomeActivity's enabled state is what turns home capture on or off.
        ComponentName home = new ComponentName(app, HomeActivity.class);
        PackageManager pm = app.getPackageManager();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, fromMenu(R.id.action_settings)).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content);
        // The fragment's home-mode preference, under the same key homePressLeadsToTheDashboard
        // writes.
        ListPreference mode = (ListPreference) fragment.findPreference("com.norlebex.drive.dashboard.helpers.HOME_MODE");

        // Setting the value alone must change the component: "always" enables HomeActivity and
        // "never" disables it.
        mode.setValue("always");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(home));
        mode.setValue("never");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(home));
    }

    @Test
    public void settingsOpenWithADefaultNavigationAppThatIsNotInTheList() {
        // A browser answers the maps strategy, but browsers are left out of the list of navigation apps.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // A default-category VIEW filter for http, so the browser resolves web view intents.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The stored default has three pipe-separated parts; the last two name the browser's
        // package and activity, so the default is an app the list leaves out.
        NavigationStrategy.setDefault(app, "com.google.android.apps.maps|com.example.browser|com.example.browser.Main");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content);
        ListPreference navigation = (ListPreference) fragment.findPreference("preference_default_navigation_application");
        // The list holds a single entry without the browser, yet the screen still opens and the
        // preference still gets a summary.
        assertEquals(1, navigation.getEntryValues().length);
        assertNotNull(navigation.getSummary());
    }

    @Test
    public void homePressLeadsToTheDashboard() {
        // commit() writes synchronously, so the helper on the next line already sees "always".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.norlebex.drive.dashboard.helpers.HOME_MODE", "always").commit();
        // Enables HomeActivity from the stored mode without opening settings.
        HomeHelper.setHomeActivityEnabledIfRequired(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HomeActivity.class)));

        // The app starts MainService at launch; it brings up the lock-down model the home screen asks.
        Robolectric.buildService(MainService.class).create();
        // Lets the models MainService started finish their main-looper work before the home press.
        idle();
        shadowOf(app).clearNextStartedActivities();
        // A HOME intent limited to this package, so resolution considers only the app's own home
        // activity.
        Intent press = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(press, 0).activityInfo.name);
        // create() alone is enough for HomeActivity to start the dashboard and finish itself.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, press).create().get();
        // the models MainService brings up may start the signed-in driver's pre-trip inspection beside it
        List<String> started = new ArrayList<>();
        // Every started activity is drained into a list, because the order in which they start is
        // not fixed.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        // The list is the failure message, showing what did start.
        assertTrue(started.toString(), started.contains(DashboardActivity.class.getName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBuiltCardKeepsItsLargeIconAndClosesOnClick() {
        Bitmap large = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A one-element array, so the click lambda can set a value the test reads afterwards.
        boolean[] clicked = {false};
        // init takes package, id and title. The popup is turned off so no dialog is shown, and
        // click-to-close makes a click remove the card after running the action.
        Card card = CardImpl.CardBuilder.init("com.example.plugin", 9, "Shift ends").setLargeIcon(large)
                .setGroup("shift").setShowPopup(false).setClickToClose(true).setOnClick(() -> clicked[0] = true).build();
        // The built card holds the same bitmap instance passed to the builder.
        assertSame(large, card.largeIcon);
        assertEquals("shift", card.group);
        CardModel cards = component().cardModel();
        cards.displayCard(card);
        // A click runs the action and, through click-to-close, takes the card out of the model it
        // was shown in.
        card.onClick();
        assertTrue(clicked[0]);
        assertFalse(cards.isInDisplay("com.example.plugin", 9));
    }

    @Test
    public void aPluginRowWithTheBaseColumnsIsRead() {
        // the plugin tile asks the plugin's provider for PluginViewData.PROJECTION, which has no progress column
        MatrixCursor row = new MatrixCursor(PluginViewData.PROJECTION);
        // Values follow PluginViewData.PROJECTION's column order: layout first and bottom text
        // third, the others null.
        row.addRow(new Object[]{PluginViewData.LAYOUT_ICON_BOTTOM_TEXT, null, "Fuel 63 %", null, null});
        // The cursor is moved to its single row before fromCursorRow reads it.
        assertTrue(row.moveToFirst());
        PluginViewData data = PluginViewData.fromCursorRow(row);
        assertEquals("Fuel 63 %", data.bottomText);
        // With no progress column in the projection, progress reads as null rather than failing.
        assertNull(data.progress);
    }

    @Test
    public void turningEldOnAndOffSwitchesTheDashboard() {
        // ELD is switched on before the dashboard is built, so the plain dashboard hands off as
        // soon as it starts.
        setEld(true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The handoff finishes the plain dashboard; its next started activity is the ELD
        // dashboard.
        waitFor(dashboard::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EldDashboardActivity.class.getName(), next.getComponent().getClassName());

        EldDashboardActivity eld = Robolectric.buildActivity(EldDashboardActivity.class, next).setup().get();
        // The ELD dashboard hosts the apps fragment, and its apps text view opens
        // AppsInstrumentActivity.
        assertNotNull(eld.getSupportFragmentManager().findFragmentById(R.id.fragment_apps_instrument));
        eld.findViewById(R.id.text_view_apps).performClick();
        assertEquals(AppsInstrumentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        setEld(false);
        // Built with no intent after ELD is turned off, the ELD dashboard must send the driver
        // back to the plain one.
        Robolectric.buildActivity(EldDashboardActivity.class).setup();
        // Keeps the first activity started after the switch; later ones in the same wait are
        // ignored.
        String[] back = {null};
        waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && back[0] == null) {
                back[0] = started.getComponent().getClassName();
            }
            return back[0] != null;
        });
        assertEquals(DashboardActivity.class.getName(), back[0]);
    }

    /** Signs the driver out, turns ELD on or off for them as a master data sync does, and signs them in again. */
    private void setEld(boolean enabled) {
        DriveAppComponent c = component();
        // Signing out first makes the login below read the updated driver record.
        c.driverModel().signOutAllDrivers(account);
        idle();
        // Finds the fixture driver's row by user id; blockingFirst throws if no row matches.
        Core360UserData driver = c.databaseFactory().usingAppDatabase(db -> db.findAll(Core360UserData.class))
                .filter(u -> DvirFixture.DRIVER.equals(u.getUserId())).blockingFirst();
        // Gson's fromJson parses leniently, so unquoted keys and single quotes are accepted; the
        // boolean is concatenated into the text as true or false.
        driver.setDriverLogs(new Gson().fromJson("{eldEnabled:" + enabled + ",primaryRuleSetId:'US_70_8',ruleSetIds:['US_70_8']}",
                DriverLogsUserData.class));
        // The modified record is upserted and the test blocks until the write completes.
        c.databaseFactory().usingSingleAppDatabase(db -> db.upsert(driver)).blockingGet();
        c.driverModel().loginToDrivers(account, DvirFixture.DRIVER, false);
        // Login is asynchronous, so the test waits until the driver model reports the new ELD
        // state.
        waitFor(() -> c.driverModel().isEldEnabled().blockingGet() == enabled);
    }
}

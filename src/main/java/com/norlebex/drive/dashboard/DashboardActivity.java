/*
 * Runs the dashboard screen: a grid of tiles (instrument views), each holding an instrument that
 * the user picked or that account policy sets. onCreate loads the saved instrument keys, from the
 * state bundle on recreation and from a file otherwise, turns them into instruments, pads or trims
 * the list to MAX_NUMBER_INSTRUMENTS, builds the views and hands them to the grid layout. The
 * shared instrumentViews list is then used by the click handlers, the policy listener and the save
 * path. Tapping an empty tile opens a picker whose choice lands on selectedInstrumentView; a long
 * press marks a tile through the static instrumentViewToClear, and the next tap clears the tile or
 * cancels the mark. User-chosen keys are written back to the file when they change, and each
 * resume checks whether ELD is enabled and, if so, replaces this screen with the ELD dashboard.
 */
package com.norlebex.drive.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.diagnostics.activities.DiagnosticsActivity;
import com.renrorel.drive.android.modules.eld.activities.EldDiagnosticActivity;
import com.renrorel.drive.android.modules.tracking.activities.TrackingDiagnosticActivity;
import com.renrorel.drive.modules.cards.Filters;
import com.renrorel.drive.modules.cards.PopupCardModel;
import com.norlebex.drive.account.security.workflow.WorkflowHelper;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.eld.android.ui.EldDashboardActivity;
import com.norlebex.drive.dashboard.fragments.SelectInstrumentFragment;
import com.norlebex.drive.dashboard.helpers.HomeHelper;
import com.norlebex.drive.dashboard.objects.Instrument;
import com.norlebex.drive.dashboard.objects.InstrumentKey;
import com.norlebex.drive.dashboard.objects.InstrumentKeyFileManager;
import com.norlebex.drive.dashboard.objects.InstrumentPolicyManager;
import com.norlebex.drive.dashboard.objects.InstrumentRepository;
import com.norlebex.drive.dashboard.objects.InstrumentViewManager;
import com.norlebex.drive.dashboard.objects.WebsiteInstrument;
import com.norlebex.drive.dashboard.objects.enums.InstrumentType;
import com.norlebex.drive.dashboard.settings.SettingsActivity;
import com.norlebex.drive.dashboard.views.InstrumentView;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.AssignmentActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.PackageHelper;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.lib.helpers.SotiHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.helpers.UrlHelper;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.VehicleHelper;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.notification.PubnubService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the picker's choice through onInstrumentSelected, which applies it to the tile stored
 * in selectedInstrumentView.
 */
public class DashboardActivity extends AssignmentActivity implements SelectInstrumentFragment.OnInstrumentSelectedListener
{
    /**
     * Name of the file the key file manager reads and writes; pointing it at another name would
     * leave previously saved tiles unread.
     */
    private final static String INSTRUMENTS_SAVE_FILE = "InstrumentSave_01";
    private final static String STATE_INSTRUMENTS = "state_instruments";
    /**
     * Holds the index of the picker's target tile, or -1 from indexOf when no tile is selected.
     */
    private final static String STATE_SELECTED_INSTRUMENT = "state_selected_instrument";
    /**
     * In onCreate the loaded instrument list is padded with nulls or trimmed to this length before
     * any view is built.
     */
    public static final int MAX_NUMBER_INSTRUMENTS = 13;
    /**
     * Static, so it is shared by every dashboard; onDestroy drops it when it is one of this
     * dashboard's tiles. At most one tile shows its clear icon at a time, and the click,
     * long-click and back handlers all reset it to null once the pending clear is resolved.
     */
    public static InstrumentView instrumentViewToClear = null;

    /**
     * Order matters: position i lines up with saved key i, with the saved selected index, and with
     * the index the policy manager reports.
     */
    private final ArrayList<InstrumentView> instrumentViews = new ArrayList<>();
    /**
     * Set by selectInstrument and reset to null once a choice is applied, so a stray selection
     * with no target is ignored.
     */
    private InstrumentView selectedInstrumentView;
    private PopupCardModel popupCardModel;
    private Policy.PolicyChangeListenerImpl policyChangeListener;
    private VehicleModel vehicleModel;

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Used only for the logo image; it is cached in memory and on disk, and EXIF orientation is
     * honoured.
     */
    final static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Registered in onCreate and unregistered in onDestroy, behind the isCreated guard.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action))
            {
                // The caches are reset before the package-name check below, so installing or
                // removing any app clears them, not just this vendor's apps.
                InstrumentRepository.resetWidgetInstruments();
                InstrumentRepository.resetPluginInstruments();
            }
            else if(Intent.ACTION_UID_REMOVED.equals(action))
            {
                log.info("UID Removed");
            }

            // Because the filter uses the package scheme, the data string is a package URI, and it
            // is null when the intent carries no data.
            String pkg = intent.getDataString();
            if(pkg != null)
            {
                // Packages whose URI lacks this text stop here; the branches below only log.
                if(!pkg.contains("com.norlebex"))
                {
                    return;
                }
                else if(Intent.ACTION_PACKAGE_REMOVED.equals(action))
                {
                    log.info("Package removed: {}", pkg);
                }
                else
                {
                    if(Intent.ACTION_PACKAGE_CHANGED.equals(action))
                    {
                        log.info("Package changed: {}", pkg);
                    }
                    else if(Intent.ACTION_PACKAGE_ADDED.equals(action))
                    {
                        log.info("Package added: {}", pkg);
                    }
                    else if(Intent.ACTION_UNINSTALL_PACKAGE.equals(action))
                    {
                        log.info("Package Uninstalled: {}", pkg);
                    }
                }
            }
        }
    };

    /**
     * Set only after onCreate gets past its isFinishing check, so onDestroy skips unregistering
     * listeners and receivers that were never registered.
     */
    protected boolean isCreated = false;

    /**
     * Baseline of keys last loaded or saved; storeInstrumentsState writes the file only when the
     * current keys differ from it.
     */
    private ArrayList<InstrumentKey> storedInstrumentKeys;

    private InstrumentViewManager instrumentViewManager;
    private InstrumentKeyFileManager instrumentKeyFileManager;
    private InstrumentPolicyManager instrumentPolicyManager;

    /**
     * Forwards policy-manager callbacks to the two process methods below, which act on
     * instrumentViews.
     */
    private final InstrumentPolicyManager.IInstrumentPolicyManagerListener instrumentPolicyManagerListener =
            new InstrumentPolicyManager.IInstrumentPolicyManagerListener()
    {

        @Override
        public void onPolicyChanged(int instrumentViewIndex, InstrumentKey instrumentKey)
        {
            processInstrumentPolicyChanged(instrumentViewIndex, instrumentKey);
        }

        @Override
        public void onPolicyLockChanged(boolean isLocked)
        {
            processInstrumentPolicyLockChanged(isLocked);
        }
    };

    /**
     * Cleared in onPause, which ends the subtitle, assignment and ELD subscriptions added while
     * the screen was active.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    private void processInstrumentPolicyLockChanged(boolean isLocked)
    {
        // Applies the policy lock to every tile in the list, not only the policy-set ones.
        instrumentViewManager.setLock(instrumentViews, isLocked);
    }

    private void processInstrumentPolicyChanged(int instrumentViewIndex, InstrumentKey instrumentKey)
    {
        // The index comes from the policy manager and must match the tile order built in onCreate.
        InstrumentView instrumentView = instrumentViews.get(instrumentViewIndex);
        instrumentViewManager.updateToCurrentPolicySetInstrument(instrumentView, instrumentKey,
                                                                  true); //we want a reset here
    }

    /**
     * Only the dashboard logo policy is handled; any other name falls through the switch and does
     * nothing.
     */
    private void processPolicyChanged(String policyName, String value)
    {
        switch(policyName)
        {
            case "com.norlebex.drive.policy.DASHBOARD_LOGO_URL":
                log.info("Logo set to {}", value);

                ImageView logoImageView = findViewById(R.id.logoImage);

                // A layout without a logo view ignores the policy value.
                if(logoImageView == null)
                {
                    return;
                }

                // A null or empty value, or one ending in "noimage", removes the logo instead of
                // loading a URL.
                if(!StringHelper.isNullOrEmpty(value) && !value.endsWith("noimage"))
                {
                    ImageLoader.getInstance().displayImage(value, logoImageView, imageOptions);
                }
                else
                {
                    logoImageView.setImageDrawable(null);
                }
                break;
        }
    }

    @Override
    protected void onAssignmentChanged(Core360Account account, Assignment assignment)
    {
        // The subtitle is refreshed before the base class handles the new assignment.
        setSubtitle(account, assignment);

        super.onAssignmentChanged(account, assignment);
    }

    @Override
    protected void onCurrentUsersChanged(Core360Account account, Collection<String> currentUserIds)
    {
        // take(1) uses only the next assignment emission, so each change of current users rebuilds
        // the subtitle once.
        disposables.add(assignmentModel.observeAssignmentChange()
                .take(1)
                .subscribe(assignmentState -> setSubtitle(account, assignmentState.assignment),
                        e -> log.error("onCurrentUsersChanged", e)));
        super.onCurrentUsersChanged(account, currentUserIds);
    }

    /**
     * Builds the action-bar subtitle from the assignment's vehicles and the account's drivers; for
     * example, with three drivers it reads "<vehicles> - <first driver name> (+2)", and with no
     * drivers only the vehicles part is shown.
     */
    private void setSubtitle(Core360Account account, Assignment assignment) {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        // toList gathers every driver first, so the count and the first driver come from one
        // complete list.
        disposables.add(driverModel.getDriversData(account)
                .toList()
                .flatMapMaybe(drivers -> {

                    // Default the vehicles subtitle
                    String subTitle = VehicleHelper.getAllVehiclesSubtitle(this,
                            vehicleModel.getVehiclesLegacy(assignment));

                    // Append drivers name to the vehicles subtitle
                    int numberOfDrivers = drivers.size();
                    if (numberOfDrivers > 0) {
                        Core360User driver = drivers.get(0);

                        // A null first driver leaves the subtitle as vehicles only, even when more
                        // drivers follow.
                        if (driver != null) {
                            subTitle += " - " + driver.getName();
                            if (numberOfDrivers > 1) {
                                subTitle += " (+" + (numberOfDrivers - 1) + ")";
                            }
                        }
                    }

                    // An empty Maybe skips the subscriber, so setSubtitle is never called with
                    // null.
                    return subTitle != null ? Maybe.just(subTitle) : Maybe.empty();
                })
                .observeOn(schedulerProvider.ui())
                .subscribe(actionBar::setSubtitle,
                        error -> log.error("setSubtitle error ", error)));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate and setContentView, so the inflated views
        // use it.
        setTheme(R.style.Theme_Ibright);

        super.onCreate(savedInstanceState);

        log.debug("onCreate");

        vehicleModel = DriveApplication.getAppComponent(this).vehicleModel();

        // The widget cache is reset on every create, even when the activity is about to finish.
        InstrumentRepository.resetWidgetInstruments();

        // IMPORTANT - Don't complete setup if activity is currently finishing.
        if(isFinishing())
        {
            // An early return leaves isCreated false, so onDestroy does not touch the listeners
            // that were never set up.
            return;
        }

        popupCardModel = DriveApplication.getAppComponent(this).popupCardModel();

        setContentView(R.layout.activity_dashboard);

        ActivityHelper.setupToolbar(this, R.id.statusBar);

        instrumentKeyFileManager = new InstrumentKeyFileManager(this, INSTRUMENTS_SAVE_FILE);

        // Saved state wins over the file, which keeps unsaved changes after a configuration
        // change.
        storedInstrumentKeys = restoreInstrumentsState(savedInstanceState, instrumentKeyFileManager);

        accountModel.setupOnApplicationReady();

        // Set before the receiver and listeners below are registered; onDestroy relies on it to
        // undo them.
        isCreated = true;

        final InstrumentsGridLayout layout = findViewById(R.id.instrumentsGridLayout);

        View.OnClickListener onClickListener = createSingleClickListener();
        View.OnLongClickListener onLongClickListener = createLongClickListener();

        Core360Account activeAccount = accountModel.getCurrentAccountLegacy();
        instrumentPolicyManager = new InstrumentPolicyManager(this, activeAccount);
        instrumentViewManager = new InstrumentViewManager(this, onClickListener, onLongClickListener);

        startPubNubService();
        registerReceiver();

        // Null keys give null entries, which become empty tiles.
        ArrayList<Instrument> savedInstruments = InstrumentRepository.getInstruments(getApplication(), storedInstrumentKeys);
        // For example, nine saved keys give four extra null slots, and fifteen lose the last two.
        adjustListToFixedSize(savedInstruments, MAX_NUMBER_INSTRUMENTS);

        // The list is a field, so it is emptied before being refilled from the loaded instruments.
        instrumentViews.clear();
        instrumentViewManager.createInstrumentViews(this, savedInstruments, instrumentViews);
        // The policy-set instruments and their lock are applied to the same list after the user
        // tiles exist.
        instrumentViewManager.createPolicySetInstrumentViews(instrumentPolicyManager.instrumentPolicies,
                                                             instrumentPolicyManager.policySetInstrumentsLock,
                                                             instrumentViews);
        // Registered only after the views exist, because the callbacks index into instrumentViews.
        instrumentPolicyManager.registerForPolicyChanges(instrumentPolicyManagerListener);
        instrumentViewManager.addInstrumentViews(layout, instrumentViews);

        // A picker retained across recreation still calls the old activity, so it is handed this
        // one and its target tile again.
        SelectInstrumentFragment instrumentFragment = (SelectInstrumentFragment) getSupportFragmentManager()
                .findFragmentByTag(SelectInstrumentFragment.class.getSimpleName());
        // A stored index of -1 means no tile was the picker's target, so the listener is not
        // reattached.
        if (instrumentFragment != null && savedInstanceState != null
                && savedInstanceState.getInt(STATE_SELECTED_INSTRUMENT, -1) >= 0)
        {
            selectedInstrumentView = instrumentViews.get(savedInstanceState.getInt(STATE_SELECTED_INSTRUMENT));
            instrumentFragment.setInstrumentSelectListener(this);
        }

        // Watches only the logo policy and routes each change to processPolicyChanged.
        policyChangeListener = new Policy.PolicyChangeListenerImpl(this, activeAccount,
                "com.norlebex.drive.policy.DASHBOARD_LOGO_URL")
        {
            @Override
            public void onChange(String policyName, String policyValue)
            {
                processPolicyChanged(policyName, policyValue);
            }
        };

        policyChangeListener.register();

        ActivityHelper.showOverflowMenu(this);

        HomeHelper.setHomeActivityEnabledIfRequired(this);

        // Sets the first subtitle from the current account and assignment; later changes arrive
        // through the override methods above.
        setSubtitle(activeAccount, getAssignment());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        log.info("onNewIntent");

        // The pager may be missing from the layout, in which case a new intent does nothing here.
        DashboardViewPager dashboardViewPager = findViewById(R.id.dashboardViewPager);

        if(dashboardViewPager != null)
        {
            dashboardViewPager.home();
        }
    }

    @Override
    protected void onResume()
    {
        // Runs before super.onResume, so tiles whose apps were uninstalled while away are emptied
        // first.
        cleanInstrumentView();

        log.debug("onResume");
        // A filter built from the pattern ".*" is set while the dashboard is visible; onPause
        // resets it to null.
        popupCardModel.setFilter(Filters.removePackageRegexMatch(".*"));
        super.onResume();

        // The base class may finish the activity during resume; then the event and the ELD check
        // are skipped.
        if(isFinishing())
        {
            return;
        }

        LegacyApplication.getAppComponent(this).eventBroadcast()
                .postEvent(WorkflowHelper.buildEventKey("event_dashboard", 0));

        checkEldStatus();
    }

    @Override
    protected void onPause()
    {
        // Undoes the filter set in onResume.
        popupCardModel.setFilter(null);
        log.debug("onPause");
        // clear rather than dispose keeps the container usable for subscriptions added on the next
        // resume.
        disposables.clear();
        super.onPause();
    }

    /**
     * Check packages for removed instruments. If an instrument was removed, this will
     * reset the instrument tile, allowing users to select a new instrument.
     */
    private void cleanInstrumentView() {
        InstrumentView instrumentView;
        Instrument instrument;

        for (InstrumentView view : instrumentViews) {
            instrumentView = view;
            instrument = instrumentView.getInstrument();

            if (instrument != null) {
                // The emptied tile is not saved here; its null key reaches the file the next time
                // storeInstrumentsState runs.
                if (!PackageHelper.isPackageInstalled(DashboardActivity.this, instrument.pkg)) {
                    instrumentView.setInstrument(null);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Policy tiles are saved as null, so only user choices survive recreation, while positions
        // still line up with the tiles.
        ArrayList<InstrumentKey> instrumentKeys = getInstrumentKeysExcludingPolicySet();

        ArrayList<String> strings = new ArrayList<>();
        for(InstrumentKey key : instrumentKeys)
        {
            // Null keys stay in the list as null strings to keep each tile at its index.
            strings.add(key != null ? key.toString() : null);
        }

        outState.putStringArrayList(STATE_INSTRUMENTS, strings);
        // Records -1 when no picker target is set, and onCreate checks for that value.
        outState.putInt(STATE_SELECTED_INSTRUMENT, instrumentViews.indexOf(selectedInstrumentView));

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        log.debug("onDestroy");

        // Saves the tiles and unregisters the logo listener, package receiver and policy listener,
        // only if onCreate finished its setup.
        if (isCreated)
        {
            policyChangeListener.unregister();
            storeInstrumentsState();
            unregisterReceiver(packageReceiver);
            instrumentPolicyManager.unregisterForPolicyChanges();
            isCreated = false;
        }
        // The static mark is dropped only when it belongs to this activity's tiles, so a pending
        // clear on another dashboard is kept.
        if (instrumentViewToClear != null && instrumentViews.contains(instrumentViewToClear))
        {
            instrumentViewToClear = null;
        }
        super.onDestroy();
    }

    /**
     * With no bundle the keys come from the file; a bundle without the list gives an empty list,
     * which onCreate pads to all-null tiles.
     */
    private ArrayList<InstrumentKey> restoreInstrumentsState(Bundle savedInstanceState, InstrumentKeyFileManager instrumentKeyFileManager) {
        ArrayList<InstrumentKey> instrumentKeys = new ArrayList<>();

        if (savedInstanceState == null) {
            // This replaces the empty list created above with whatever the file manager returns.
            instrumentKeys = instrumentKeyFileManager.readInstrumentKeysFromFile();
        } else {
            ArrayList<String> strings = savedInstanceState.getStringArrayList(STATE_INSTRUMENTS);

            if (strings != null) {
                for (String string: strings) {
                    // InstrumentKey.create reverses the toString used when saving, and nulls stay
                    // null.
                    instrumentKeys.add(string != null ? InstrumentKey.create(string) : null);
                }
            }
        }

        return instrumentKeys;
    }

    private void storeInstrumentsState() {
        ArrayList<InstrumentKey> instrumentKeys = getInstrumentKeysExcludingPolicySet();

        // The file is written only when the current keys differ from the baseline loaded in
        // onCreate or last saved. The baseline is updated after each save.
        if (!checkListContentsAreEqual(instrumentKeys, storedInstrumentKeys)) {
            instrumentKeyFileManager.saveInstrumentKeysToFile(instrumentKeys);
            // The saved list becomes the new baseline, so an unchanged later call skips the write.
            storedInstrumentKeys = instrumentKeys;
        }
    }

    /**
     * Compares two lists element by element, with nulls treated as equal only to nulls; for
     * example, [a, null] against [a, null] is true, [a, null] against [a, b] is false, and lists
     * of different length are unequal.
     */
    private boolean checkListContentsAreEqual(List list1, List list2) {
        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i) == null) {
                if (list2.get(i) != null) {
                    return false;
                }
            } else {
                if (list2.get(i) == null) {
                    return false;
                }
                if (!list1.get(i).equals(list2.get(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    private void startPubNubService()
    {
        // Starts the notification service each time the dashboard is created.
        Intent pubNubService = new Intent(this, PubnubService.class);
        startService(pubNubService);
    }

    private void registerReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_UID_REMOVED);
        filter.addAction(Intent.ACTION_UNINSTALL_PACKAGE);
        // Package broadcasts carry package URIs, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Starts the given activity with a plain intent and no extras.
     */
    protected void openActivity(Class aClass)
    {
        Intent intent = new Intent(this, aClass);
        startActivity(intent);
    }

    /**
     * @return the instrument keys of all instrument views, with null in place of policy set ones.
     */
    private ArrayList<InstrumentKey> getInstrumentKeysExcludingPolicySet()
    {
        ArrayList<InstrumentKey> instruments = new ArrayList<>();

        for(InstrumentView instrumentView : instrumentViews)
        {
            // isPolicy is checked first, so a policy tile's key is never saved, even when it holds
            // an instrument.
            instruments.add(instrumentView.isPolicy ? null : instrumentView.getInstrumentKey());
        }

        return instruments;
    }

    /**
     * @return the instruments currently set on the instrument views.
     */
    @Override
    public ArrayList<Instrument> getCurrentInstruments()
    {
        // Empty tiles are skipped, so the result can be shorter than the number of tiles.
        ArrayList<Instrument> instruments = new ArrayList<>();

        for(InstrumentView instrumentView : instrumentViews)
        {
            if(instrumentView.getInstrument() != null)
            {
                instruments.add(instrumentView.getInstrument());
            }
        }

        return instruments;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.dashboard, menu);

        // Adds policy-driven help items and the device-management entry to the inflated menu.
        ActivityHelper.attachMenuFromPolicy(this, accountModel.getCurrentAccountLegacy(), menu, R.string.help_title, "dashboard");
        SotiHelper.addMobiControlToMenu(this, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Each handled item returns true below; unknown items go to the base class.
        if(id == R.id.action_settings)
        {
            openActivity(SettingsActivity.class);
        }
        else if(id == R.id.action_diagnostics)
        {
            openActivity(DiagnosticsActivity.class);
        }
        else if(id == R.id.action_about)
        {
            openActivity(AboutActivity.class);
        }
        else if(id == R.id.action_change_vehicle)
        {
            SecurityHelper.startChangeVehicle(this);
        }
        else if(id == R.id.action_sign_in)
        {
            SecurityHelper.startSignIn(this, false);
        }
        else if(id == R.id.action_sign_out)
        {
            SecurityHelper.startSignOut(this);
        }
        else if(id == R.id.action_tracking_diagnostics)
        {
            openActivity(TrackingDiagnosticActivity.class);
        }
        else if(id == R.id.action_eld_diagnostics)
        {
            openActivity(EldDiagnosticActivity.class);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onInstrumentSelected(Instrument instrument)
    {
        // onCreate gives a retained picker its target tile again; without one the selection is
        // ignored.
        if(selectedInstrumentView == null)
        {
            log.debug("Selected InstrumentView is null");
            return;
        }

        // A website instrument needs a URL first, so the selection is kept until the dialog's OK
        // applies it.
        if(instrument instanceof WebsiteInstrument)
        {
            showCreateWebsiteInstrumentDialog();
        }
        else
        {
            selectedInstrumentView.setInstrument(instrument);
            // Saves at once, so a choice survives even if onDestroy never runs.
            storeInstrumentsState();
            selectedInstrumentView = null;
        }
    }

    private void showCreateWebsiteInstrumentDialog()
    {
        // Shows an editable URL field prefilled from the clipboard when the clipboard holds one,
        // and empty otherwise.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        builder.setCancelable(true);
        builder.setTitle(R.string.instrument_website_select_title);
        builder.setMessage(R.string.instrument_message_website_select);

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        String clipboardUrl = UrlHelper.getUrlFromClipboard(this);

        if(clipboardUrl == null)
        {
            clipboardUrl = "";
        }
        input.setText(clipboardUrl);

        builder.setView(input);

        builder.setPositiveButton("OK", (dialog, which) -> {
            String inputValue = input.getText().toString();
            // An invalid URL closes the dialog with no change, leaving selectedInstrumentView set
            // for a later choice.
            if(UrlHelper.isValidUrl(inputValue))
            {
                // TODO Add some error handling
                InstrumentKey instrumentKey = new InstrumentKey(inputValue, InstrumentType.Website);
                // The URL-backed key is turned into an instrument by the repository and placed on
                // the selected tile.
                selectedInstrumentView.setInstrument(InstrumentRepository.getInstrument(getApplication(), instrumentKey));
                storeInstrumentsState();
                selectedInstrumentView = null;
            }
        });

        // Cancel leaves the tile unchanged and keeps the selection.
        builder.setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();

        // Keeps the keyboard hidden when the dialog opens, even though the field is prefilled.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    /**
     * Records the target tile and shows the picker under its class's simple name, the tag onCreate
     * uses to find it again after recreation.
     */
    public void selectInstrument(InstrumentView instrumentView)
    {
        SelectInstrumentFragment instrumentFragment = new SelectInstrumentFragment();
        selectedInstrumentView = instrumentView;
        // A retained picker outlives recreation, and onCreate reconnects it to the new activity
        // and target tile.
        instrumentFragment.setRetainInstance(true);
        instrumentFragment.show(getSupportFragmentManager(), instrumentFragment.getClass().getSimpleName());
    }

    /**
     * Marks a tile for clearing on long press; locked, policy and empty tiles consume the press
     * without doing anything.
     */
    private View.OnLongClickListener createLongClickListener()
    {
        return v -> {
            InstrumentView instrumentView = (InstrumentView)v;
            if(instrumentView == null)
                return false;

            if(instrumentView.isLocked || instrumentView.isPolicy)
                return true;

            if(instrumentView.getInstrument() == null)
                return true;

            // When another tile is already marked, this press only cancels that mark and returns
            // false, leaving the press unconsumed; for example, with tile A marked, a long press
            // on B hides A's icon and marks nothing.
            if(instrumentViewToClear != null)
            {
                instrumentViewToClear.hideClearIcon();
                instrumentViewToClear = null;
                return false;
            }
            else
            {
                instrumentView.showClearIcon();
                instrumentViewToClear = instrumentView;
                return true;
            }
        };
    }

    /**
     * The first back press only cancels a pending clear; later presses go home in the pager or
     * fall to the default handling.
     */
    @Override
    public void onBackPressed()
    {
        // Reset any instrumentViewToClear
        if (instrumentViewToClear != null)
        {
            instrumentViewToClear.hideClearIcon();
            instrumentViewToClear = null;
            return;
        }

        // When the home button is captured, back returns the pager home instead of leaving the
        // activity.
        if (HomeHelper.shouldCaptureHomeButton(this))
        {
            DashboardViewPager dashboardViewPager = findViewById(R.id.dashboardViewPager);
            if (dashboardViewPager != null)
            {
                dashboardViewPager.home();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * A tap first resolves any pending clear, then opens the picker for an empty unlocked tile or
     * launches the tile's instrument.
     */
    private View.OnClickListener createSingleClickListener()
    {
        return view -> {
            InstrumentView instrumentView = (InstrumentView) view;
            if (instrumentView == null) return;

            // While a mark is pending, a tap on the marked tile clears and saves it, a tap on any
            // other tile cancels the mark, and neither launches anything.
            if (instrumentViewToClear != null) {
                // If our instrument view to clear is the instrument whose icon is clear, clear it
                if (instrumentViewToClear == instrumentView) {
                    instrumentView.setInstrument(null);
                    storeInstrumentsState();
                } else
                {
                    // Cancel the clear for other instrumentView
                    instrumentViewToClear.hideClearIcon();
                }

                instrumentViewToClear = null;
                return;
            }

            // When a user taps on an open tile, take them to the select instrument dialog unless it is locked
            if (instrumentView.getInstrument() == null) {
                // An empty locked tile ignores taps.
                if (!instrumentView.isLocked)
                {
                    selectInstrument(instrumentView);
                }
            } else {
                // Allow the instrumentView to handle the launch
                instrumentView.getInstrument().launch();
            }
        };
    }

    /**
     * Pads the list with nulls or removes items from its end until its size equals fixedSize; for
     * example, size 10 with fixedSize 13 appends three nulls, and size 15 removes indexes 14 and
     * 13.
     */
    private void adjustListToFixedSize(List<?> obj, int fixedSize)
    {
        if(obj.size() < fixedSize)
        {
            for(int i = obj.size(); i < fixedSize; i++)
            {
                obj.add(i, null);
            }
        }
        else if(obj.size() > fixedSize)
        {
            // Removing from the end keeps the remaining indexes stable while the loop runs.
            for(int i = obj.size(); i > fixedSize; i--)
            {
                obj.remove(i - 1);
            }
        }
    }

    /**
     * Queries the ELD status on each resume; the subscription ends in onPause.
     */
    private void checkEldStatus()
    {
        disposables.add(
                driverModel.isEldEnabled()
                        .subscribe(isEldEnabled -> {
                            if(!isEldEnabled)
                            {
                                return;
                            }

                            Intent eldIntent = new Intent(DashboardActivity.this,
                                                          EldDashboardActivity.class);
                            startActivity(eldIntent);
                            // finish() removes this dashboard, so the ELD dashboard takes its
                            // place.
                            finish();
                        },
                        error -> log.error("Get user eld enabled status error", error)));
    }

}

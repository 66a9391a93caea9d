/*
 * Picks and launches an external navigation app for a coordinate. A static registry maps each
 * strategy key to a strategy that turns coordinates into a view intent. The default app comes from
 * a policy value first and from a stored state row second. navigateTo launches that default and
 * otherwise falls back to showStrategySelection, which either launches the only candidate or opens
 * a picker fragment. Candidates come from listNavigationPackageDetail, which queries each
 * strategy's intent, skips browser packages and keeps the higher-priority strategy for each
 * activity.
 */
package com.norlebex.drive.lib.models;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.fragments.SelectNavigationApplicationFragment;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NavigationStrategy {

    public static final String STATE_ID = "defaultNavigationApplication";
    public static final String COLUMN_NAME_VALUE = "value";
    private static final String BROWSER_URI = "http://www.google.com";

    public static final String TAG = "NavigationStrategy";

    private static final Map<String, NavigationStrategy> STRATEGY_MAP;

    /**
     * Finds the packages that answer a plain http view intent. listNavigationPackageDetail uses
     * them as a blacklist, so browsers that match the http-based strategy intents are not offered
     * as navigation apps.
     */
    private static Set<String> getInstalledBrowserPackages(ContextWrapper context) {
        PackageManager pm = context.getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(BROWSER_URI));
        List<ResolveInfo> browserApps = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        Set<String> packageNames = new HashSet<String>();
        for (ResolveInfo app : browserApps) {
            packageNames.add(app.activityInfo.packageName);
        }
        return packageNames;
    }

    static {
        // The registry is built once at class load. Entries are keyed by getKey, so a strategy
        // with a repeated key would replace the earlier one.
        STRATEGY_MAP = new HashMap<String, NavigationStrategy>();
        add(new GoogleMapsNavigationStrategy());
        add(new GeoNavigationStrategy());
        add(new GoogleNavigationStrategy());
        add(new SygicNavigationStrategy());
        add(new CoPilotNavigationStrategy());
    }

    private static void add(NavigationStrategy strategy) {
        STRATEGY_MAP.put(strategy.getKey(), strategy);
    }

    /**
     * The live HashMap is returned, so callers that modify it change the registry itself.
     */
    public static Map<String, NavigationStrategy> getNavigationStrategy() {
        return STRATEGY_MAP;
    }

    /**
     * The policy value comes first, if NavigationPackageDetail.create accepts it. Otherwise the
     * value comes from the stored state row, a byte blob of a serialized key. The method returns
     * null when there is no cursor, no row or a null blob, or when create rejects the stored
     * value.
     */
    public static NavigationPackageDetail getDefault(ContextWrapper context, Core360Account account) {
        String policyApplication = Policy.getPolicy(context, account, "com.norlebex.drive.policy.NAVIGATION");
        if (policyApplication != null) {
            NavigationPackageDetail detail = NavigationPackageDetail.create(context, policyApplication);
            if (detail != null) {
                return detail;
            }
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ContentUri.getStateUri(STATE_ID), new String[] {
                COLUMN_NAME_VALUE
        }, null, null, null);

        if (cursor == null) {
            return null;
        }

        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            byte[] blob = cursor.getBlob(0);
            if (blob == null) {
                return null;
            }

            // Decodes with the platform default charset, the same one getBytes uses in setDefault.
            String serialized = new String(blob);
            return NavigationPackageDetail.create(context, serialized);
        } finally {
            // Closing in finally covers the early null returns as well as a throw from create.
            cursor.close();
        }
    }

    public static synchronized void setDefault(ContextWrapper context, NavigationPackageDetail detail) {
        setDefault(context, detail.getKey());
    }

    /**
     * Inserts a row with id STATE_ID at the base state URI. getDefault later reads it back through
     * the URI built from STATE_ID.
     */
    public static void setDefault(ContextWrapper context, String appKey) {
        ContentValues values = new ContentValues();
        values.put("id", STATE_ID);
        values.put(COLUMN_NAME_VALUE, appKey.getBytes());
        context.getContentResolver().insert(ContentUri.getStateUri(), values);
    }

    public static void navigateTo(Activity context, Core360Account account, double latitude, double longitude) {
        NavigationPackageDetail defaultApp = getDefault(context, account);
        navigateTo(context, defaultApp, latitude, longitude);

    }

    /**
     * A null detail or an unregistered key skips straight to selection. Any exception from
     * launching, such as a missing activity, is logged and also falls through to selection.
     */
    public static void navigateTo(Activity context, NavigationPackageDetail detail, double latitude, double longitude) {

        if (detail != null && STRATEGY_MAP.containsKey(detail.strategyKey)) {
            try {
                NavigationStrategy strategy = STRATEGY_MAP.get(detail.strategyKey);
                strategy.navigateTo(context, latitude, longitude, detail.packageName, detail.className);
                return;
            } catch (Exception e) {
                // unable to open the application defined by the default, let the user pick one
                RemoteLog.e(TAG, "Unable to open default policy navigation application", e);
            }
        }

        showStrategySelection(context, latitude, longitude);
    }

    /**
     * With exactly one candidate, the method launches it directly. If that launch fails, it shows
     * a toast and returns without the picker. With zero or several candidates, the picker fragment
     * is shown.
     */
    private static void showStrategySelection(Activity context, double latitude, double longitude) {
        Set<NavigationPackageDetail> shortcuts = listNavigationPackageDetail(context);
        if (shortcuts.size() == 1) {
            // no need to have a dialog to select since there is only one app installed
            try {
                NavigationPackageDetail detail = shortcuts.iterator().next();
                if (STRATEGY_MAP.containsKey(detail.strategyKey)) {
                    NavigationStrategy strategy = STRATEGY_MAP.get(detail.strategyKey);
                    strategy.navigateTo(context, latitude, longitude, detail.packageName, detail.className);
                    return;
                }
            } catch (Exception e) {
                // unable to open the only installed application
                RemoteLog.e(TAG, "Unable to open navigation application", e);
                Toast.makeText(context, "Unable to open navigation application", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        SelectNavigationApplicationFragment fragment = new SelectNavigationApplicationFragment();
        // The fragment keeps its coordinates and shortcuts across configuration changes.
        fragment.setRetainInstance(true);
        fragment.setNavigationShortcuts(context, shortcuts);
        fragment.setCoordinates(latitude, longitude);

        FragmentManager fragmentManager = context.getFragmentManager();
        fragment.show(fragmentManager, "Select Navigation Application");
    }

    /**
     * Each strategy's intent is built at 0,0 only to find which activities handle its URI form.
     */
    public static Set<NavigationPackageDetail> listNavigationPackageDetail(ContextWrapper context) {
        PackageManager pm = context.getPackageManager();
        Set<NavigationPackageDetail> apps = new HashSet<NavigationPackageDetail>();
        Set<String> packageBlacklist = getInstalledBrowserPackages(context);

        for (NavigationStrategy strategy : STRATEGY_MAP.values()) {
            List<ResolveInfo> list = pm.queryIntentActivities(strategy.getIntent(0, 0), 0);

            for (ResolveInfo resolveInfo : list) {
                ActivityInfo info = resolveInfo.activityInfo;
                if (packageBlacklist.contains(info.packageName)) {
                    continue;
                }

                NavigationPackageDetail detail = new NavigationPackageDetail();
                detail.strategyKey = strategy.getKey();
                detail.packageName = info.packageName;
                detail.className = info.name;
                detail.name = resolveInfo.loadLabel(pm).toString();
                // Details are equal by package and class, so the same activity found through two
                // strategies collides here. Take an activity that handles both geo (priority 5)
                // and google.navigation (6): whichever order the map yields them in, the set ends
                // up holding the priority 6 detail.
                if (apps.contains(detail)) {
                    // replace the app if the new one has a higher priority
                    boolean isUpgrade = false;
                    int priority = STRATEGY_MAP.get(detail.strategyKey).getPriority();

                    // Removal goes through the iterator and the add is deferred until after the
                    // loop, because changing the HashSet while iterating it would throw
                    // ConcurrentModificationException.
                    Iterator<NavigationPackageDetail> iterator = apps.iterator();
                    while (iterator.hasNext()) {
                        NavigationPackageDetail compareTo = iterator.next();
                        if (!compareTo.equals(detail)) {
                            continue;
                        }

                        if (STRATEGY_MAP.get(compareTo.strategyKey).getPriority() < priority) {
                            iterator.remove();
                            isUpgrade = true;
                        }
                    }

                    if (isUpgrade) {
                        apps.add(detail);
                    }
                } else {
                    apps.add(detail);
                }
            }
        }

        return apps;
    }

    /**
     * Pins the intent to one explicit component, so only the chosen activity receives it.
     */
    protected Intent getIntent(double latitude, double longitude, String packageName, String className) {
        Intent intent = getIntent(latitude, longitude);
        intent.setClassName(packageName, className);
        return intent;
    }

    /**
     * startActivity throws if the component can no longer be started. Both callers catch this.
     */
    protected void navigateTo(ContextWrapper context, double latitude, double longitude, String packageName, String className) {
        context.startActivity(getIntent(latitude, longitude, packageName, className));
    }

    /**
     * Must produce a view intent whose URI form the target apps resolve.
     */
    protected abstract Intent getIntent(double latitude, double longitude);

    /**
     * Must be unique among strategies, since it is both the registry key and the first field of a
     * serialized detail.
     */
    protected abstract String getKey();

    /**
     * When the same activity matches several strategies, the higher value wins.
     */
    protected abstract int getPriority();

}

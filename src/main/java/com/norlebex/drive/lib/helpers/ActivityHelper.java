/*
 * Gathers static Activity utilities: toolbar setup, a forced overflow menu, policy-driven help
 * menu items, launching a form in a separate jobs app, toasts from any thread, and unwrapping a
 * Context to its Activity. Policy help flows from attachMenuFromPolicy, which reads the policy
 * value, to attachMenu, which parses it and adds a menu item whose click opens a viewer or calls
 * startForm. Parse failures show a toast and throw, and attachMenuFromPolicy catches and logs
 * them, so a bad policy value only costs the menu item. Toasts are always shown on the main
 * looper, whichever thread asks.
 */
package com.norlebex.drive.lib.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.lib.lambda.Action1;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActivityHelper {
    protected static final Logger log = LoggerFactory.getLogger(ActivityHelper.class);
    /**
     * Marker MIME value meaning the URI is a form id to hand to startForm, not content to view.
     */
    private static final String MIME_FORM = "form";
    private static final String SCHEME_FILE = "file";

    private ActivityHelper() {
    }

    public static Toolbar setupToolbar(final AppCompatActivity activity, @IdRes int toolbarId) {
        return setupToolbar(activity, toolbarId, false);
    }

    public static Toolbar setupToolbar(final AppCompatActivity activity, @IdRes int toolbarId, boolean showBack) {
        return setupToolbar(activity, toolbarId, showBack, null);
    }

    /**
     * Returns null without touching the action bar when the layout has no view with toolbarId.
     * Otherwise it installs the toolbar as the support action bar, sets the up arrow and runs the
     * optional action on it.
     */
    public static Toolbar setupToolbar(final AppCompatActivity activity, @IdRes int toolbarId, boolean showBack, final Action1<Toolbar> action) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        if (toolbar == null) return null;
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(showBack);
        if (action != null) action.act(toolbar);
        return toolbar;
    }

    /**
     * Clears ViewConfiguration's private sHasPermanentMenuKey flag by reflection, so devices that
     * report a hardware menu key still show the action-bar overflow button. If the field is absent
     * or inaccessible, the error is logged and nothing changes.
     */
    public static void showOverflowMenu(final Activity activity) {

        try {
            final ViewConfiguration config = ViewConfiguration.get(activity);
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (final Exception error) {
            log.error("showOverflowMenu", error);
        }
    }

    public static void attachMenuFromPolicy(final Activity activity, final Core360Account account, final Menu menu, final int id, final String policySet) {
        // The policy key is the fixed prefix plus the upper-cased set name; for example, "main"
        // reads HELP_MENU_MAIN. A missing policy adds no item.
        final String key = "com.norlebex.drive.policy.HELP_MENU_" + policySet.toUpperCase();
        try {
            final String policyValue = Policy.getPolicy(activity, account, key);
            if (null != policyValue) attachMenu(activity, account, menu, id, policyValue);
        } catch (final Exception error) {
            // Catches the exceptions attachMenu throws for unparseable values; the user has
            // already seen a toast by then.
            log.error(error.toString() + " from policy: " + key);
        }
    }

    /**
     * Returning true from the listener marks the click as handled.
     */
    public static void attachMenu(final Activity activity, final Menu menu, final int id, final Action0 action) {
        menu.add(id).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                action.act();
                return true;
            }
        });
    }

    /**
     * Parses a value of one to three newline-separated lines: MIME type, URI and target package;
     * MIME type and URI; or a URI alone. It shows a toast and throws when the value has any other
     * line count, or when a single-line URI has no path.
     */
    public static void attachMenu(final Activity activity, final Core360Account account, final Menu menu, final int id, final String policyValue) throws Exception {
        Uri uri;
        final String mime;
        final String pkg;

        // String.split drops trailing empty strings, so a value ending in a newline counts one
        // line fewer.
        final String[] lines = policyValue.split("\n");

        switch (lines.length) {
            case 3:
                mime = lines[0];
                uri = Uri.parse(lines[1]);
                pkg = lines[2];
                break;
            case 2:
                mime = lines[0];
                uri = Uri.parse(lines[1]);
                pkg = null;
                break;
            case 1:
                uri = Uri.parse(lines[0]);
                final String path = uri.getPath();
                if (path == null) {
                    showToast(activity, "Unable to load help.");
                    throw new Exception("path=null in " + uri);
                }
                final String ext = path.substring(path.lastIndexOf('.') + 1);
                final MimeTypeMap map = MimeTypeMap.getSingleton();

                // Only file URIs get a real MIME type from the extension. Any other scheme is
                // treated as a form id for startForm.
                if (SCHEME_FILE.equals(uri.getScheme())) {
                    mime = map.getMimeTypeFromExtension(ext);
                } else {
                    mime = MIME_FORM;
                }
                pkg = null;
                break;
            default:
                showToast(activity, "Unable to load help.");
                throw new Exception("Unable to load help menu for " + policyValue);
        }

        // A relative URI, one without a scheme, silently adds no menu item.
        if (!uri.isAbsolute()) return;
        // Copies into effectively final locals because the anonymous listener captures them.
        final String finalMime = mime;
        final String finalPkg = pkg;
        final Uri finalUri = uri;

        menu.add(id).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                try {
                    // Two- and three-line values whose MIME line is "form" also take the form
                    // branch.
                    if (!MIME_FORM.equals(finalMime)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // Pinning the package sends the view only to that app; with no package,
                        // Android picks a handler.
                        if (finalPkg != null) intent.setPackage(finalPkg);
                        intent.setDataAndType(finalUri, finalMime);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        String uuid = finalUri.toString();
                        startForm(activity, account, uuid);
                    }
                } catch (final ActivityNotFoundException e) {
                    log.error("Unable to load help viewer for: " + finalUri);
                    showToast(activity, "Unable to load help viewer.");
                }
                return true;
            }
        });
    }

    /**
     * Starts the jobs app's form screen for the given account, with the form id as the intent
     * data. It returns silently for a null account, and with a toast when the dashboard package is
     * not installed.
     */
    public static void startForm(final Context activity, final Core360Account account, final String uuid) {
        if (account == null) return;
        if (!PackageHelper.isPackageInstalled(activity, "com.norlebex.drive.dashboard")) {
            RemoteLog.i(activity.getClass().getName(), "Sign-in or Sign-out Form Policy set, but Jobs not installed");
            showToast(activity, "Jobs app must be installed to complete required forms.");
            return;
        }

        final Intent intent = new Intent();
        // An explicit component name, so only that package's activity can receive the form
        // request.
        intent.setClassName(
                "com.norlebex.drive.dashboard",
                "com.norlebex.drive.jobs.FormActivity"
        );
        intent.putExtra("accountId", account.getId());
        intent.setData(Uri.parse(uuid));
        // NEW_TASK is needed because the context passed in need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void showToast(@NonNull final Context context, final int message) {
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper, because a toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public static void showToast(@NonNull final Context context, final int message, final int gravity) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(gravity,0,0);
            toast.show();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // Reposting calls this method again on the main thread, where it takes the direct branch
        // above.
        handler.post(() -> showToast(context, message, gravity));
    }

    public static void showToast(@NonNull final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    /**
     * Walks down the chain of base contexts until it meets an Activity. It returns null when the
     * chain ends at a context that is neither an Activity nor a wrapper, as with the application
     * context.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

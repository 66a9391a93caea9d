/*
 * Static helpers for other installed apps: checking whether a package is present, opening one of
 * its activities or its store page, listing launcher activities and plugin services, and loading
 * app or service icons at the sharpest density available. Every method is independent and
 * stateless; each takes a Context and works through its PackageManager. startActivity relies on
 * isPackageInstalled to choose between launching the target and sending the user to the store, and
 * startDashboardActivity is startActivity with the dashboard app filled in.
 */
package com.norlebex.drive.lib.helpers;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PackageHelper {

    private PackageHelper() {
    }

    /**
     * Reports true for one hard-coded package without asking the package manager. Any other
     * package counts as installed when getPackageInfo finds it, and as missing when it throws
     * NameNotFoundException.
     */
    @SuppressLint("WrongConstant")
    public static boolean isPackageInstalled(Context context, String targetPackage) {

        if("com.norlebex.drive.jobs".equals(targetPackage)) {
            return true;
        }

        PackageManager pm = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data, so such packages also count as installed here.
            pm.getPackageInfo(targetPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void startActivity(Context context, String appName, String targetPackage, String targetClassName, @Nullable Uri extraData) {
        if (PackageHelper.isPackageInstalled(context, targetPackage)) {
            Intent intent = new Intent();
            intent.setClassName(targetPackage, targetClassName);
            // With no extraData the intent has neither data nor action and relies only on the
            // explicit class name.
            if(extraData != null) {
                intent.setData(extraData);
                intent.setAction(android.content.Intent.ACTION_VIEW);
            }
            try {
                context.startActivity(intent);
            } catch (IllegalStateException | ActivityNotFoundException e) {
                Toast.makeText(context, appName + " is not installed.", Toast.LENGTH_LONG).show();
            }
        } else {

            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + targetPackage));
                context.startActivity(marketIntent);
            } catch (IllegalStateException | ActivityNotFoundException e) {
                Toast.makeText(context, "Unable to navigate to get " + appName + ".", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void startDashboardActivity(Context context, String targetClassName, @Nullable Uri extraData) {
        // The display name and package are fixed, so callers supply only the activity class and
        // optional data.
        startActivity(context, "Renrorel DRIVE", "com.norlebex.drive.dashboard", targetClassName, extraData);
    }

    public static List<ActivityInfo> listLaunchableActivities(Context context) {
        List<ActivityInfo> acts = new ArrayList<>();

        // MAIN with LAUNCHER matches the entry points a home screen shows; each ResolveInfo's
        // ActivityInfo is copied into the list in the order the package manager returns them.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        for (ResolveInfo r : context.getPackageManager().queryIntentActivities(intent, 0)) {
            acts.add(r.activityInfo);
        }
        return acts;
    }

    public static List<ServiceInfo> listPlugins(Context context) {
        List<ServiceInfo> srv = new ArrayList<>();

        // Plugins are the services that answer this custom action; the result is empty when no
        // installed app declares it.
        Intent intent = new Intent("com.norlebex.IBRIGHT_DRIVE_PLUGIN", null);

        for (ResolveInfo r : context.getPackageManager().queryIntentServices(intent, 0)) {
            srv.add(r.serviceInfo);
        }
        return srv;
    }

    public static Drawable getIconFromPackageName(Context context, String packageName) {
        Drawable d = null;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            Context pkgCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            // Densities run from highest to lowest (DENSITY_TV is 213 dpi, below HIGH's 240), so
            // the first non-null drawable is the sharpest copy of the icon the package ships.
            int[] behaviours = {DisplayMetrics.DENSITY_XXXHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
            for (int behaviour : behaviours) {
                try {
                    d = pkgCtx.getResources().getDrawableForDensity(packageInfo.applicationInfo.icon, behaviour);
                    if (d != null) {
                        return d;
                    }
                } catch (final Resources.NotFoundException e) {
                    Log.d("GET_ICON", "NameNotFound for" + packageName + " @ density: " + behaviour);
                } // end of catch

            } // end of behaviours loop

        } catch (Exception e) {
            // Reached when the package or its context cannot be found or loading fails outside the
            // loop; execution still falls through to the loadIcon fallback below.
            Log.e("Instrument", "Error receiving icon : " + e);
        }

        // The fallback lets the package manager choose the icon; null is returned only when the
        // package is not found here either.
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            d = appInfo.loadIcon(pm);

        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }

        return d;
    }

    public static Drawable getIconFromServiceComponentName(Context context, ComponentName serviceComponent) {
        Drawable d = null;
        PackageManager pm = context.getPackageManager();

        Context pkgCtx;
        try {
            pkgCtx = context.createPackageContext(serviceComponent.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        ServiceInfo serviceInfo;
        // Same density search as getIconFromPackageName but for the service's own icon. Unlike
        // that method, any exception other than Resources.NotFoundException returns null with no
        // fallback; only when every density comes back empty or missing does serviceInfo.loadIcon
        // decide.
        try {
            serviceInfo = pm.getServiceInfo(serviceComponent, PackageManager.GET_META_DATA);
            int[] behaviours = {DisplayMetrics.DENSITY_XXXHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
            for (int behaviour : behaviours) {
                try {
                    d = pkgCtx.getResources().getDrawableForDensity(serviceInfo.icon, behaviour);
                    if (d != null) {
                        return d;
                    }
                } catch (final Resources.NotFoundException e) {
                    Log.d("GET_ICON", "NameNotFound for" + serviceComponent.getClassName() + " @ density: " + behaviour);
                } // end of catch

            } // end of behaviours loop

        } catch (Exception e) {
            Log.e("Instrument", "Error receiving icon : " + e);
            return null;
        }

        return serviceInfo.loadIcon(pm);
    }

}

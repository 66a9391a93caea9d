/*
 * Resolves InstrumentKeys to Instrument objects and lists everything that can go on the dashboard,
 * caching results in static per-type tables shared by all callers. getInstrument dispatches on the
 * key type. Application, plugin, website and form lookups check their table first and store a new
 * instance on a miss. Widgets come from a fixed set filled on demand, and the clock widget is
 * built anew on each lookup. getAllInstruments fills the widget, plugin and app tables when they
 * look incomplete, then returns their contents plus one generic website entry. The reset methods
 * force the next listing or lookup to rebuild.
 */
package com.norlebex.drive.dashboard.objects;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.objects.enums.InstrumentType;
import com.norlebex.drive.dashboard.objects.widgets.ChangeVehicleWidgetInstrument;
import com.norlebex.drive.dashboard.objects.widgets.ClockWidgetInstrument;
import com.norlebex.drive.dashboard.objects.widgets.ConnectionMonitorWidgetInstrument;
import com.norlebex.drive.dashboard.objects.widgets.FormsWidgetInstrument;
import com.norlebex.drive.dashboard.objects.widgets.InspectionHistoryWidgetInstrument;
import com.norlebex.drive.dashboard.objects.widgets.JobsWidgetInstrument;
import com.norlebex.drive.dashboard.objects.widgets.MessagingWidgetInstrument;
import com.norlebex.drive.lib.helpers.PackageHelper;
import com.norlebex.drive.lib.helpers.UrlHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InstrumentRepository
{	
	private static final Logger log = LoggerFactory.getLogger(InstrumentRepository.class);

    /**
     * These are the raw package-manager listings; their sizes are compared with the instrument
     * tables to decide whether a table is complete.
     */
    private static List<ActivityInfo> appInfos;
    private static List<ServiceInfo> plugins;

    private static Hashtable<String, ApplicationInstrument> applicationInstruments = new Hashtable<String, ApplicationInstrument>();
    private static Hashtable<String, PluginInstrument> pluginInstruments = new Hashtable<String, PluginInstrument>();
    /**
     * Null until populateWidgets first runs, and again after resetWidgetInstruments; null is the
     * not-loaded signal.
     */
    private static Hashtable<String, WidgetInstrument> widgetInstruments;
    private static Hashtable<String, WebsiteInstrument> websiteInstruments = new Hashtable<String, WebsiteInstrument>();
    private static Hashtable<String, FormInstrument> formInstruments = new Hashtable<>();

    private InstrumentRepository() {}

    public static Instrument getInstrument(Application application, InstrumentKey key)
	{
		// Any type not matched below falls to the widget lookup, which returns null for ids not in
		// the widget table.
		if (key.type == InstrumentType.Application)
		{
            return getApplicationInstrument(application, key);
		}
		else if (key.type == InstrumentType.Website)
		{
			return getWebsiteInstrument(application, key);
		} else if (key.type == InstrumentType.Form) {
            return getFormInstrument(application, key);
        }
		else if (key.type == InstrumentType.Plugin)
        {
            return getPluginInstrument(application, key);
        }
		else // widget
		{
            return getWidgetInstrument(application, key);
        }
	}

    public static ArrayList<Instrument> getInstruments(Application application, final ArrayList<InstrumentKey> keys) {
        ArrayList<Instrument> instruments = new ArrayList<>();
        for (InstrumentKey k : keys) {
            // Null keys and unresolvable keys both give null, so the result keeps one entry per
            // input position, matching the slot layout.
            instruments.add((k != null) ? getInstrument(application, k) : null);
        }
        return instruments;
    }

    private static Instrument getWidgetInstrument(Application application, InstrumentKey key) {
        // The clock is checked before the table and is never put in it, so each call returns a new
        // instance.
        if (key.id.equals("com.norlebex.drive.clock")) return new ClockWidgetInstrument(application);
        // Builds the widget table on first use or after a reset.
        if (!areAllWidgetInstrumentsLoaded()) populateWidgets(application);
        return widgetInstruments.get(key.id);
    }

    public static Instrument getPluginInstrument(Application application, InstrumentKey key)
    {
        PluginInstrument item = pluginInstruments.get(key.id);
        if(item == null )
        {
            // The id must be in package/class form; anything unflattenFromString cannot parse is
            // logged and gives null.
            ComponentName componentName = ComponentName.unflattenFromString(key.id);
            if (componentName == null) {
                log.warn("invalid plugin id: " + key.id);
                return null;
            }
            ServiceInfo info = null;
            PackageManager pm = application.getPackageManager();

            if (pm == null)
                return null;

            try
            {
                // A missing service is logged and leaves info null, which makes the method return
                // null just below.
                info = pm.getServiceInfo(componentName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                log.warn("plugin not found: " + key.id);
            }

            if (info == null)
                return null;

            CharSequence name = info.loadLabel(pm);
            String title = name != null ? name.toString() : componentName.getClassName();

            Drawable icon = PackageHelper.getIconFromServiceComponentName(application, componentName);
            // Stored under the short flattened name, e.g. pkg/.Svc for class pkg.Svc, the same
            // form populateInstalledPlugins uses.
            item = new PluginInstrument(application, componentName.getPackageName(), componentName.flattenToShortString(), title, icon);
            pluginInstruments.put(item.id, item);
        }
        return item;
    }

	private static Instrument getWebsiteInstrument(Application application, InstrumentKey key)
	{
        WebsiteInstrument item = websiteInstruments.get(key.id);
        if (item != null) return item;

		String url = key.id;
		// Invalid URLs give null and are not cached, so they are checked again on each call.
		if (!UrlHelper.isValidUrl(url))
			return null;
		
		Drawable d = application.getResources().getDrawable(R.drawable.ic_dashboard_website);
        item = new WebsiteInstrument(application, url, null, d);
        websiteInstruments.put(item.getInstrumentKey().id, item);
        return item;
	}

    private static Instrument getFormInstrument(Application application, InstrumentKey key) {
        FormInstrument item = formInstruments.get(key.id);
        if (item != null) return item;

        // The id packs newline-separated fields: title, form, and an optional image URL. Example:
        // "Daily check\nform-x" gives title "Daily check", form "form-x" and no image. A one-line
        // id is rejected, and fields past the third are ignored.
        String parts[] = key.id.split("\n");
        if (parts.length < 2) {
            log.warn("invalid form parameters: " + key.id);
            return null;
        }
        // The whole multi-line id stays as the instrument id, so its key matches the cache entry.
        item = new FormInstrument(application, key.id, parts[0], parts[1], parts.length > 2? parts[2] : null);
        formInstruments.put(key.id, item);
        return item;
    }

    public static Instrument getApplicationInstrument(Application application, InstrumentKey key)
    {
        ApplicationInstrument item = applicationInstruments.get(key.id);
        if(item == null )
        {
            final PackageManager pm = application.getPackageManager();

            if (pm == null)
                return null;

            PackageInfo packageInfo = null;
            try
            {
                // key.id is treated as a package name.
                packageInfo = pm.getPackageInfo(key.id, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                log.warn("Application not found: " + key.id);
            }

            // Unknown packages, or packages without applicationInfo, give null and are not cached.
            if (packageInfo == null || packageInfo.applicationInfo == null)
                return null;

            String packageName = packageInfo.packageName;
            CharSequence name = packageInfo.applicationInfo.loadLabel(pm);
            String title = name != null ? name.toString() : packageName;

            Drawable icon = PackageHelper.getIconFromPackageName(application, packageInfo.packageName);

            // The package name serves as both pkg and id, so the table key equals key.id for later
            // hits.
            item = new ApplicationInstrument(application, packageName, packageName, title, icon);
            applicationInstruments.put(item.id, item);
        }
        return item;
    }
	
	public static List<Instrument> getAllInstruments(Application application)
	{
        // Holds the class lock across the whole listing; populateWidgets and
        // resetWidgetInstruments take the same lock.
        synchronized (InstrumentRepository.class) {
            // populate lists if not yet loaded
            if (!areAllWidgetInstrumentsLoaded()) populateWidgets(application);
            if (!areAllPluginInstrumentsLoaded()) populateInstalledPlugins(application);
            if (!areAllApplicationInstrumentsLoaded()) populateInstalledApps(application);

            // Copies the table values, so the returned list is a snapshot in Hashtable iteration
            // order, not sorted.
            List<WidgetInstrument> widgets = new ArrayList<>(widgetInstruments.values());
            List<ApplicationInstrument> applications = new ArrayList<>(applicationInstruments.values());
            List<PluginInstrument> plugins = new ArrayList<>(pluginInstruments.values());

            // all instruments
            List<Instrument> all = new ArrayList<Instrument>();
            // The result holds widgets, then plugins, then apps, then the website entry; form and
            // cached website instruments are not included.
            all.addAll(widgets);
            all.addAll(plugins);
            all.addAll(applications);

            // add generic website once to list of instruments
            Drawable icon = application.getResources().getDrawable(R.drawable.ic_dashboard_website);
            // A new website entry with no URL and the title Website is appended once per call; it
            // is not stored in the website table.
            all.add(new WebsiteInstrument(application, null, "Website", icon));

            return all;
        }
	}

    private static boolean areAllApplicationInstrumentsLoaded() {
        // Compares counts, not contents. Skipped packages, several activities from one package, or
        // apps added by single lookups make the sizes differ, so populateInstalledApps runs again
        // on the next listing.
        return appInfos != null && appInfos.size() == applicationInstruments.size();
    }

    private static boolean areAllPluginInstrumentsLoaded() {
        // Same count test for plugins. Null entries skipped during population also keep the sizes
        // apart.
        return plugins != null && plugins.size() == pluginInstruments.size();
    }

    private static boolean areAllWidgetInstrumentsLoaded() {
        return widgetInstruments != null;
    }

    public static void resetWidgetInstruments() {
        synchronized (InstrumentRepository.class) {
            widgetInstruments = null; // reset so it gets repopulated
        }
    }

    public static void resetPluginInstruments() {
        // With the listing cleared, the next full listing calls populateInstalledPlugins, which
        // replaces the whole plugin table, including entries from single lookups.
        plugins = null; // reset so it gets repopulated
    }

    private static void populateWidgets(Application application) {
        synchronized (InstrumentRepository.class) {
            // A new table replaces the old one, so entries from before a reset are dropped.
            widgetInstruments = new Hashtable<String, WidgetInstrument>();

            WidgetInstrument wi = new ChangeVehicleWidgetInstrument(application);
            widgetInstruments.put(wi.id, wi);

            wi = new MessagingWidgetInstrument(application);
            widgetInstruments.put(wi.id, wi);

            wi = new JobsWidgetInstrument(application);
            widgetInstruments.put(wi.id, wi);

            wi = new FormsWidgetInstrument(application);
            widgetInstruments.put(wi.id, wi);

            wi = new InspectionHistoryWidgetInstrument(application);
            widgetInstruments.put(wi.id, wi);

            // Connection Monitor is only offered when its package is installed
            wi = new ConnectionMonitorWidgetInstrument(application);
            if (PackageHelper.isPackageInstalled(application, wi.pkg)) widgetInstruments.put(wi.id, wi);
        }
    }

    private static void populateInstalledPlugins(Application application) {
        pluginInstruments = new Hashtable<>();

        plugins = PackageHelper.listPlugins(application);

        for (ServiceInfo plugin: plugins) {
            // Entries with a null service, package or class name are skipped.
            if (plugin == null) continue;
            if (plugin.applicationInfo.packageName == null) continue;
            if (plugin.name == null) continue;

            ComponentName component = new ComponentName(plugin.applicationInfo.packageName, plugin.name);
            // Uses the same short flattened form that getPluginInstrument stores under, so both
            // paths share cache entries.
            String id = component.flattenToShortString();

            // if does not already exist in hash table
            if( !pluginInstruments.containsKey(id))
            {
                CharSequence name = plugin.loadLabel(application.getPackageManager());
                String title = name != null ? name.toString() : id;

                Drawable icon = PackageHelper.getIconFromServiceComponentName(application, component);

                PluginInstrument item = new PluginInstrument(application, component.getPackageName(), id, title, icon);
                pluginInstruments.put(item.id, item);
            }
        }
    }

    private static void populateInstalledApps(Application application) {
        // The activity listing is fetched once and never cleared in this class, so later passes
        // walk the same listing.
        if (appInfos == null) appInfos = PackageHelper.listLaunchableActivities(application);

        for( ActivityInfo info : appInfos )
        {
            if (info == null)
                continue;

            // if does not already exist in hash table
            if( !applicationInstruments.containsKey(info.packageName) &&
                    ! info.packageName.equals("com.norlebex.drive.dashboard") &&
                    !info.packageName.equals("biz.iseinc.eFleetSuite"))
            {
                CharSequence name = info.loadLabel(application.getPackageManager());
                String packageName = info.packageName;
                String title = name != null ? name.toString() : packageName;
                Drawable icon = PackageHelper.getIconFromPackageName(application, info.packageName);
                ApplicationInstrument item = new ApplicationInstrument(application, packageName, packageName, title, icon);
                applicationInstruments.put(item.id, item);
            }
        }
    }
}

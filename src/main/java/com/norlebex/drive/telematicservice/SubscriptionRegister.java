/*
 * Tracks which data channels each installed plugin service has asked for, and forwards telematic
 * data on those channels into each plugin's content provider. refresh() runs refreshInternal on a
 * new thread: it lists the plugin services, reads each plugin's subscription rows from its
 * provider, compares them with the stored sets, and tells the subclass about additions and
 * removals through the two abstract callbacks. A refresh is started by onCreate, by package
 * install, change, removal or replacement broadcasts, and by change notifications from a plugin's
 * subscription URI. pluginSubscriptions is guarded by its own monitor and contentObservers by its
 * own. onCreate must come before onDestroy, which unregisters the receiver and all observers.
 */
package com.norlebex.drive.telematicservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.norlebex.drive.lib.helpers.PackageHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.telematicservice.subscriptions.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Keeps a list of data subscriptions obtained from Telematic Services plugins
 */
public abstract class SubscriptionRegister {

    private static final Logger log = LoggerFactory.getLogger(SubscriptionRegister.class);

    private final ContextWrapper context;
    /**
     * new Handler() binds to the Looper of the thread that builds this register, so that thread
     * needs a Looper; the content observers deliver onChange through it.
     */
    private final Handler handler = new Handler();
    /**
     * Keyed by ServiceInfo.name of each plugin service. A plugin gets an entry only once it
     * reports at least one subscription. This map is also the lock for every read and write of
     * subscription state.
     */
    private final Map<String,Set<Subscription>> pluginSubscriptions = new HashMap<>();
    /**
     * At most one observer per URI, because addContentObserver replaces any existing one; guarded
     * by its own monitor.
     */
    private final Map<Uri,ContentObserver> contentObservers = new HashMap<>();

    /**
     * Any matching package broadcast causes a full re-scan rather than an update for just the
     * package named in the intent.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.trace(intent.toString());
            refresh();
        }
    };

    public SubscriptionRegister(@NonNull ContextWrapper context){
        this.context = context;
    }

    /**
     * Starts the first scan in the background, then listens for package events so later installs
     * and removals trigger a re-scan.
     */
    public void onCreate(){
        log.trace("onCreate");
        refresh();

        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of the actions below.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        context.registerReceiver(receiver, filter);
    }

    /**
     * Stops package events first so no new scan adds plugins while they are being torn down; each
     * remaining subscription is still reported to onSubscriptionRemoved.
     */
    public void onDestroy(){
        log.trace("onDestroy");
        context.unregisterReceiver(receiver);

        // Iterates over a copy because removePlugin deletes keys from the map, which would
        // otherwise break the iteration.
        for(String plugin : new HashSet<>(pluginSubscriptions.keySet()))
            for (Subscription s : removePlugin(plugin))
                onSubscriptionRemoved(s);

        // Catches observers that removePlugin never reaches, such as those for plugins that
        // reported no subscriptions and so have no map entry.
        for(Uri uri : new HashSet<>(contentObservers.keySet()))
            removeContentObserver(uri);
    }

    /**
     * Returns a new set with the union of all plugins' subscriptions, so callers can iterate it
     * without holding the lock.
     */
    public Set<Subscription> all(){
        synchronized (pluginSubscriptions) {
            Set<Subscription> result = new HashSet<>();
            for (Set<Subscription> set : pluginSubscriptions.values()) {
                result.addAll(set);
            }
            return result;
        }
    }

    /**
     * Counts plugins that have an entry, not subscriptions: an entry whose set was emptied by a
     * later refresh still makes this true.
     */
    public boolean any(){
        synchronized (pluginSubscriptions) {
            return pluginSubscriptions.size() > 0;
        }
    }

    protected abstract void onSubscriptionAdded(Subscription subscription);
    protected abstract void onSubscriptionRemoved(Subscription subscription);

    public void refresh(){
        // Each call starts its own thread; concurrent refreshes queue on the pluginSubscriptions
        // lock and each recomputes the full diff.
        new Thread(this::refreshInternal).start();
    }

    /**
     * Recomputes every plugin's subscription set and diffs it with the stored one. For example,
     * stored {A,B} and a provider now returning {B,C} gives A in removed and C in added, leaving
     * {B,C} stored.
     */
    private void refreshInternal(){
        // The listener is told after the lock is let go: it takes the service's lock, which a bind
        // holds while it hands data to onTelematicDataReceived here
        List<Subscription> removed = new ArrayList<>(), added = new ArrayList<>();
        //get list of relevant Android packages
        synchronized (pluginSubscriptions) {
            List<ServiceInfo> pluginInfoList = PackageHelper.listPlugins(context);
            log.trace("Plugins found " + pluginInfoList.size());

            Set<String> pluginNames = new HashSet<>();
            // Skips entries with a null ServiceInfo, package name or service name, so only named
            // services become plugin keys.
            for (ServiceInfo plugin : pluginInfoList)
                if (plugin != null
                        && plugin.applicationInfo.packageName != null
                        && plugin.name != null)
                    pluginNames.add(plugin.name);

            // Plugins stored before but no longer listed lose their whole set, and each of its
            // subscriptions is reported as removed.
            Set<String> pluginsRemoved = new HashSet<>(pluginSubscriptions.keySet());
            pluginsRemoved.removeAll(pluginNames);
            for (String pluginName : pluginsRemoved)
                removed.addAll(removePlugin(pluginName));

            for (String pluginName : pluginNames) {
                // Queries the plugin's provider while the lock is held, so a slow provider delays
                // all() and onTelematicDataReceived.
                Set<Subscription> subscriptions = getSubscriptions(pluginName);

                log.trace("Plugin " + pluginName + " requires " + subscriptions.size() + " subscriptions");

                if (pluginSubscriptions.containsKey(pluginName)) {
                    // The stored set is edited in place, so it stays the same object held in the
                    // map.
                    Set<Subscription> current = pluginSubscriptions.get(pluginName);

                    //subscriptions removed for this plugin
                    Set<Subscription> subscriptionRemoved = new HashSet<>(current);
                    subscriptionRemoved.removeAll(subscriptions);

                    for (Subscription s : subscriptionRemoved) {
                        removed.add(s);
                        current.remove(s);
                        log.trace("Subscription removed " + s);
                    }

                    //subscriptions added for this plugin
                    Set<Subscription> subscriptionsAdded = new HashSet<>(subscriptions);
                    subscriptionsAdded.removeAll(current);

                    for (Subscription s : subscriptionsAdded) {
                        added.add(s);
                        current.add(s);
                        log.trace("Subscription added " + s);
                    }
                } else {
                    // A plugin that returns nothing gets no entry, so it takes this branch again
                    // on every refresh.
                    if (subscriptions.size() > 0) {
                        //subscriptions added for this plugin
                        for (Subscription s : subscriptions) {
                            added.add(s);
                            log.trace("Subscription added " + s);
                        }
                        log.trace("Plugin added " + pluginName);
                        pluginSubscriptions.put(pluginName, subscriptions);
                    }

                    //start listening for content provider data changes
                    addContentObserver(getUri(pluginName));
                }
            }

            log.trace("Installed plugins " + pluginSubscriptions.size());
        }

        // Removals are reported before additions, so a subscription that moved between plugins
        // ends up added.
        for (Subscription s : removed)
            onSubscriptionRemoved(s);
        for (Subscription s : added)
            onSubscriptionAdded(s);
    }

    /**
     * Returns the stored set itself after taking it out of the map, or a new empty set for an
     * unknown plugin, and stops watching that plugin's URI.
     */
    private Set<Subscription> removePlugin(String pluginName){
        if(!pluginSubscriptions.containsKey(pluginName))
            return new HashSet<>();

        //stop listening for content provider data changes
        removeContentObserver(getUri(pluginName));

        Set<Subscription> removed = pluginSubscriptions.get(pluginName);
        pluginSubscriptions.remove(pluginName);

        log.trace("Plugin removed " + pluginName);
        return removed;
    }

    /**
     * notifyForDescendants is false, so only changes to the exact subscription URI trigger a
     * refresh.
     */
    private void addContentObserver(Uri uri){
        synchronized (contentObservers) {
            if (contentObservers.containsKey(uri))
                removeContentObserver(uri);

            ContentObserver observer = new ContentObserver(handler) {
                @Override
                public boolean deliverSelfNotifications() {
                    return false;
                }

                @Override
                public void onChange(boolean selfChange) {
                    // The single-argument callback forwards with a null URI, so both callback
                    // forms end in one refresh.
                    this.onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    log.trace("ContentObserver.onChange " + uri);
                    refresh();
                }
            };

            context.getContentResolver().registerContentObserver(uri, false, observer);
            contentObservers.put(uri, observer);
            log.trace("ContentObserver registered for " + uri);
        }
    }

    private void removeContentObserver(Uri uri){
        synchronized (contentObservers) {
            if (!contentObservers.containsKey(uri))
                return;

            ContentObserver observer = contentObservers.get(uri);
            context.getContentResolver().unregisterContentObserver(observer);
            contentObservers.remove(uri);
            log.trace("ContentObserver unregistered for " + uri);
        }
    }

    /**
     * Returns an empty set when the provider gives no cursor. Rows for which
     * Subscription.fromCursor returns null are dropped, and the cursor is closed even if parsing
     * throws.
     */
    private Set<Subscription> getSubscriptions(String pluginName){
        Uri uri = getUri(pluginName);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        Set<Subscription> subscriptions = new HashSet<>();
        if(cursor == null){
            log.trace("cursor == null "+ pluginName);
            return subscriptions;
        }
        try {
            while (cursor.moveToNext()) {
                Subscription subscription = Subscription.fromCursor(pluginName, cursor);
                if (subscription != null)
                    subscriptions.add(subscription);
            }
        }finally {
            cursor.close();
        }
        return subscriptions;
    }

    private Uri getUri(String pluginName){
        // The plugin's service name is used as the provider authority, so a plugin's provider must
        // be registered under its service class name.
        return Uri.parse(
               String.format("content://%s/ibright/subscription", pluginName));
    }

    /**
     * Passes telematic data to the plugins subscribed to its channel
     * @return True if the event was passed to at least one plugin
     */
    public boolean onTelematicDataReceived(TelematicData data){
        // The lock is held across every insert, so refreshes wait until delivery finishes.
        synchronized (pluginSubscriptions) {
            boolean notified = false;
            for (String pluginName : pluginSubscriptions.keySet()) {

                Uri uri = getUri(pluginName);
                // After the first successful insert the loop breaks, so a plugin receives a given
                // record at most once. A failed insert moves on to the plugin's next subscription
                // with the same channel.
                for (Subscription e : pluginSubscriptions.get(pluginName)) {
                    if (StringHelper.equals(data.channel, e.channel)) {
                        try {
                            context.getContentResolver().insert(uri, data.toContentValues());
                            notified = true;
                            break;
                        } catch (IllegalArgumentException e1) {
                            log.debug(String.format("Error writing log %s to %s", data.channel, uri));
                        } catch (Exception e1) {
                            log.error(String.format("Error writing log %s to %s", data.channel, uri), e1);
                        }
                    }
                }
            }

            return notified;
        }
    }
}

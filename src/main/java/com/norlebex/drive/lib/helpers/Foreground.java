/*
 * A process-wide singleton counts started activities through the lifecycle callbacks. The count's
 * step from 0 to 1 fires onBecameForeground, and its step back to 0 fires onBecameBackground. init
 * must run before get, which throws otherwise. A second init returns the existing instance without
 * registering again.
 */
package com.norlebex.drive.lib.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether one of the app's activities is on screen, and tells listeners when the app comes
 * to the foreground or goes to the background. Initialised once from the Application.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified, without a
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Changed only by the lifecycle callbacks, which run on the main thread.
     */
    private int startedActivities;

    public static synchronized Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Throws IllegalStateException when init has not run in this process.
     */
    public static synchronized Foreground get(Context context) {
        if (instance == null)
            throw new IllegalStateException("Foreground is not initialised");
        return instance;
    }

    public boolean isForeground() {
        // True from the first start to the last stop.
        return startedActivities > 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value: going from 0 to 1 notifies, going from 1 to 2
        // does not.
        if (startedActivities++ == 0)
            for (Listener listener : listeners)
                listener.onBecameForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guarded at zero, so a stop without a counted start (for example init called while an
        // activity was already started) cannot drive the count negative.
        if (startedActivities > 0 && --startedActivities == 0)
            for (Listener listener : listeners)
                listener.onBecameBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

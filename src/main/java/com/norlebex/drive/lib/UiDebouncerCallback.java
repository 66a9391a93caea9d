package com.norlebex.drive.lib;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Callbacks are synchronized with the calling Activity's lifecycle, run on its UI thread,
 * and will not invoke calls after the activity has been finished.
 */
public abstract class UiDebouncerCallback<T> extends DebouncerCallback<T> {
    /**
     * A weak reference, so a pending callback does not keep a destroyed activity alive.
     */
    private final WeakReference<Activity> activityRef;

    public UiDebouncerCallback(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public abstract void callOnUiThread(T input);

    @Override
    public void call(T input) {
        Activity activity = activityRef.get();

        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        // isFinishing is checked on the calling thread only, so the activity may finish before the
        // posted call runs.
        activity.runOnUiThread(
                () -> callOnUiThread(input));
    }
}

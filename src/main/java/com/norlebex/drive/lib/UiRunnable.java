/*
 * Adapts UiDebouncerCallback to Runnable: run() calls call(null), which runs uiRun() on the
 * activity's UI thread unless the activity is gone or finishing.
 */
package com.norlebex.drive.lib;

import android.app.Activity;

public abstract class UiRunnable extends UiDebouncerCallback<Void> implements Runnable {
    protected abstract void uiRun();

    public UiRunnable(Activity activity) {
        super(activity);
    }

    @Override
    public void callOnUiThread(Void input) {
        uiRun();
    }

    @Override
    public void run() {
        // The Void input is always null; it only satisfies the generic callback signature.
        call(null);
    }
}

/*
 * Registers itself as a global layout listener on the given root view when constructed. On each
 * layout it compares the root view's height with the visible window frame. Listeners hear only
 * transitions: opened once when the hidden height crosses the threshold, and closed once when it
 * drops back. Layouts that keep the same state notify no one.
 */
package com.norlebex.drive.lib.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes, from how much of the root view's height the
 * visible window frame has lost.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    /**
     * Listeners can only be added; each stays for the helper's lifetime.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View activityRootView;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(visible);
        // Example: a root 1920 px tall and a visible frame of 1100 px leave 820 px hidden. At
        // density 3 the threshold is 300 px, so the keyboard counts as open and 820, bars
        // included, is passed on as its height.
        int heightDiff = activityRootView.getRootView().getHeight() - (visible.bottom - visible.top);
        // more than 100dp hidden is taken as a keyboard, less as status and navigation bars
        boolean opened = heightDiff > 100 * activityRootView.getResources().getDisplayMetrics().density;

        if (opened && !isSoftKeyboardOpened) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : listeners) listener.onSoftKeyboardOpened(heightDiff);
        } else if (!opened && isSoftKeyboardOpened) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) listener.onSoftKeyboardClosed();
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}

/*
 * Pairs a navigation app's package detail with its launcher icon, so the picker grid can show one
 * tappable entry per app. Both values are fixed when the shortcut is built.
 */
package com.norlebex.drive.lib.fragments;

import android.graphics.drawable.Drawable;

import com.norlebex.drive.lib.models.NavigationPackageDetail;

public class NavigationShortcut {
    private final Drawable icon;
    private NavigationPackageDetail strategy;

    public NavigationShortcut(final NavigationPackageDetail strategy, final Drawable icon) {
        this.strategy = strategy;
        this.icon = icon;
    }

    public NavigationPackageDetail getPackageDetail() {
        return strategy;
    }

    public Drawable getIcon() {
        return icon;
    }
}

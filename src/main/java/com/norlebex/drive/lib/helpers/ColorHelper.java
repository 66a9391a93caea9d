/*
 * Recolors a view's shape background from a color resource while keeping the shape itself.
 */
package com.norlebex.drive.lib.helpers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class ColorHelper {
    /**
     * The view's background must be a GradientDrawable; any other drawable fails the cast.
     */
    public static void setBackgroundColor(final Context context, final View view, @ColorRes final int colorId) {
        ((GradientDrawable) view.getBackground()).setColor(ContextCompat.getColor(context, colorId));
    }
}

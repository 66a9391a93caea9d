/*
 * Caches a row's image and placeholder views in the row's tag.
 */
package com.norlebex.drive.jobs.adapters;

import android.widget.ImageView;

import com.norlebex.drive.lib.views.IconPlaceholderView;

class ViewHolder {
    ImageView image;
    IconPlaceholderView placeholder;
}

/*
 * Swaps a row's placeholder for its image once the image has loaded. The other loading callbacks
 * keep the library's empty defaults, so after a failed or cancelled load the placeholder stays as
 * it was.
 */
package com.norlebex.drive.jobs.adapters;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class PlaceholderDisplayListener extends SimpleImageLoadingListener {

    private final ViewHolder holder;

    PlaceholderDisplayListener(ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (holder.image != null) {
            holder.image.setVisibility(View.VISIBLE);
        }
        if (holder.placeholder != null) {
            holder.placeholder.setVisibility(View.GONE);
        }
    }

}

/*
 * Binds a list of `AdhocForm` items to rows built by `ArrayAdapter`, which inflates the row
 * layout. Each row shows the form's display name, or its `_id` if the name is empty, in a
 * placeholder view. If the form has an image URI, the image is loaded asynchronously and swapped
 * in once it arrives. The row's views are looked up once and kept in a `ViewHolder` stored in the
 * row's tag.
 */
package com.norlebex.drive.jobs.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norlebex.drive.R;
import com.norlebex.drive.jobs.models.AdhocForm;
import com.norlebex.drive.lib.views.IconPlaceholderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdhocFormAdapter extends ArrayAdapter<AdhocForm> {

    /**
     * Static, so every adapter instance shares one set of options: memory and disk caching, with
     * EXIF orientation applied.
     */
    static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public AdhocFormAdapter(Context context, int resId, int textViewResourceId) {
        // Starts empty; rows appear only after items are added through the `ArrayAdapter` methods.
        super(context, resId, textViewResourceId, new ArrayList<>());
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        ViewHolder holder;

        // A recycled row already carries its holder, so the `findViewById` lookups run once per
        // row view.
        if (v.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)v.getTag();
        } else {
            holder = new ViewHolder();
            holder.image = v.findViewById(R.id.icon);
            holder.placeholder = v.findViewById(R.id.placeholder);
            v.setTag(holder);
        }

        final AdhocForm form = getItem(position);

        // fall back to the identifier when no display name is given
        String text = form.display != null && ! form.display.isEmpty() ? form.display : form._id;

        if (holder.placeholder != null) {
            holder.placeholder.setText(text);
            holder.placeholder.setVisibility(View.VISIBLE);
        }

        if (holder.image != null) {
            // Hidden on every bind, so a recycled row never shows the previous form's bitmap; the
            // listener reveals it only after the new image loads.
            holder.image.setVisibility(View.GONE);

            if (form.imageUri != null) {
                PlaceholderDisplayListener listener = new PlaceholderDisplayListener(holder);

                ImageLoader.getInstance().displayImage(form.imageUri, holder.image, options, listener);
            } else {
                // Stops a load begun for this recycled `ImageView`'s earlier item from finishing
                // into the current row.
                ImageLoader.getInstance().cancelDisplayTask(holder.image);
            }
        }

        return v;

    }

}

/*
 * Shows sync status entries as rows with the item name, a red "Failed" or green "Success" label
 * and the time of the entry. Row views are recycled through a holder kept in the view tag, and
 * setSyncStatuses swaps the whole list in one step.
 */
package com.norlebex.drive.dashboard.adapters.viewadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.datasync.SyncStatus;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class SyncStatusAdapter extends ArrayAdapter<SyncStatus> {
    private final LayoutInflater inflater;
    private final int resourceId;

    public SyncStatusAdapter(Context context, int rowResource) {
        super(context, rowResource, new ArrayList<>());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resourceId = rowResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SyncStatusViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);

            holder = new SyncStatusViewHolder();
            holder.syncItem = convertView.findViewById(R.id.sync_item);
            holder.status = convertView.findViewById(R.id.sync_status);
            holder.lastSynced = convertView.findViewById(R.id.last_synced);

            convertView.setTag(holder);

        } else {
            holder = (SyncStatusViewHolder) convertView.getTag();
        }

        // All three views, including the colour, are set on every bind, so a recycled row never
        // keeps the previous entry's state.
        SyncStatus syncStatus = getItem(position);
        holder.syncItem.setText(syncStatus.getName(getContext()));
        // hasError alone picks both the label and its colour, so the two always agree.
        holder.status.setText(syncStatus.hasError ? "Failed" : "Success");
        holder.status.setTextColor(syncStatus.hasError ? Color.RED : Color.GREEN);
        holder.lastSynced.setText(DateHelper.toDateTimeString(syncStatus.whenOccurred));

        return convertView;
    }

    public void setSyncStatuses(List<SyncStatus> syncStatuses) {
        // Entries are added to the adapter's own list, so the caller may clear or reuse its list
        // afterwards.
        clear();
        addAll(syncStatuses);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's three text views to skip lookups when a row is recycled.
     */
    static class SyncStatusViewHolder {
        TextView syncItem;
        TextView status;
        TextView lastSynced;
    }
}

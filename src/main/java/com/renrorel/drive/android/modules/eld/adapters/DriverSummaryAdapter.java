/*
 * Lists driver summaries ordered by most recent sign-in, optionally capped at a maximum count,
 * with one or two extra rows beyond the data. setItems keeps a sorted master copy in
 * originalItems, and setDriverSelected rebuilds the visible list from that copy minus the chosen
 * driver. getItemCount adds the extra rows, and getItem returns null for positions past the cap or
 * the data.
 */
package com.renrorel.drive.android.modules.eld.adapters;

import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.EldDriverSummaryData;
import com.norlebex.drive.modules.user.Core360User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DriverSummaryAdapter extends RecyclerAdapter<EldDriverSummaryData> {

    private Core360User primaryDriver;

    private int maximumItemToShow;
    private boolean showAll;

    private List<EldDriverSummaryData> originalItems;

    public DriverSummaryAdapter() {
        showAll = false;
        originalItems = new ArrayList<>();
    }

    @Override
    public EldDriverSummaryData getItem(int position) {
        // Positions at or past the cap give null while collapsed. Positions past the data give
        // null too, which is what the extra rows receive.
        if (!showAll && position >= maximumItemToShow) {
            return null;
        } else if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Example: with 5 items and a cap of 3 while collapsed, the count is 3+1=4. Expanded it is
        // 5+2=7. A cap of 0 or one of at least 5 gives 5+1=6.
        int size = !CollectionHelper.nullOrEmpty(items) ? items.size() : 0;
        if (showAll) {
            return size + countExtraItem();
        } else if (maximumItemToShow == 0 || maximumItemToShow >= size) {
            return size + countExtraItem();
        } else {
            return maximumItemToShow + countExtraItem();
        }
    }

    public int getOriginalItemSize() {
        return originalItems.size();
    }

    private int countExtraItem() {
        // One extra row while collapsed, two while expanded.
        return showAll ? 2 : 1;
    }

    public int getMaximumItemToShow() {
        return maximumItemToShow;
    }

    public void setMaximumItemToShow(int maximumItemToShow) {
        this.maximumItemToShow = maximumItemToShow;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<EldDriverSummaryData> items) {
        // Sorting works on a copy, so the caller's list keeps its own order.
        this.items = new ArrayList<>(items);
        originalItems.clear();

        if (CollectionHelper.nullOrEmpty(items)) {
            notifyDataSetChanged();
            return;
        }

        // most recently signed-in driver first
        Collections.sort(this.items, (driverSummary, driverSummary2) -> Long.compare(driverSummary2.getDriver().getWhenSignedIn().getTime(), driverSummary.getDriver().getWhenSignedIn().getTime()));
        // originalItems holds the full sorted list that setDriverSelected restores from.
        originalItems.addAll(this.items);
        notifyDataSetChanged();
    }

    public Core360User getPrimaryDriver() {
        return primaryDriver;
    }

    public void setPrimaryDriver(Core360User primaryDriver) {
        this.primaryDriver = primaryDriver;
        notifyDataSetChanged();
    }

    public void setDriverSelected(Core360User driver) {

        // Starting again from the full list means a driver hidden by an earlier selection comes
        // back. Only the first summary whose driver equals the given one is removed.
        items = new ArrayList<>(originalItems);
        CollectionHelper.removeOneByPredicate(items, ds -> ds.getDriver().equals(driver));
        notifyDataSetChanged();
    }


}

/*
 * Lists ELD resource entries for one driver and day, with header rows that show only a name and
 * entry rows that also show a from and a to time. The presenter gets the driver and day ids from
 * the intent and is asked to load each time the screen resumes, then hands the rows back through
 * display. Each row's own type value, 0 for a header and 1 for an entry, picks both its layout and
 * how the shared view holder fills it.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.LoadingRecyclerActivity;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.mvp.datas.eldResource.EldResourceData;
import com.renrorel.drive.modules.eld.mvp.datas.eldResource.EldResourceEntry;
import com.renrorel.drive.modules.eld.mvp.presenters.EldResourcePresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldResourceView;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldResourceActivity extends LoadingRecyclerActivity<EldResourceData,
        EldResourceView, EldResourcePresenter> implements EldResourceView {
    private static final Logger log = LoggerFactory.getLogger(EldResourceActivity.class);

    /**
     * Keys written by newInstance and read back in createPresenter; both sides go through these
     * constants.
     */
    private static final String EXTRA_DRIVER_ID = "drver_id";
    private static final String EXTRA_DAY_ID = "day_id";

    public static Intent newInstance(Context context, String driverId, String datId) {
        Intent intent = new Intent(context, EldResourceActivity.class);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_DRIVER_ID, driverId);
        intent.putExtra(EXTRA_DAY_ID, datId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eld_resource;
    }

    @Override
    @NonNull
    public EldResourcePresenter createPresenter() {
        String driverId = getIntent().getStringExtra(EXTRA_DRIVER_ID);
        String datId = getIntent().getStringExtra(EXTRA_DAY_ID);
        // Neither id is checked here, so null extras reach the presenter unchanged.
        return new EldResourcePresenter(DriveApplication.getAppComponent(this), driverId, datId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not only at creation, refreshes the list after returning from
        // another screen.
        getPresenter().startLoadingData();
    }

    @Override
    protected RecyclerCellResolver<EldResourceData, ? extends RecyclerCellView<EldResourceData>>
    createCellResolver() {
        return new RecyclerCellResolver<EldResourceData, RecyclerCellView<EldResourceData>>() {
            @Override
            public int getLayoutId(int holderType) {
                // Any type other than 0 or 1 throws here, so row data must keep its type within
                // these two values.
                switch (holderType) {
                    // header cell
                    case 0:
                        return R.layout.item_eld_resource_cell_header;
                    // entry cell
                    case 1:
                        return R.layout.item_eld_resource_entry;
                    default:
                        throw new IllegalArgumentException("no layout for cell type : " + holderType);
                }
            }

            @Override
            public RecyclerCellView<EldResourceData> createCellView(int holderType, View itemView) {
                switch (holderType) {
                    case 0:
                    case 1:
                        // Both cell types share one holder class; populateViews decides per row
                        // what to fill.
                        return new EldResourceCellViewHolder(itemView);
                    default:
                        throw new IllegalArgumentException("no cell view holder for cell type : " + holderType);
                }
            }

            @Override
            public int getHolderType(int dataType, EldResourceData data) {
                // The holder type comes straight from the row's getType, and the adapter's
                // dataType argument is not used.
                return data.getType();
            }
        };
    }

    @Override
    protected int getContentViewId() {
        return R.id.recycler_view;
    }

    @Override
    public void display(List<EldResourceData> items) {
        // A null or empty list clears the adapter instead of being passed on, and checkListEmpty
        // then updates the empty state in both cases.
        if (CollectionHelper.nullOrEmpty(items)) {
            adapter.clear();
        } else {
            adapter.setItems(items);
        }
        checkListEmpty();
    }

    private static class EldResourceCellViewHolder extends RecyclerCellView<EldResourceData> {

        private AppCompatTextView resTextView;
        private AppCompatTextView timeFromTextView;
        private AppCompatTextView timeToTextView;

        EldResourceCellViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void assignViews(View itemView) {
            resTextView = itemView.findViewById(R.id.text_view_resource);
            timeFromTextView = itemView.findViewById(R.id.text_view_time_from);
            timeToTextView = itemView.findViewById(R.id.text_view_time_to);
        }

        @Override
        protected void populateViews(EldResourceData data, int position) {
            resTextView.setText(data.getName());
            // header cells only show the name
            if (data.getType() == 0) {
                return;
            }
            // Rows of any type other than 0 are cast to EldResourceEntry, so entry rows must be
            // built as that class.
            EldResourceEntry eldEntry = (EldResourceEntry) data;
            // A null time clears that text view.
            if (eldEntry.getTimeFrom() != null) {
                timeFromTextView.setText(DateHelper.toDateTimeString(eldEntry.getTimeFrom()));
            } else {
                // Clearing matters as much as setting: holders are recycled and would otherwise
                // keep a previous row's time.
                timeFromTextView.setText("");
            }
            if (eldEntry.getTimeTo() != null) {
                timeToTextView.setText(DateHelper.toDateTimeString(eldEntry.getTimeTo()));
            } else {
                timeToTextView.setText("");
            }
        }
    }
}

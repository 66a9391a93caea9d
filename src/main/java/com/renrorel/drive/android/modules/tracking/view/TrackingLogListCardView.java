/*
 * Card that holds a recycler list of TrackingLogViewModel rows, which TrackingLogListPresenter
 * supplies through ListMvpView. The overridden hooks configure the card: initView sets the header
 * title, hasLocalScroll turns off local scrolling, and createCellResolver renders every row with
 * one layout and a TrackingLogCellView.
 */
package com.renrorel.drive.android.modules.tracking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.MvpRenrorelCardRecyclerView;
import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingLogViewModel;
import com.renrorel.drive.modules.tracking.mvp.presenters.TrackingLogListPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TrackingLogListCardView
        extends MvpRenrorelCardRecyclerView<TrackingLogViewModel, ListMvpView<TrackingLogViewModel>, TrackingLogListPresenter>
        implements ListMvpView<TrackingLogViewModel> {

    public TrackingLogListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackingLogListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrackingLogListCardView(Context context) {
        super(context);
    }

    public TrackingLogListCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);
        setHeaderTitle(R.string.diagnostic_history_title);
    }

    @Override
    public TrackingLogListPresenter createPresenter() {
        DriveAppComponent di = DriveApplication.getAppComponent(getContext());
        // The presenter gets the tracking model from the application component and the main-thread
        // scheduler.
        return new TrackingLogListPresenter(di.trackingModel(), AndroidSchedulers.mainThread());
    }

    @Override
    protected boolean hasLocalScroll(AttributeSet attrs) {
        // Returns false whatever attributes are passed, so no scroll setting in the layout
        // attributes is consulted here.
        return false;
    }

    @Override
    protected RecyclerCellResolver<TrackingLogViewModel, RecyclerCellView<TrackingLogViewModel>> createCellResolver() {
        // The resolver ignores the view type: every item uses item_diagnostic_history and a
        // TrackingLogCellView. Adding kinds of row means branching on itemViewType and viewType
        // here.
        return new RecyclerCellResolver<TrackingLogViewModel, RecyclerCellView<TrackingLogViewModel>>() {
            @Override
            public int getLayoutId(int itemViewType) {
                return R.layout.item_diagnostic_history;
            }

            @Override
            public RecyclerCellView<TrackingLogViewModel> createCellView(int viewType, View view) {
                return new TrackingLogCellView(view);
            }
        };
    }
}

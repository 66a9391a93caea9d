/*
 * Card with a recycler list of ELD events under the diagnostic-history header. createPresenter
 * builds both the presenter and a shared display helper from the app component. The cell resolver
 * uses one layout for every item and creates an EldDiagCellView that receives that helper.
 */
package com.renrorel.drive.modules.eld.mvp.views;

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
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldEventDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDiagListPresenter;

public class EldDiagListCardView extends MvpRenrorelCardRecyclerView<EldEvent, ListMvpView<EldEvent>, EldDiagListPresenter> implements ListMvpView<EldEvent> {

    /**
     * Assigned only in createPresenter and passed to each cell when it is created, so cells built
     * before createPresenter runs would receive null.
     */
    private EldEventDisplayHelper displayHelper;

    public EldDiagListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EldDiagListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EldDiagListCardView(Context context) {
        super(context);
    }

    public EldDiagListCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);
        setHeaderTitle(R.string.diagnostic_history_title);
        // Both clipping flags are set on the list, so children stay within its bounds and padding.
        this.getListView().setClipChildren(true);
        this.getListView().setClipToPadding(true);
    }

    @Override
    public EldDiagListPresenter createPresenter() {
        DriveAppComponent component = DriveApplication.getAppComponent(getContext());
        // The helper is built here, next to the presenter, from the same component.
        displayHelper = new EldEventDisplayHelper(component);
        return new EldDiagListPresenter(component);
    }


    @Override
    protected RecyclerCellResolver<EldEvent, RecyclerCellView<EldEvent>> createCellResolver() {
        return new RecyclerCellResolver<EldEvent, RecyclerCellView<EldEvent>>() {
            @Override
            public int getLayoutId(int i) {
                // The view type is ignored; every item uses the diagnostic history layout.
                return R.layout.item_diagnostic_history;
            }

            @Override
            public RecyclerCellView<EldEvent> createCellView(int i, View view) {
                // All cells share one helper instance.
                return new EldDiagCellView(displayHelper, view);
            }
        };
    }

}

/*
 * Shows a list of EldEventViewData rows on a recycler screen that has no presenter logic of its
 * own. The base class receives an EmptyPresenter, this fragment's layout and a cell resolver, and
 * the resolver inflates one simple item layout for every row and binds each row through
 * EldEventViewHolder.
 */
package com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment;

import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.framework.ui.mosby.EmptyPresenter;
import com.renrorel.drive.android.framework.ui.mosby.EmptyView;
import com.renrorel.drive.android.modules.eld.viewholders.EldEventViewHolder;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldEventListFragment extends BaseRecyclerFragment<EldEventViewData, EmptyView, EmptyPresenter> {
    private static final Logger log = LoggerFactory.getLogger(EldEventListFragment.class);

    @Override
    public EmptyPresenter createPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_driver_logs_event_list_simple;
    }

    @Override
    protected RecyclerCellResolver<EldEventViewData, ? extends RecyclerCellView<EldEventViewData>> createCellResolver() {
        // viewType is ignored, so every row uses the same simple item layout. EldEventViewHolder
        // null-checks most of its views, so this layout only needs the ones it actually shows.
        return new RecyclerCellResolver<EldEventViewData, RecyclerCellView<EldEventViewData>>() {

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_eld_event_driver_logs_simple;
            }

            @Override
            public RecyclerCellView<EldEventViewData> createCellView(int viewType, View view) {
                return new EldEventViewHolder(view);
            }
        };
    }
}

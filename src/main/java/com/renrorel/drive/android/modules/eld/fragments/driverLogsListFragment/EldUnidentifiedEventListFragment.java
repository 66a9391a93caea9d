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

/**
 * Lists EldEventViewData rows the same way as the simple event list, but with the unidentified
 * fragment and item layouts. The presenter is an EmptyPresenter, so the base class supplies all
 * list behaviour, and each row is bound by the shared EldEventViewHolder.
 */
public class EldUnidentifiedEventListFragment extends BaseRecyclerFragment<EldEventViewData, EmptyView, EmptyPresenter> {
    private static final Logger log = LoggerFactory.getLogger(EldUnidentifiedEventListFragment.class);

    @Override
    public EmptyPresenter createPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_driver_logs_event_list_unidentified;
    }

    @Override
    protected RecyclerCellResolver<EldEventViewData, ? extends RecyclerCellView<EldEventViewData>> createCellResolver() {
        // Every view type maps to the unidentified item layout. Binding goes through the same
        // holder as the simple list, so any view this layout omits is skipped wherever the holder
        // null-checks it.
        return new RecyclerCellResolver<EldEventViewData, RecyclerCellView<EldEventViewData>>() {

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_eld_event_driver_logs_unidentified;
            }

            @Override
            public RecyclerCellView<EldEventViewData> createCellView(int viewType, View view) {
                return new EldEventViewHolder(view);
            }
        };
    }
}

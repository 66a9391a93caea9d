/*
 * Lists the defect items of one position through the recycler base fragment, with a presenter
 * created for the position taken from the arguments. updateContent asks the presenter for new data
 * only when the position changes. setQuick switches a quick mode that is handed to each cell
 * holder, then redraws the list.
 */
package com.renrorel.drive.android.modules.dvir.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellPresenter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.dvir.recyclerViewHolder.DefectItemCellViewHolder;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.mvp.presenters.DefectItemPresenter;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionLocationDetailPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.DefectItemListView;

import java.util.List;

public class InspectionDetailFragment extends BaseRecyclerFragment<OutstandingCard, DefectItemListView, InspectionLocationDetailPresenter> implements DefectItemListView {

    public static final String ARG_ITEM_INDEX = "ARG_ITEM_INDEX";

    /**
     * Boxed so that null means no position was supplied; it is read from the arguments and passed
     * to the presenter.
     */
    private Integer itemPosition;

    private boolean isQuick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Checking for null before the cast keeps an absent argument from being stored or unboxed.
        if (getArguments() != null && getArguments().getSerializable(ARG_ITEM_INDEX) != null) {
            itemPosition = (Integer) getArguments().getSerializable(ARG_ITEM_INDEX);
        }

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dvir_detail;
    }

    @Override
    protected RecyclerCellResolver<OutstandingCard, DefectItemCellViewHolder> createCellResolver() {
        return new RecyclerCellResolver<OutstandingCard, DefectItemCellViewHolder>() {

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_dvir_defect_list;
            }

            @Override
            public RecyclerCellView<OutstandingCard> createCellView(int viewType, View itemView) {
                // Each holder receives the isQuick value current at the moment it is created.
                return new DefectItemCellViewHolder(itemView, isQuick);
            }

            @Override
            public RecyclerCellPresenter<OutstandingCard, DefectItemCellViewHolder> createPresenter(int viewType) {
                return new DefectItemPresenter<>();
            }

            @Override
            public void onCellFilled(int position, View cellView) {
                super.onCellFilled(position, cellView);

                // Below API level N, each cell's ok checkbox is hidden in quick mode after the
                // base fill. On N and later only the base fill runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    View checkBox = cellView.findViewById(R.id.checkbox_ok);
                    if (checkBox != null) {
                        checkBox.setVisibility(isQuick ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    public void updateContent(int newPosition) {
        // With itemPosition 3, updateContent(3) returns and does nothing, while updateContent(4)
        // stores 4 and calls presenter.updateData(4). A null position always updates.
        if (itemPosition != null && itemPosition == newPosition) {
            return;
        }

        itemPosition = newPosition;
        presenter.updateData(newPosition);
    }

    @Override
    @NonNull
    public InspectionLocationDetailPresenter createPresenter() {
        return new InspectionLocationDetailPresenter(DriveApplication.getAppComponent(getActivity()), itemPosition);
    }

    @Override
    public void setData(List<OutstandingCard> items) {
        adapter.setItems(items);
    }

    @Override
    public void setQuick(boolean quick) {
        // The flag is stored before the notify so that rebinding sees the new mode.
        isQuick = quick;
        adapter.notifyDataSetChanged();
    }
}

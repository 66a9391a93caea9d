/*
 * Shows the locations of a vehicle inspection as a list, one row per location with its title,
 * checked count, problem count and a remaining indicator. Each row has its own
 * InspectionLocationPresenter, which fills the row through the InspectionLocationCellView update
 * methods. Selection is kept in a BehaviorSubject of indices, and both a tap and selectLocation
 * publish an index to it. On each published index, a bound row clears itself if it is highlighted
 * with a different index, or simulates a click if it is the unhighlighted row at that index, which
 * then notifies the host LocationSelectionProvider. Quick mode hides the checked and remaining
 * views in every row.
 */
package com.renrorel.drive.android.modules.dvir.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellPresenter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionLocationListPresenter;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionLocationPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionLocationCellView;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionLocationListView;
import com.norlebex.drive.lib.helpers.DateHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionLocationListFragment extends BaseRecyclerFragment<DvirLocationModel, InspectionLocationListView, InspectionLocationListPresenter>
        implements InspectionLocationListView {

    /**
     * Host activity callback that receives the index of the chosen location.
     */
    public interface LocationSelectionProvider {

        void onLocationSelected(int locationIndex);
    }

    private static final Logger log = LoggerFactory.getLogger(InspectionLocationListFragment.class);

    private LocationSelectionProvider locationSelectionProvider;
    /**
     * Last selected index. It is replayed to each new subscriber, so a row bound after
     * selectLocation still picks up the selection.
     */
    private final BehaviorSubject<Integer> selectLocationSubject = BehaviorSubject.create();
    private TextView durationTextView;
    private boolean isQuick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The duration view exists only after the base class has inflated the layout, which is why
        // setDuration checks it for null.
        durationTextView = view.findViewById(R.id.text_duration);
        return view;
    }

    /**
     * Selects a location from code. The row bound at that index clicks itself through its
     * subscription, so the host gets onLocationSelected just as for a tap.
     */
    public void selectLocation(int index) {
        selectLocationSubject.onNext(index);
    }

    @NonNull
    @Override
    public InspectionLocationListPresenter createPresenter() {
        return new InspectionLocationListPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public void setQuick(boolean isQuick) {
        this.isQuick = isQuick;
        // Rebinds every row so that populateViews applies the new visibility.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setData(List<DvirLocationModel> locations) {
        adapter.setItems(locations);
    }

    @Override
    public void setDuration(int inspectionDuration) {
        if (durationTextView != null) {
            durationTextView.setText(DateHelper.formatDuration(getActivity(), inspectionDuration));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the activity does not implement
        // LocationSelectionProvider.
        this.locationSelectionProvider = (LocationSelectionProvider) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so that rows no longer reach the activity after detach.
        this.locationSelectionProvider = null;
        super.onDetach();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dvir_master;
    }

    @Override
    protected RecyclerCellResolver<DvirLocationModel, LocationViewHolder> createCellResolver() {
        return new RecyclerCellResolver<DvirLocationModel, LocationViewHolder>() {

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_location;
            }

            @Override
            public RecyclerCellView<DvirLocationModel> createCellView(int viewType, View itemView) {
                return new LocationViewHolder(itemView);
            }

            @Override
            public RecyclerCellPresenter<DvirLocationModel, LocationViewHolder> createPresenter(int viewType) {
                // Each row gets its own cell presenter, which drives the update methods of
                // LocationViewHolder.
                return new InspectionLocationPresenter<>();
            }
        };
    }

    private class LocationViewHolder extends RecyclerCellView<DvirLocationModel> implements InspectionLocationCellView {

        private Disposable subscription;
        private TextView titleTextView;
        private TextView numCheckedTextView;
        private TextView numProblemsTextView;
        private FrameLayout numCheckedContainer;
        private TextView remainingTextView;

        LocationViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void assignViews(View view) {
            titleTextView = view.findViewById(R.id.text_location_title);
            numCheckedTextView = view.findViewById(R.id.text_num_checked_count);
            numProblemsTextView = view.findViewById(R.id.text_problematic_items_count);
            numCheckedContainer = view.findViewById(R.id.layout_num_checked);
            remainingTextView = view.findViewById(R.id.text_remaining);
            // The row highlights itself, notifies the host, and then publishes its index so other
            // rows clear their highlight. The row that published sees itself already highlighted
            // with a matching index and does nothing.
            view.setOnClickListener(view1 -> {
                view.setSelected(true);
                locationSelectionProvider.onLocationSelected(getIndex());
                selectLocationSubject.onNext(getIndex());
            });
        }

        @Override
        protected void populateViews(DvirLocationModel model, int position) {
            // A holder is rebound to new positions, so its previous subscription is disposed
            // before it subscribes again. Otherwise one holder would react through several
            // subscriptions at once.
            if (subscription != null) {
                subscription.dispose();
            }

            // INVISIBLE keeps the space of the hidden views, so row height is the same in quick
            // mode.
            final int visibility = isQuick ? View.INVISIBLE : View.VISIBLE;
            numCheckedContainer.setVisibility(visibility);
            remainingTextView.setVisibility(visibility);

            // The subject replays its last value on subscribe. For example, after
            // selectLocation(2), binding an unhighlighted holder at index 2 immediately calls
            // callOnClick, which notifies the host again.
            subscription = selectLocationSubject.subscribe(index -> {
                if (view.isSelected()) {
                    if (getIndex() != index) {
                        view.setSelected(false);
                    }
                } else {
                    if (getIndex() == index) {
                        view.callOnClick();
                    }
                }
            }, throwable -> {
                log.error("selectLocationSubject failed ", throwable);
            });
        }

        @Override
        public void updateProblematicDefectItemsNumber(int num) {
            numProblemsTextView.setText(String.valueOf(num));
            // The number is set before the context check, so a fragment with no context still
            // updates the count but keeps the previous colour.
            if (InspectionLocationListFragment.this.getContext() == null) {
                return;
            }
            numProblemsTextView.setTextColor(ContextCompat.getColor(InspectionLocationListFragment.this.getContext(), (num > 0) ? R.color.danger : R.color.success));
        }

        @Override
        public void updateCheckDefectItemsNumber(int num) {
            numCheckedTextView.setText(String.valueOf(num));
        }

        @Override
        public void updateTitle(String title) {
            titleTextView.setText(title);
        }
    }
}

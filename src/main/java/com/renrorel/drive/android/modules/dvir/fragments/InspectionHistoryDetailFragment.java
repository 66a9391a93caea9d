/*
 * Shows one submitted inspection. A header card carries vehicle, odometer, reporter, location,
 * duration, note, date and a satisfied or unsatisfied mark, and below it is a list of locations,
 * each with its own nested list of check items. updateContent stores the inspection id and the
 * roadside flag and pushes the id into the presenter if one exists; otherwise createPresenter
 * picks up the stored id. The presenter then fills the screen through displayInspectionDetail and
 * displayLocations. For roadside inspections the duration field is hidden both in onCreateView and
 * in updateContent, so the call order between them does not matter.
 */
package com.renrorel.drive.android.modules.dvir.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.RenrorelCardView;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.dvir.recyclerViewHolder.DefectItemHistoryCellViewHolder;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionHistoryDetailPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionHistoryDetailView;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.Date;
import java.util.List;

public class InspectionHistoryDetailFragment extends BaseRecyclerFragment<DvirLocationModel, InspectionHistoryDetailView, InspectionHistoryDetailPresenter> implements InspectionHistoryDetailView {

    // Content elements.
    private LabelValueView vehicleLabelValueView;
    private LabelValueView odometerLabelValueView;
    private LabelValueView reporterLabelValueView;
    private LabelValueView locationLabelValueView;
    private LabelValueView durationLabelValueView;
    private LabelValueView noteLabelValueView;
    private LabelValueView submissionDateLabelValueView;
    private RenrorelCardView renrorelCardView;
    /**
     * May be set by updateContent before the presenter exists, and is then used by
     * createPresenter.
     */
    private String inspectionId;
    /**
     * May be set before the view exists, and onCreateView applies it.
     */
    private boolean viaRoadsideInspection = false;

    private ImageView satisfactionImageView;
    private ImageView unsatisfactionImageView;

    private ScrollView inspectionDetailScrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        inspectionDetailScrollView = rootView.findViewById(R.id.scroll_view_inspection_detail);
        renrorelCardView = rootView.findViewById(R.id.card_inspection);
        vehicleLabelValueView = rootView.findViewById(R.id.label_value_vehicle);
        odometerLabelValueView = rootView.findViewById(R.id.label_value_odometer);
        reporterLabelValueView = rootView.findViewById(R.id.label_value_reporter);
        locationLabelValueView = rootView.findViewById(R.id.label_value_location);
        durationLabelValueView = rootView.findViewById(R.id.label_value_duration);
        noteLabelValueView = rootView.findViewById(R.id.label_value_note);
        submissionDateLabelValueView = rootView.findViewById(R.id.label_value_date);
        satisfactionImageView = rootView.findViewById(R.id.image_satisfied);
        unsatisfactionImageView = rootView.findViewById(R.id.image_unsatisfied);

        // Applies a roadside flag set by updateContent before the view was created.
        if (viaRoadsideInspection) {
            durationLabelValueView.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Exactly one of the two icons is visible. The card stripe uses the success color when
     * satisfied and the danger color otherwise, so false shows the unsatisfied icon with a danger
     * stripe.
     */
    private void displaySatisfaction(boolean isSatisfied) {
        this.satisfactionImageView.setVisibility(isSatisfied ? View.VISIBLE : View.GONE);
        this.unsatisfactionImageView.setVisibility(isSatisfied ? View.GONE : View.VISIBLE);
        renrorelCardView.setupStripe(ContextCompat.getColor(getContext(), isSatisfied ? R.color.success : R.color.danger), true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dvir_history_detail;
    }

    @Override
    @NonNull
    public InspectionHistoryDetailPresenter createPresenter() {
        return new InspectionHistoryDetailPresenter(getActivity(), DriveApplication.getAppComponent(this), inspectionId);
    }

    public void updateContent(String newInspectionId, boolean isViaRoadsideInspection) {
        inspectionId = newInspectionId;

        // The presenter may not be created yet, in which case only the field is updated.
        if (getPresenter() != null) {
            getPresenter().setInspectionId(newInspectionId);
        }

        viaRoadsideInspection = isViaRoadsideInspection;

        // The view may not exist yet. onCreateView then applies the stored flag.
        if (durationLabelValueView != null) {
            durationLabelValueView.setVisibility(isViaRoadsideInspection ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void displayInspectionDetail(String vehicle, boolean isSatisfied, String odometer, String reporter, String location, int duration, Date completedDate, String note) {
        // The content container is made visible once inspection data arrives.
        getView().findViewById(R.id.content_container).setVisibility(View.VISIBLE);

        vehicleLabelValueView.setValue(vehicle);
        displaySatisfaction(isSatisfied);
        odometerLabelValueView.setValue(odometer);
        reporterLabelValueView.setValue(reporter);
        locationLabelValueView.setValue(location);
        // The duration goes through DateHelper's text formatter, while the completion date is
        // shown with both date and time.
        durationLabelValueView.setValue(DateHelper.formatDurationToText(getActivity(), duration));
        submissionDateLabelValueView.setValue(DateHelper.toDateTimeString(completedDate));
        noteLabelValueView.setValue(note);
    }

    @Override
    public void displayLocations(List<DvirLocationModel> items) {
        // Scrolls back to the top so a newly shown inspection does not keep the previous scroll
        // offset.
        inspectionDetailScrollView.scrollTo(0, 0);
        adapter.bindItems(items);
    }

    @Override
    public void enableOdometerField(boolean isVisible) {
        // The flag controls visibility, not enablement: false removes the odometer row from the
        // layout.
        odometerLabelValueView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected RecyclerCellResolver<DvirLocationModel, ? extends RecyclerCellView<DvirLocationModel>> createCellResolver() {
        return new RecyclerCellResolver<DvirLocationModel, RecyclerCellView<DvirLocationModel>>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_dvir_history_location;
            }

            @Override
            public RecyclerCellView<DvirLocationModel> createCellView(int viewType, View itemView) {

                // Each location cell owns a nested list. The nested adapter and resolver are built
                // once in assignViews, and populateViews only swaps the items.
                return new RecyclerCellView<DvirLocationModel>(itemView) {

                    private View cardStripe;
                    private TextView titleTextView;
                    private RecyclerView itemTypeRecyclerView;
                    private RecyclerAdapter<OutstandingCard> recyclerAdapter;

                    @Override
                    protected void assignViews(View itemView) {
                        titleTextView = itemView.findViewById(R.id.text_location_title);
                        cardStripe = itemView.findViewById(R.id.stripe);

                        this.recyclerAdapter = new RecyclerAdapter<>();
                        this.recyclerAdapter.setCellResolver(new RecyclerCellResolver<OutstandingCard, RecyclerCellView<OutstandingCard>>() {
                            @Override
                            public int getLayoutId(int viewType) {
                                return R.layout.item_dvir_history_item_type;
                            }

                            @Override
                            public RecyclerCellView<OutstandingCard> createCellView(int viewType, View itemView) {
                                // Each nested holder receives the enclosing cell's adapter.
                                return new DefectItemHistoryCellViewHolder(itemView, recyclerAdapter);
                            }
                        });

                        itemTypeRecyclerView = itemView.findViewById(R.id.recycler_view);
                        itemTypeRecyclerView.setAdapter(this.recyclerAdapter);
                        itemTypeRecyclerView.setLayoutManager(new LinearLayoutManager(InspectionHistoryDetailFragment.this.getActivity(), LinearLayoutManager.VERTICAL, false));
                    }

                    @Override
                    protected void populateViews(DvirLocationModel model, int position) {
                        titleTextView.setText(model.getName());
                        this.recyclerAdapter.setItems(model.getCheckItems());
                        // The stripe turns the danger color when the location is defective and the
                        // success color otherwise.
                        cardStripe.setBackgroundColor(ContextCompat.getColor(context, model.isDefective() ? R.color.danger : R.color.success));
                    }
                };
            }
        };
    }

    @Override
    protected int getRecyclerViewId() {
        // Tells the base fragment which recycler view in the layout hosts the location list.
        return R.id.location_linear_adapter_layout;
    }
}

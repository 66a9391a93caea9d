/*
 * Shows the submitted inspections for a vehicle as a scrollable list, one row per inspection with
 * its submission time, defect count, type and a pass/fail icon. The presenter loads the
 * inspections and calls displayInspections, which scrolls to the top, rebinds the adapter, selects
 * the first row and reports it to the host activity. Row highlighting is coordinated through a
 * shared BehaviorSubject holding the selected index. A click publishes the row's index, and each
 * subscribed row whose index differs clears its own highlight. The host activity is expected to
 * implement ListSelectionListener, which supplies the vehicle when the presenter is built and
 * receives selection callbacks; both resume and swipe-to-refresh ask the presenter to reload.
 */
package com.renrorel.drive.android.modules.dvir.fragments;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionHistoryMasterPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionHistoryMasterView;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;

import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionHistoryMasterFragment extends BaseRecyclerFragment<DvirInspection, InspectionHistoryMasterView, InspectionHistoryMasterPresenter> implements InspectionHistoryMasterView {

    /**
     * Callbacks from the host activity: getSelectedVehicle is read when the presenter is created,
     * onInspectionSelected receives the id of a tapped row, and onInitialInspectionSelected
     * receives the id picked automatically after a load.
     */
    public interface ListSelectionListener {

        Vehicle getSelectedVehicle();

        void onInspectionSelected(String inspectionId);

        void onInitialInspectionSelected(String inspectionId);
    }

    private static final Logger log = LoggerFactory.getLogger(InspectionHistoryMasterFragment.class);

    private ListSelectionListener listSelectionListener;
    /**
     * Index of the highlighted row. As a BehaviorSubject it keeps the last published index, so
     * populateViews can read it with getValue to restore the highlight on recycled rows; it is
     * completed in onDestroy.
     */
    private final BehaviorSubject<Integer> selectLocationSubject = BehaviorSubject.create();
    private String vehicleId;
    private View adhocView;
    private View separatorView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface only produces a warning, and
        // listSelectionListener stays null.
        if (activity instanceof ListSelectionListener) {
            listSelectionListener = (ListSelectionListener) activity;
        } else {
            log.warn("Activity: {} should implement ListSelectionListener", activity.getPackageName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Completing the subject ends every row subscription created in assignViews.
        selectLocationSubject.onComplete();
    }

    @NonNull
    @Override
    public InspectionHistoryMasterPresenter createPresenter() {
        // Reads the vehicle through the listener captured in onAttach, so the host activity must
        // implement ListSelectionListener by the time the presenter is created.
        return new InspectionHistoryMasterPresenter(DriveApplication.getAppComponent(this), listSelectionListener.getSelectedVehicle());
    }

    public void setSelectedVehicle(Vehicle vehicle) {
        getPresenter().setVehicle(vehicle);
    }

    @Override
    protected RecyclerCellResolver<DvirInspection, ? extends RecyclerCellView<DvirInspection>> createCellResolver() {
        // There is a single view type: every row uses item_dvir_summary, whatever viewType is.
        return new RecyclerCellResolver<DvirInspection, RecyclerCellView<DvirInspection>>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_dvir_summary;
            }

            @Override
            public RecyclerCellView<DvirInspection> createCellView(int viewType, View itemView) {
                return new RecyclerCellView<DvirInspection>(itemView) {

                    TextView dateTimeTextView;
                    TextView defectNumTextView;
                    TextView typeTextView;
                    ImageView satisfiedImageView;
                    ImageView unsatisfiedImageView;

                    // Exactly one of the two icons is shown. INVISIBLE rather than GONE keeps the
                    // space of the hidden icon, so rows stay aligned.
                    private void displaySatisfactionStatus(boolean satisfied) {
                        satisfiedImageView.setVisibility(satisfied ? View.VISIBLE : View.INVISIBLE);
                        unsatisfiedImageView.setVisibility(!satisfied ? View.VISIBLE : View.INVISIBLE);
                    }

                    @Override
                    protected void assignViews(View itemView) {
                        // Each row subscribes once, when its views are assigned. When another
                        // index is published, a highlighted row with a different index clears
                        // itself. Rows are never highlighted here; that happens on click and in
                        // populateViews.
                        selectLocationSubject.subscribe(integer -> {
                            if (itemView.isSelected()) {
                                if (getIndex() != integer) {
                                    itemView.setSelected(false);
                                }
                            }
                        }, throwable -> {
                            log.error("selectLocationSubject failed ", throwable);
                        });
                        // The click highlights this row and publishes its index so other rows
                        // clear theirs. It then asks the presenter for the inspection id at that
                        // index and passes it to the host.
                        itemView.setOnClickListener(view -> {
                            view.setSelected(true);
                            selectLocationSubject.onNext(getIndex());
                            listSelectionListener.onInspectionSelected(InspectionHistoryMasterFragment.this.getPresenter().getInspectionId(getIndex()));
                        });
                        dateTimeTextView = itemView.findViewById(R.id.text_cert_date);
                        defectNumTextView = itemView.findViewById(R.id.text_defect_num);
                        typeTextView = itemView.findViewById(R.id.text_inspection_type);
                        satisfiedImageView = itemView.findViewById(R.id.image_satisfied);
                        unsatisfiedImageView = itemView.findViewById(R.id.image_unsatisfied);
                    }

                    @Override
                    protected void populateViews(DvirInspection data, int position) {
                        // Because rows are recycled, the highlight is derived from the last
                        // published index. For example, if 3 was last published, the row bound at
                        // index 3 is highlighted and every other row is cleared. If nothing has
                        // been published yet, the view's selected state is left as it was.
                        if (selectLocationSubject.getValue() != null) {
                            if (selectLocationSubject.getValue().equals(getIndex()) == false) {
                                getView().setSelected(false);
                            } else if (selectLocationSubject.getValue().equals(getIndex())) {
                                getView().setSelected(true);
                            }
                        }
                        dateTimeTextView.setText(DateHelper.toDateTimeString(data.getWhenSubmitted()));
                        // The number shown is countReportedDefectItems, not the size of getDefects
                        // that is logged. A null or empty getAllDefectItems shows 0.
                        if (!CollectionHelper.nullOrEmpty(data.getAllDefectItems())) {
                            log.debug("Defects size: {}", data.getDefects().size());
                            defectNumTextView.setText(String.valueOf(data.countReportedDefectItems()));
                        } else {
                            defectNumTextView.setText(String.valueOf(0));
                        }
                        // The colour is based on getDefects, not on the number above: the success
                        // colour when there are no defects, the danger colour otherwise.
                        defectNumTextView.setTextColor(ContextCompat.getColor(InspectionHistoryMasterFragment.this.getContext(), CollectionHelper.nullOrEmpty(data.getDefects()) ? R.color.success : R.color.danger));
                        // Any type other than exactly "pretrip" is labelled as post-trip.
                        typeTextView.setText(data.getInspectionType().equals("pretrip") ? getString(R.string.inspection_type_pre) : getString(R.string.inspection_type_post));
                        displaySatisfactionStatus(data.isSatisfactory());
                    }
                };
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dvir_history_master;
    }

    @Override
    protected void assignViews(View root) {
        super.assignViews(root);
        adhocView = root.findViewById(R.id.layout_adhoc_dvir);
        separatorView = root.findViewById(R.id.header_separator);
    }

    @Override
    public void displayInspections(List<DvirInspection> inspections) {
        ((RecyclerView)getRecyclerView()).getLayoutManager().scrollToPosition(0);
        adapter.bindItems(inspections);
        // For a non-empty list, index 0 is published and its id reported as the initial selection.
        // An empty list leaves the previously published index in the subject.
        if (inspections.size() > 0) {
            selectLocationSubject.onNext(0);
            listSelectionListener.onInitialInspectionSelected(inspections.get(0).getId());
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, in addition to the swipe refresh in onRefresh.
        getPresenter().onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getPresenter().onRefresh();
    }

    /**
     * Enabling only attaches the handler that opens the pre/post-trip dialog. Disabling removes
     * the handler, disables the view and hides its label, its icon and the header separator.
     */
    public void setAchocEnabled(boolean enabled) {
        if (enabled) {
            adhocView.setOnClickListener(view -> {
                FragmentActivity act = getActivity();
                if (act != null) {
                    SelectInspectionTypeDialogFragment
                            .newInstance()
                            .show(act.getSupportFragmentManager(), "select inspection type");
                }
            });
        } else {
            adhocView.setOnClickListener(null);
            adhocView.setEnabled(false);
            adhocView.findViewById(R.id.performInspectionTextView).setVisibility(View.GONE);
            ((ImageView)adhocView.findViewById(R.id.adhoc_icon)).setVisibility(View.GONE);

            // findViewById returns null when the layout has no header separator, so the check
            // avoids a NullPointerException.
            if (separatorView != null) {
                separatorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.inspection_recycler_view;
    }
}

/*
 * Shows the repair-certification screen for a vehicle's inspection. It has a header of label/value
 * fields and a list that mixes outstanding defect cards with repaired cards, and the presenter
 * fills both through the view interface. The presenter is built from the extras that makeIntent
 * puts on the intent, and onCreate asks it to load only after every view field is assigned. Three
 * behavior subjects hold the submit flags, and combineLatest merges them into the menu item's
 * enabled state. Outstanding cell holders call back into the activity when a check changes, and
 * the activity then rescans the adapter.
 */
package com.renrorel.drive.android.modules.dvir.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.RenrorelCardView;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.dvir.recyclerViewHolder.OutstandingCellViewHolder;
import com.renrorel.drive.android.modules.dvir.recyclerViewHolder.RepairedCellViewHolder;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.models.RepairCard;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionRepairPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionRepairView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionRepairActivity extends MvpActivity<InspectionRepairView, InspectionRepairPresenter>
        implements InspectionRepairView, OutstandingCellViewHolder.OnRepairCheckListener {

    /**
     * Intent extra keys, read back in createPresenter.
     */
    public static final String ARG_VEHICLE_ID = "vehicle_id";
    public static final String ARG_IS_PRETRIP = "isPretrip";
    private static final Logger log = LoggerFactory.getLogger(InspectionRepairActivity.class);

    /**
     * Assigned in onCreateOptionsMenu and null before that, which is why the subscriber checks it.
     */
    private MenuItem submitMenuItem;

    private RecyclerAdapter<RepairCard> recyclerAdapter;

    // Header elements.
    private LabelValueView vehicleLabelValueView;
    private LabelValueView odometerLabelValueView;
    private LabelValueView reporterLabelValueView;
    private LabelValueView addressLabelValueView;
    private LabelValueView durationLabelValueView;
    private LabelValueView completeDataLabelValueView;

    private RenrorelCardView summaryCardView;

    /**
     * Has no default, so combineLatest emits nothing until enableSubmit is first called. Until
     * then the menu item keeps its inflated state.
     */
    private final BehaviorSubject<Boolean> submitEnablerSubject = BehaviorSubject.create();
    /**
     * True only when every outstanding card in the adapter is checked. onRepairCheckChanged keeps
     * it up to date.
     */
    private final BehaviorSubject<Boolean> allCheckedSubject = BehaviorSubject.createDefault(false);
    /**
     * True when the bound list holds no OutstandingCard. setDisplayItems keeps it up to date.
     */
    private final BehaviorSubject<Boolean> allRepairedSubject = BehaviorSubject.createDefault(false);
    /**
     * Holds the submit-enabling subscription so onDestroy can dispose it.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public static Intent makeIntent(Context context, String vehicleId, boolean isPretrip) {
        Intent intent = new Intent(context, InspectionRepairActivity.class);
        intent.putExtra(ARG_VEHICLE_ID, vehicleId);
        intent.putExtra(ARG_IS_PRETRIP, isPretrip);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inspection_repair_menu, menu);
        this.submitMenuItem = menu.findItem(R.id.action_submit);

        // Subscribe for enabling the submit button
        subscriptions.add(Observable.combineLatest(
                submitEnablerSubject,
                allCheckedSubject,
                allRepairedSubject, (submitEnabled, ischecked, isRepaired) -> submitEnabled && (ischecked || isRepaired))
                .subscribe(isEnabled -> {
                    if (submitMenuItem != null) {
                        submitMenuItem.setEnabled(isEnabled);
                    }
                }, error -> log.error("Submit Menu item subscription error.", error)));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submission is requested before finish() closes the screen, and the event still falls
        // through to the superclass.
        if (item.getItemId() == R.id.action_submit) {
            presenter.submitRepairCertification();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvir_repair);
        overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);

        // The toolbar and views must be set up before the presenter is told creation finished. Its
        // callbacks write straight into the label views and the adapter, which would still be null
        // otherwise.
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);

        setupViews();

        getPresenter().onActivityCreateFinished();
    }

    @Override
    protected void onDestroy() {
        // Stops the subjects from driving the menu item once the activity is gone.
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    @NonNull
    public InspectionRepairPresenter createPresenter() {
        // A missing vehicle id gives null, and a missing pretrip flag defaults to true.
        return new InspectionRepairPresenter(
                DriveApplication.getAppComponent(this),
                this,
                getIntent().getStringExtra(ARG_VEHICLE_ID),
                getIntent().getBooleanExtra(ARG_IS_PRETRIP, true));
    }

    private void setupViews() {
        vehicleLabelValueView = findViewById(R.id.label_value_vehicle);
        odometerLabelValueView = findViewById(R.id.label_value_odometer);
        reporterLabelValueView = findViewById(R.id.label_value_reporter);
        addressLabelValueView = findViewById(R.id.label_value_location);
        durationLabelValueView = findViewById(R.id.label_value_duration);
        completeDataLabelValueView = findViewById(R.id.label_value_date);

        this.summaryCardView = findViewById(R.id.card_view_info);

        setupDefectItemsRecyclerView();
    }

    /**
     * Vertical list whose cell layout and holder are chosen per item by DefectiveItemCellResolver.
     */
    private void setupDefectItemsRecyclerView() {
        this.recyclerAdapter = new RecyclerAdapter<>();
        this.recyclerAdapter.setCellResolver(new DefectiveItemCellResolver());

        RecyclerView recyclerView = findViewById(R.id.recycler_view_defect_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(this.recyclerAdapter);
    }

    @Override
    public void setDisplayItems(List<RepairCard> displayItems) {
        // Display the items as they appear in the model list.
        this.recyclerAdapter.bindItems(displayItems);
        // The list counts as all repaired when the search finds no OutstandingCard. For example,
        // two repaired cards give true, and one outstanding card among them gives false.
        boolean allRepaired = CollectionHelper.findItemByPredicate(displayItems, model -> model instanceof OutstandingCard) == null;
        allRepairedSubject.onNext(allRepaired);
    }

    @Override
    public void setVehicle(String vehicle) {
        this.vehicleLabelValueView.setValue(vehicle);
    }

    @Override
    public void setOdometer(String odometer) {
        this.odometerLabelValueView.setValue(odometer);
    }

    @Override
    public void setReporter(String reporter) {
        this.reporterLabelValueView.setValue(reporter);
    }

    @Override
    public void setAddress(String address) {
        this.addressLabelValueView.setValue(address);
    }

    @Override
    public void setDuration(long seconds) {
        // The raw count is shown without conversion, so 90 becomes "90 seconds".
        this.durationLabelValueView.setValue(String.valueOf(seconds) + " seconds");
    }

    @Override
    public void setCompleteDate(Date date) {
        this.completeDataLabelValueView.setValue(DateHelper.toDateString(date));
    }

    @Override
    public void showInspectionSummary(boolean show) {
        // Guards against the card being absent from the layout.
        if (this.summaryCardView != null) {
            this.summaryCardView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void displayTitle(String title) {
        // The presenter's title is inserted into the formatted title resource.
        setTitle(getString(R.string.inspection_repair_cert_vehicle_title, title));
    }

    @Override
    public void enableSubmit(boolean isEnabled) {
        this.submitEnablerSubject.onNext(isEnabled);
    }

    /**
     * When the holder reports all repaired, the adapter is scanned and true is published only if
     * every OutstandingCard is checked. The scan stops at the first unchecked one, so [checked,
     * unchecked] publishes false. A list with no outstanding cards also yields true. Any other
     * report publishes false without scanning.
     */
    @Override
    public void onRepairCheckChanged(boolean allRepaired) {
        if (allRepaired) {
            // Check whether every outstanding item has been checked.
            boolean areAllChecked = true;
            for (int index = 0; index < recyclerAdapter.getItemCount(); ++index) {
                if (recyclerAdapter.getItem(index) instanceof OutstandingCard) {
                    if (!recyclerAdapter.getItem(index).isCardChecked()) {
                        areAllChecked = false;
                        break;
                    }
                }
            }

            this.allCheckedSubject.onNext(areAllChecked);

        } else {
            this.allCheckedSubject.onNext(false);
        }
    }

    /**
     * A {@link RecyclerCellResolver} for displaying the inspection items.
     */
    class DefectiveItemCellResolver extends RecyclerCellResolver<RepairCard, RecyclerCellView<RepairCard>> {

        /**
         * OutstandingCard items get TYPE_DEFECT and everything else gets TYPE_REPORT. getLayoutId
         * and createCellView treat every type other than TYPE_DEFECT as the repaired cell, and
         * only outstanding holders receive the activity as their check listener.
         */
        public static final int TYPE_DEFECT = 0;
        private static final int TYPE_REPORT = 1;

        @Override
        public int getLayoutId(int viewType) {
            if (viewType == TYPE_DEFECT) {
                return R.layout.item_dvir_outstanding;
            }

            return R.layout.item_dvir_repair;
        }

        @Override
        public int getHolderType(int position, RepairCard model) {
            if (model instanceof OutstandingCard) {
                return TYPE_DEFECT;
            }

            return TYPE_REPORT;
        }

        @Override
        public RecyclerCellView createCellView(int viewType, View itemView) {
            if (viewType == TYPE_DEFECT) {
                return new OutstandingCellViewHolder(itemView, InspectionRepairActivity.this);
            }

            return new RepairedCellViewHolder(itemView);
        }
    }
}

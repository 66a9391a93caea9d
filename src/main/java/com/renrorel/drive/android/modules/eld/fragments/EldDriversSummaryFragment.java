/*
 * Shows one summary cell per ELD driver in a RecyclerView and tracks which driver is selected. The
 * presenter pushes summaries through displaySummaries, which then asks it to load either the
 * remembered driver or the primary driver. Later rule results arrive through
 * updateDriverEvalResult and refresh a single cell. The selected driver's id survives recreation
 * through the saved-state bundle. Selections, add-driver clicks and expand/collapse clicks go to
 * the host activity, which must implement DriverSummaryListener. A nested cell resolver chooses
 * between burn-down cells and button cells, and expand swaps the layout between a single column
 * and a three-column grid.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.eld.adapters.DriverSummaryAdapter;
import com.renrorel.drive.android.modules.eld.viewholders.BurnDownItem;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.EldDriverSummaryData;
import com.renrorel.drive.modules.eld.mvp.datas.EldRuleOutputDisplayDataModel;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriversSummaryPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDriversSummaryView;
import com.drew.lang.annotations.NotNull;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.user.Core360User;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriversSummaryFragment extends LoadingFragment<EldDriversSummaryView, EldDriversSummaryPresenter> implements EldDriversSummaryView {

    private static final Logger log = LoggerFactory.getLogger(EldDriversSummaryFragment.class);
    private static final String KEY_DRIVER_ID_SELECTED = "driver_id_selected";
    private static final int NUM_COLUMN_SUMMARY = 3;

    /**
     * Callbacks the host activity must provide; onExpand(true) asks to show all drivers and
     * onExpand(false) asks to collapse back.
     */
    public interface DriverSummaryListener {
        void onAddDriver();
        void onDriverSelected(Core360User driver);
        void onExpand(boolean showAll);
    }

    private RecyclerView driverSummariesRecyclerView;
    private DriverSummaryAdapter driversAdapter;
    private DriverSummaryListener driverSummaryListener;
    private Core360User primaryDriver;
    /**
     * User id of the last driver picked. It is null until a driver is selected or the id is
     * restored from saved state, and displaySummaries uses it to reselect the same driver after
     * new data arrives.
     */
    private String driverIdSelected;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throwing here means every later listener call can use driverSummaryListener without a
        // null check.
        if(context instanceof DriverSummaryListener){
            this.driverSummaryListener = (DriverSummaryListener) context;
        }
        else {
            log.error("Context does not implement DriverSummaryListener.");
            throw new ClassCastException("Context does not implement DriverSummaryListener.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading restarts on every resume, so the summaries are refreshed each time the fragment
        // returns to the foreground.
        getPresenter().startLoading();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a first creation there is nothing to restore, and driverIdSelected stays null.
        if(savedInstanceState == null){
            return;
        }
        driverIdSelected = savedInstanceState.getString(KEY_DRIVER_ID_SELECTED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is written only when a driver was selected, so onActivityCreated reads back null
        // when none was.
        if(driverIdSelected == null){
            super.onSaveInstanceState(outState);
            return;
        }

        outState.putString(KEY_DRIVER_ID_SELECTED, driverIdSelected);

        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter is created here, so displaySummaries, selectDriver and the other view
        // callbacks depend on onCreateView having run first.
        setupDriverSummariesRecyclerView(view);

        return view;
    }

    @Override
    public void displaySummaries(List<EldDriverSummaryData> driverSummaryItems) {
        driversAdapter.setItems(driverSummaryItems);

        // The remembered driver is reloaded only if the new list still contains it. For example,
        // if the saved id belongs to a driver the new list no longer holds, the presenter loads
        // the primary driver instead.
        if(driverIdSelected != null && CollectionHelper.findItemByPredicate(
                driverSummaryItems,
                item -> driverIdSelected.equals(item.getDriver().getUserId())
        ) != null){
            getPresenter().loadDriver(driverIdSelected);
        }
        else {
            getPresenter().loadPrimaryDriver();
        }
    }

    @Override
    public void selectItem(EldDriverSummaryData item){
        // Null items and items without a driver are ignored, so selectDriver never receives null.
        if(item == null || item.getDriver() == null){
            return;
        }
        selectDriver(item.getDriver());
    }

    @Override
    public void selectDriver(@NotNull Core360User driver){
        // The id is recorded first so that onSaveInstanceState and a later displaySummaries keep
        // this choice; the listener and then the adapter are told next.
        this.driverIdSelected = driver.getUserId();
        this.driverSummaryListener.onDriverSelected(driver);
        this.driversAdapter.setDriverSelected(driver);
    }

    @Override
    public void notifyPrimaryDriver(Core360User primaryDriver) {
        this.driversAdapter.setPrimaryDriver(primaryDriver);
    }

    @Override
    public void updateDriverEvalResult(EldRuleOutputDisplayDataModel eldRuleOutputDisplay) {
        // A driver is matched with equals against the driver carried by the rule output. Results
        // for a driver that is not in the list are dropped.
        List<EldDriverSummaryData> driverSummaryList = this.driversAdapter.getItems();
        if(CollectionHelper.nullOrEmpty(driverSummaryList)){
            return;
        }

        EldDriverSummaryData driverSummary = CollectionHelper.findItemByPredicate(
                driverSummaryList,
                summary -> summary.getDriver() != null && summary.getDriver().equals(eldRuleOutputDisplay.driver)
        );
        if(driverSummary == null){
            return;
        }
        // Update evaluation result to the specified driver summary
        driverSummary.setRuleOutputDisplay(eldRuleOutputDisplay);

        // The position is found with the same predicate, so only that one cell is rebound.
        int position = CollectionHelper.findFirstMatch(
                driverSummaryList,
                summary -> summary.getDriver() != null && summary.getDriver().equals(driverSummary.getDriver())
        );

        this.driversAdapter.notifyItemChanged(position);
    }

    @NonNull
    @Override
    public EldDriversSummaryPresenter createPresenter() {
        return new EldDriversSummaryPresenter(DriveApplication.getAppComponent(this));
    }

    private void setupDriverSummariesRecyclerView(View rootView) {
        this.driverSummariesRecyclerView = rootView.findViewById(R.id.recycler_view_driver_summaries);
        // Change animations are turned off so that notifyItemChanged from updateDriverEvalResult
        // redraws the cell in place instead of cross-fading. The cast relies on the RecyclerView's
        // default animator, which is a SimpleItemAnimator.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator)driverSummariesRecyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        driversAdapter = new DriverSummaryAdapter();
        driversAdapter.setMaximumItemToShow(1);
        driverSummariesRecyclerView.setAdapter(this.driversAdapter);
        driversAdapter.setCellResolver(new DriverSummaryCellResolver());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_driver_summaries;
    }

    @Override
    protected int getContentViewId() {
        return R.id.recycler_view_driver_summaries;
    }

    public void expand(boolean showAll) {
        // GridLayoutManager extends LinearLayoutManager, so either choice fits the variable.
        // Showing all uses a three-column grid, and collapsing uses a single vertical list.
        LinearLayoutManager layoutManager =  showAll ?
                new GridLayoutManager(getActivity(), NUM_COLUMN_SUMMARY) :
                    new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        this.driverSummariesRecyclerView.setLayoutManager(layoutManager);
        // The adapter's show-all flag also feeds getHolderType, which decides whether a button
        // slot becomes an expand, add-driver or close cell.
        this.driversAdapter.setShowAll(showAll);
        this.driverSummariesRecyclerView.invalidate();
    }


    /**
     * Maps adapter positions to cell kinds. A non-null item is always a driver burn-down cell, and
     * a null item stands for a button slot.
     */
    private class DriverSummaryCellResolver extends RecyclerCellResolver<EldDriverSummaryData, RecyclerCellView<EldDriverSummaryData>> {

        private static final int CELL_TYPE_BURN_DOWN = 0;
        private static final int CELL_TYPE_ADD_DRIVER_BUTTON = 1;
        private static final int CELL_TYPE_EXPAND_BUTTON = 2;
        private static final int CELL_TYPE_CLOSE_BUTTON = 3;

        @Override
        public int getLayoutId(int type) {
            switch (type){
                case CELL_TYPE_BURN_DOWN:
                // Unknown types fall back to the burn-down layout, which matches the default in
                // createCellView.
                default:
                    return R.layout.item_eld_burn_down;
                case CELL_TYPE_ADD_DRIVER_BUTTON:
                    return R.layout.item_eld_add_driver;
                case CELL_TYPE_EXPAND_BUTTON:
                    return R.layout.item_eld_driver_expand;
                case CELL_TYPE_CLOSE_BUTTON:
                    return R.layout.item_eld_driver_close;
            }
        }

        @Override
        public int getHolderType(int position, EldDriverSummaryData item) {
            if(item != null) {
                return CELL_TYPE_BURN_DOWN;
            }

            // While collapsed, the button slot adds a driver when the full list has at most two
            // entries and offers to expand otherwise. For example, with five drivers it shows the
            // expand button.
            if(!driversAdapter.isShowAll()) {
                if (driversAdapter.getOriginalItemSize() <= 2) {
                    return CELL_TYPE_ADD_DRIVER_BUTTON;
                } else {
                    return CELL_TYPE_EXPAND_BUTTON;
                }
            }
            else {
                // When all drivers are shown, the last position is the close button and any other
                // null slot is an add-driver button. For example, with an item count of 6,
                // position 5 is the close button.
                if(position >= driversAdapter.getItemCount()-1){
                    return CELL_TYPE_CLOSE_BUTTON;
                }
                else {
                    return CELL_TYPE_ADD_DRIVER_BUTTON;
                }
            }
        }

        @Override
        public RecyclerCellView<EldDriverSummaryData> createCellView(int viewType, View rootView) {
            switch (viewType){
                case CELL_TYPE_ADD_DRIVER_BUTTON:
                    return createCellViewButton(rootView, () -> { EldDriversSummaryFragment.this.driverSummaryListener.onAddDriver(); });
                case CELL_TYPE_EXPAND_BUTTON:
                    return createCellViewButton(rootView, () -> EldDriversSummaryFragment.this.driverSummaryListener.onExpand(true));
                case CELL_TYPE_CLOSE_BUTTON:
                    return createCellViewButton(rootView, () -> EldDriversSummaryFragment.this.driverSummaryListener.onExpand(false));
                case CELL_TYPE_BURN_DOWN:
                default:
                    return createCellViewBurnDown(rootView);
            }
        }


        /**
         * Button cells have no inner views; the click handler is attached to the cell's root view
         * each time the cell is bound.
         */
        private RecyclerCellView<EldDriverSummaryData> createCellViewButton(View rootView, Action0 onClick){
            return new RecyclerCellView<EldDriverSummaryData>(rootView) {
                @Override
                protected void assignViews(View view) {
                }

                @Override
                protected void populateViews(EldDriverSummaryData item, int position) {
                    view.setOnClickListener(v -> onClick.act());
                }
            };
        }

        private RecyclerCellView<EldDriverSummaryData> createCellViewBurnDown(View rootView){
            return new RecyclerCellView<EldDriverSummaryData>(rootView) {
                private BurnDownItem burnDowItem;

                @Override
                protected void assignViews(View view) {
                    this.burnDowItem = new BurnDownItem(view);
                }

                @Override
                protected void populateViews(EldDriverSummaryData item, int position) {
                    Core360User driver = item.getDriver();
                    this.burnDowItem.setText(driver.getName());
                    // The primary flag compares by equals against the driver set through
                    // notifyPrimaryDriver. When no primary driver is set, no cell is marked
                    // primary.
                    boolean isPrimary = driversAdapter.getPrimaryDriver() != null
                            && driversAdapter.getPrimaryDriver().equals(item.getDriver());
                    this.burnDowItem.setIsPrimary(isPrimary);
                    if (driver.isEldExempt()) {
                        this.burnDowItem.setRemainHourText(getString(R.string.rules_eld_exempt_arc_widget_label));
                    }

                    // A rule result, when present, is applied after the exempt label, so its
                    // remaining-duration text replaces that label.
                    EldRuleOutputDisplayDataModel eldRuleOutputDisplay = item.getRuleOutputDisplay();
                    if (eldRuleOutputDisplay != null) {
                        this.burnDowItem.setProgress(eldRuleOutputDisplay.progress, eldRuleOutputDisplay.gaining);
                        this.burnDowItem.setRemainHourText(eldRuleOutputDisplay.durationRemaining);
                    }

                    // A tap repeats what selectDriver does, and also asks the host to collapse
                    // when all drivers are shown.
                    this.burnDowItem.itemView.setOnClickListener(v -> {
                        EldDriversSummaryFragment.this.driverIdSelected = item.getDriver().getUserId();
                        EldDriversSummaryFragment.this.driverSummaryListener.onDriverSelected(item.getDriver());
                        EldDriversSummaryFragment.this.driversAdapter.setDriverSelected(item.getDriver());
                        if(driversAdapter.isShowAll()){
                            EldDriversSummaryFragment.this.driverSummaryListener.onExpand(false);
                        }
                    });
                }
            };
        }
    }

}

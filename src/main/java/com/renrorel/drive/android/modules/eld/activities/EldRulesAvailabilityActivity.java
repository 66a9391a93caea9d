/*
 * Shows a driver's hours-of-service rule outputs as a two-column grid of burndown cards, with a
 * detail fragment placed in the layout. onCreate builds the views, reads the driver id and has the
 * presenter start observing rule changes. The presenter then pushes cards through
 * displayRuleOutput, clears them through resetRules and toggles the progress bar. The detail
 * fragment reports rule-set changes to onRuleSetChanged, which updates two feature flags and
 * rebuilds the options menu. The adverse-conditions and big-day menu actions are both handed back
 * to that fragment.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.eld.fragments.EldRulesAvailabilityDetailFragment;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.mvp.datas.EldRuleOutputDisplayDataModel;
import com.renrorel.drive.modules.eld.mvp.presenters.EldRulesAvailabilityPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldRulesAvailabilityView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.views.ArcProgressView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRulesAvailabilityActivity extends MvpActivity<EldRulesAvailabilityView, EldRulesAvailabilityPresenter>
        implements EldRulesAvailabilityView, EldRulesAvailabilityDetailFragment.RuleSetChangeListener {

    // Log
    private static final Logger log = LoggerFactory.getLogger(EldRulesAvailabilityActivity.class);

    // Intent
    private static final String EXTRA_DRIVER_ID = "driver_id";
    /**
     * Read only in onCreateOptionsMenu, where it disables the adverse-conditions item but leaves
     * it visible.
     */
    private static final String EXTRA_READ_ONLY = "read_only";

    // Display
    private static final int NUM_COLUMN_SUMMARY = 2;
    private static final int customArcThicknessDP = 20;

    // View
    private RecyclerAdapter<EldRuleOutputDisplayDataModel> rulesOutputAdapter;
    private RecyclerView rulesOutputRecyclerView;
    private ContentLoadingProgressBar progressBar;

    // Variables
    private String driverId;
    /**
     * Both flags start false, so both menu items stay hidden until the fragment reports a rule set
     * with a non-null feature set.
     */
    private boolean adverseConditionEnabled = false;
    private boolean bigDayElectionEnabled = false;

    /**
     * Only the user id of the passed user is stored, under the driver_id extra.
     */
    public static Intent newInstance(Context context, Core360User driverId, boolean readOnly) {
        Intent intent = new Intent(context, EldRulesAvailabilityActivity.class);
        intent.putExtra(EXTRA_DRIVER_ID, driverId.getUserId());
        intent.putExtra(EXTRA_READ_ONLY, readOnly);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eld_rules_availability);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
        // The views are assigned before the presenter starts observing, so its callbacks find the
        // adapter already in place.
        assignViews();

        driverId = getIntent().getStringExtra(EXTRA_DRIVER_ID);
        getPresenter().observeRulesChanges(driverId);

        EldRulesAvailabilityDetailFragment detailFragment = (EldRulesAvailabilityDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rules_availability, menu);

        MenuItem mnuAdvers = menu.findItem(R.id.action_adverse);
        MenuItem mnuBigDay = menu.findItem(R.id.action_big_day);

        // The adverse item is shown only when the rule set has that feature. In read-only mode it
        // is shown but disabled. The big-day item simply follows its flag.
        if (adverseConditionEnabled) {
            mnuAdvers.setVisible(true);

            if(getIntent().getBooleanExtra(EXTRA_READ_ONLY, false)) {
                mnuAdvers.setEnabled(false);
            }
        } else {
            mnuAdvers.setVisible(false);
        }

        mnuBigDay.setVisible(bigDayElectionEnabled);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Both actions look up the same detail fragment by R.id.fragment and let it open the
        // dialog, returning true so the event is consumed.
        if (id == R.id.action_adverse) {
            EldRulesAvailabilityDetailFragment fragment = (EldRulesAvailabilityDetailFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment);
            fragment.displayAnnotationDialog();
            return true;
        } else if (id == R.id.action_big_day) {
            EldRulesAvailabilityDetailFragment fragment = (EldRulesAvailabilityDetailFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment);
            fragment.showShortHaulBigDayDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void assignViews() {
        setupRulesRecyclerView();
        progressBar = findViewById(R.id.progress_bar);
    }

    @SuppressWarnings("unused")
    @Override
    public void resetRules() {
        rulesOutputAdapter.clear();
    }

    @SuppressWarnings("unused")
    @Override
    public void displayDriverInfo(Core360User driver) {
        getSupportActionBar().setSubtitle(driver.getName());
    }

    @SuppressWarnings("unused")
    @Override
    public void displayRuleOutput(EldRuleOutputDisplayDataModel ruleOutputDisplayDataModel) {
        // Upserts by burndownId: an entry with the same id is replaced in place, otherwise the new
        // entry is appended. With cards 1 and 2 shown, an output with id 2 replaces the second
        // card and an output with id 3 becomes the third card. The grid never gains two cards for
        // one id.
        List<EldRuleOutputDisplayDataModel> dataModelList = rulesOutputAdapter.getItems();
        for (int i = 0; i < dataModelList.size(); i++) {
            if (dataModelList.get(i).burndownId == ruleOutputDisplayDataModel.burndownId) {
                dataModelList.set(i, ruleOutputDisplayDataModel);
                rulesOutputAdapter.setItems(dataModelList);
                return;
            }

        }
        dataModelList.add(ruleOutputDisplayDataModel);
        rulesOutputAdapter.setItems(dataModelList);
    }

    private void setupRulesRecyclerView() {
        rulesOutputRecyclerView = findViewById(R.id.recycler_view);
        rulesOutputAdapter = new RecyclerAdapter<>();
        rulesOutputRecyclerView.setAdapter(rulesOutputAdapter);
        // NUM_COLUMN_SUMMARY gives two cards per row.
        rulesOutputRecyclerView.setLayoutManager(new GridLayoutManager(this, NUM_COLUMN_SUMMARY));
        rulesOutputAdapter.setCellResolver(new RecyclerCellResolver<EldRuleOutputDisplayDataModel, RecyclerCellView<EldRuleOutputDisplayDataModel>>() {
            @Override
            public int getLayoutId(int itemType) {
                // Every item uses the single burndown layout whatever its item type.
                return R.layout.item_eld_burn_down;
            }

            @Override
            public RecyclerCellView<EldRuleOutputDisplayDataModel> createCellView(int itemType, View cellView) {
                return new RecyclerCellView<EldRuleOutputDisplayDataModel>(cellView) {

                    private TextView driverNameTextView;
                    public AppCompatImageView primaryDriverImageView;
                    public ArcProgressView progressView;
                    public TextView remainingHourTextView;

                    @Override
                    protected void assignViews(View cellView) {
                        driverNameTextView = cellView.findViewById(R.id.text_driver_name);
                        progressView = cellView.findViewById(R.id.progress_remaining_hour);
                        remainingHourTextView = cellView.findViewById(R.id.text_remaining_hour);
                        // getDimension returns pixels, so the text size is applied with
                        // COMPLEX_UNIT_PX to avoid scaling it twice. The primary-driver icon from
                        // the shared layout is hidden on this screen.
                        if (remainingHourTextView != null)
                            remainingHourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, EldRulesAvailabilityActivity.this.getResources().getDimension(R.dimen.ui_large_content_text_size));
                        primaryDriverImageView = cellView.findViewById(R.id.image_primary_driver);
                        if (primaryDriverImageView != null)
                            primaryDriverImageView.setVisibility(View.GONE);
                    }

                    @Override
                    protected void populateViews(EldRuleOutputDisplayDataModel item, int posItem) {
                        // The description goes in the name label, progress drives the arc and
                        // durationRemaining fills the hours text.
                        driverNameTextView.setText(item.description);
                        progressView.setProgress(item.progress);
                        remainingHourTextView.setText(item.durationRemaining);

                    }
                };
            }
        });
    }

    @NonNull
    @Override
    public EldRulesAvailabilityPresenter createPresenter() {
        return new EldRulesAvailabilityPresenter(DriveApplication.getAppComponent(this));
    }


    @Override
    public void exit() {
        finish();
    }

    @SuppressWarnings("unused")
    @Override
    public void displayLoading(final boolean show, Throwable err) {

        // Does nothing until assignViews has set the progress bar. The change is posted with
        // runOnUiThread so the presenter can call this off the main thread.
        if (progressBar == null)
            return;

        runOnUiThread(() -> {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.show();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.hide();
            }
        });

    }

    @Override
    public void onRuleSetChanged(EldRuleSet ruleSet, boolean refreshRules) {
        // A rule set with no feature set leaves the flags and menu unchanged and also skips the
        // refresh. invalidateOptionsMenu makes onCreateOptionsMenu run again with the new flags.
        HashSet<String> hosFeatures = ruleSet.getHosFeatures();
        if (hosFeatures == null)
            return;
        adverseConditionEnabled = hosFeatures.contains("adverseConditions");
        bigDayElectionEnabled = hosFeatures.contains("shortHaulBigDay");
        invalidateOptionsMenu();

        // The presenter re-reads rules only when the fragment asks for it, using the stored driver
        // id and the new rule set's id.
        if (refreshRules) {
            getPresenter().refreshRulesetChanges(driverId, ruleSet.getId());
        }
    }
}

/*
 * Abstract base for a driver status widget that shows the driver's status, a remaining-hours arc
 * and a rules button. onCreateView binds every view, and onResume wires the rules button. update
 * stores the driver and asks the presenter to load its details. The presenter calls back
 * displayDriver, displayStatus and displayHours to fill the widget. selectedStatus is saved and
 * restored across recreation through the instance-state bundle. Several view callbacks do nothing
 * here, and forceFullDataSync is a hook that is read when the presenter is built.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.android.modules.eld.activities.EldRulesAvailabilityActivity;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriverWidgetPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldActiveDriverWidgetView;
import com.renrorel.drive.modules.eld.mvp.views.SyncedDataLoadStatus;
import com.norlebex.drive.lib.views.ArcProgressView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EldDriverWidgetFragment
        extends
        LoadingFragment<EldActiveDriverWidgetView, EldDriverWidgetPresenter>
        implements EldActiveDriverWidgetView {

    private final static Logger log = LoggerFactory.getLogger(EldDriverWidgetFragment.class);

    private static final String TAG_FRAGMENT_SELECTION = "fragment_selection";
    /**
     * This key stores selectedStatus in the saved-instance bundle. onSaveInstanceState and
     * onActivityCreated must use the same key.
     */
    private static final String KEY_SELECTED_STATUS = "selected_status";
    protected ViewGroup statusPanel;
    protected TextView statusTextView;
    protected TextView warningText;
    protected TextView remainingHourTextView;
    protected AppCompatImageView primaryDriverImageView;
    protected ViewGroup contentView;
    /**
     * Within this class, selectedStatus is only saved and restored, and nothing here sets it.
     */
    protected EldRuleSet.StatusDefinition selectedStatus;

    protected View rulesButtonView;
    protected ArcProgressView progressView;
    protected TextView ruleResultDescriptionTextView;
    protected Core360User driver;
    /**
     * This flag is passed to the rules screen when it opens. It defaults to false until
     * setReadOnlyRuleSets changes it.
     */
    protected boolean readOnlyRuleSets = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates getLayoutId(), so every ID looked up below must exist in that
        // layout.
        final View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        rulesButtonView = fragmentView.findViewById(R.id.button_driver_rules);
        statusTextView = fragmentView.findViewById(R.id.text_status);

        statusPanel = fragmentView.findViewById(R.id.layout_panel_status);

        remainingHourTextView = fragmentView.findViewById(R.id.text_remaining_hour);
        ruleResultDescriptionTextView = fragmentView.findViewById(R.id.text_rule_result_description);
        progressView = fragmentView.findViewById(R.id.progress_remaining_hour);
        primaryDriverImageView = fragmentView.findViewById(R.id.image_primary_driver);
        warningText = fragmentView.findViewById(R.id.text_warning);
        contentView = fragmentView.findViewById(R.id.layout_fragment_eld_driver_detail);

        return fragmentView;
    }

    @Override
    public void displayHours(String remainingDuration, float progress, String description, boolean working) {
        // The working flag sets the arc's gaining mode before the progress value is applied.
        progressView.setGaining(working);
        progressView.setProgress(progress);
        remainingHourTextView.setText(remainingDuration);
        ruleResultDescriptionTextView.setText(description);
    }

    protected void setupActions() {
        // The driver is read when the button is clicked, not when the listener is set. A later
        // update therefore takes effect, and clicks before any driver is set do nothing.
        rulesButtonView.setOnClickListener(v -> {
            if (driver != null) {
                startActivity(EldRulesAvailabilityActivity.newInstance(getActivity(), driver, readOnlyRuleSets));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume, and each call replaces the previous one.
        setupActions();
    }

    @Override
    public void setRuleOutputStatus(SyncedDataLoadStatus status) {
        log.trace("setRuleOutputStatus {}", status);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // There is no saved state on first creation, so selectedStatus keeps its current value.
        if (savedInstanceState == null) {
            return;
        }
        selectedStatus = (EldRuleSet.StatusDefinition) savedInstanceState.getSerializable(KEY_SELECTED_STATUS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The value is written even when it is null, and restoring it then gives back null.
        outState.putSerializable(KEY_SELECTED_STATUS, selectedStatus);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void displayDriver(String name, String status, boolean primary, boolean isExemptDriver) {
        displayStatus(status);
        // The primary-driver icon shows only when the driver is primary and the presenter reports
        // several drivers. INVISIBLE keeps its space so the layout does not shift.
        primaryDriverImageView.setVisibility(primary && getPresenter().isMultipleDrivers() ?
                View.VISIBLE :
                View.INVISIBLE);
        // The rule description is hidden for exempt drivers and shown for everyone else.
        UiHelper.setVisibility(ruleResultDescriptionTextView, !isExemptDriver, false);
        // For an exempt driver, the exemption label replaces the remaining hours and the arc drops
        // to zero. A later displayHours call would overwrite both.
        if (isExemptDriver) {
            remainingHourTextView.setText(getString(R.string.rules_eld_exempt_arc_widget_label));
            progressView.setProgress(0.0f);
        }
    }

    @Override
    public void lockDownStatusChange(String message) {
    }

    @Override
    public void showMenuDetails(Core360User driver, String recapExportFragmentTag) {
    }

    public void update(@Nullable Core360User driver) {
        // A null driver is ignored, which keeps the previous driver and skips the reload.
        if (driver == null) {
            return;
        }
        this.driver = driver;
        getPresenter().loadDriverDetail(driver);
    }

    @Override
    public void displayStatuses(List<EldRuleSet.StatusDefinition> statuses,
                                String currentStatus,
                                boolean readonly,
                                boolean useWideListItems,
                                String statusDescription) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_any_driver_detail;
    }

    @Override
    protected int getContentViewId() {
        return R.id.layout_panel_status;
    }

    @NonNull
    @Override
    public EldDriverWidgetPresenter createPresenter() {
        // forceFullDataSync is read only here, when the presenter is created. A subclass override
        // therefore decides the value once for each presenter.
        return new EldDriverWidgetPresenter(DriveApplication.getAppComponent(this), getActivity(), forceFullDataSync());
    }

    @Override
    public void displayStatus(String status) {
        statusTextView.setText(status);
    }

    public void displayWarning(String warning) {
        // A null warning hides the text view. Any other value, even an empty string, is shown.
        if (warning == null) {
            warningText.setVisibility(View.GONE);
        }
        else {
            warningText.setText(warning);
            warningText.setVisibility(View.VISIBLE);
        }
    }

    public void setReadOnlyRuleSets(boolean readOnly) {
        this.readOnlyRuleSets = readOnly;
    }

    /**
     * Subclasses override this to ask the presenter for a full data sync, and the default is
     * false.
     */
    protected boolean forceFullDataSync() {
        return false;
    }

    @Override
    public void lockDownDriver(boolean lockdown) {

    }

    @Override
    public void displayAnnotationDialog(boolean annotationDialogIsVisible) {

    }
}

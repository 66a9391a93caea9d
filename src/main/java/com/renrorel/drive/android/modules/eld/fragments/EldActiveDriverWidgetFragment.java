/*
 * Runs the active driver's status panel, adding status selection, annotation and menu handling on
 * top of EldDriverWidgetFragment. displayStatuses stores each driver's status options under the
 * driver's name. A tap on the panel opens a StatusSelectionDialogFragment for the name currently
 * shown, and the dialog calls back through the StatusSelectionListener methods, which forward to
 * the presenter. The chosen status is kept in selectedStatus so that an annotation comment,
 * returned by AnnotationDialogFragment through onActivityResult, can be paired with it. The
 * lock-down methods detach click listeners, and unlocking reattaches them through setupActions.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.EldRuleSet.StatusDefinition;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriverWidgetPresenter;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.modules.user.Core360User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldActiveDriverWidgetFragment extends EldDriverWidgetFragment implements StatusSelectionDialogFragment.StatusSelectionListener {

    private static final Logger log = LoggerFactory.getLogger(EldActiveDriverWidgetFragment.class);
    private static final String TAG_FRAGMENT_SELECTION = "fragment_selection";
    private static final String KEY_SELECTED_STATUS = "selected_status";
    private static final int REQUEST_CODE_ANNOTATION_DIALOG = 123;

    /**
     * Options captured for one driver when displayStatuses runs and replayed into the selection
     * dialog when the panel is tapped.
     */
    private static final class StatusOption {
        List<StatusDefinition> statusDefinitions;
        boolean enableInChargeOption;
        boolean enableSignOutOption;

        StatusOption(@NonNull List<StatusDefinition> definitions, boolean enableInChargeOption, boolean enableSignOutOption) {
            this.statusDefinitions = definitions;
            this.enableInChargeOption = enableInChargeOption;
            this.enableSignOutOption = enableSignOutOption;
        }
    }

    protected TextView changeStatusTextView;
    protected TextView driverNameTextView;
    protected ViewGroup menuLayout;
    /**
     * Keyed by driver name; a later displayStatuses call for the same name replaces the entry.
     */
    protected HashMap<String, StatusOption> statusDefinitionMap = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        changeStatusTextView = view.findViewById(R.id.button_status_change);
        driverNameTextView = view.findViewById(R.id.text_driver_name);
        menuLayout = view.findViewById(R.id.layout_menu);
        return view;
    }

    @Override
    protected void setupActions() {
        super.setupActions();
        // This listener lives in setupActions because lockDownDriver(false) reruns that method to
        // restore it.
        menuLayout.setOnClickListener(v -> {
            ((EldDriverWidgetPresenter) getPresenter()).displayMenu();
        });
    }

    @Override
    public void lockDownStatusChange(String coDriverName) {
        // Puts the co-driver's name in place of the status text and detaches the panel listener. A
        // later displayStatuses call with a non-empty list attaches a listener again.
        changeStatusTextView.setText(coDriverName);
        statusPanel.setEnabled(false);
        statusPanel.setClickable(false);
        statusPanel.setOnClickListener(null);
    }

    @Override
    public void lockDownDriver(boolean lock) {
        rulesButtonView.setEnabled(!lock);
        menuLayout.setEnabled(!lock);
        if (lock) {
            rulesButtonView.setOnClickListener(null);
            menuLayout.setOnClickListener(null);
        } else {
            // Unlocking reattaches the rules and menu listeners by rerunning setupActions, which
            // also reruns the parent's actions.
            setupActions();
        }
    }

    @Override
    public void displayStatuses(@Nullable List<StatusDefinition> definitions,
                                String connectedDriverName,
                                boolean enableInChargeOption,
                                boolean enableSignOutOption,
                                @Nullable String activeStatusDefinitionName) {
        super.displayStatuses(definitions, connectedDriverName, enableInChargeOption, enableSignOutOption, activeStatusDefinitionName);
        rulesButtonView.setEnabled(true);
        // A null or empty list disables the panel and removes its listener, but leaves the
        // previous status text and the map entries in place.
        statusPanel.setEnabled(!CollectionHelper.nullOrEmpty(definitions));

        if (CollectionHelper.nullOrEmpty(definitions)) {
            statusPanel.setOnClickListener(null);
            return;
        }

        statusDefinitionMap.put(connectedDriverName, new StatusOption(definitions, enableInChargeOption, enableSignOutOption));
        changeStatusTextView.setText(activeStatusDefinitionName);
        statusPanel.setClickable(true);
        statusPanel.setOnClickListener((View v) -> {
            // The lookup key is the name in the driver label set by displayDriver, not the
            // connectedDriverName captured here. If no displayStatuses call stored that name, a
            // toast is shown instead of the dialog.
            StatusOption option = statusDefinitionMap.get(driverNameTextView.getText().toString());
            if (option != null) {
                StatusSelectionDialogFragment fragment = StatusSelectionDialogFragment.newInstance(new ArrayList<>(option.statusDefinitions), option.enableInChargeOption, option.enableSignOutOption);
                fragment.show(getActivity().getSupportFragmentManager(), TAG_FRAGMENT_SELECTION);
            } else {
                ActivityHelper.showToast(getContext(), "Failed to load status definitions");
            }
        });
    }

    @Override
    public void displayAnnotationDialog(boolean allowEmpty) {
        // Cancel is always offered here, and this fragment is set as the target so that the
        // comment arrives in onActivityResult below.
        AnnotationDialogFragment fragment = AnnotationDialogFragment.newInstance(allowEmpty, true);
        fragment.setTargetFragment(this, REQUEST_CODE_ANNOTATION_DIALOG);
        // Uses the same tag as the status selection dialog.
        fragment.show(getActivity().getSupportFragmentManager(), TAG_FRAGMENT_SELECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_ANNOTATION_DIALOG) {
            // Cancel from the annotation dialog ends here without reaching the presenter.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            String comment = intent.getStringExtra(AnnotationDialogFragment.ANNOTATION_COMMENT_KEY);
            // Pairs the comment with the status chosen earlier in onStatusSelected or restored
            // from saved state.
            getPresenter().setAnnotatedStatus(selectedStatus, comment);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Restores the chosen status so that an annotation result delivered after recreation still
        // has a status to attach to.
        selectedStatus = (StatusDefinition) savedInstanceState.getSerializable(KEY_SELECTED_STATUS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_SELECTED_STATUS, selectedStatus);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void displayDriver(String name, String address, boolean isEnabled, boolean hideRulesButton) {
        super.displayDriver(name, address, isEnabled, hideRulesButton);
        // Hides the rules button when asked. The name set on the next line is the key the status
        // panel uses to find its options.
        UiHelper.setVisibility(rulesButtonView, !hideRulesButton, false);
        driverNameTextView.setText(name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_driver_detail;
    }

    @Override
    protected int getContentViewId() {
        return R.id.layout_panel_status;
    }

    @Override
    public void onStatusSelected(StatusDefinition option) {
        // Stored before the presenter call so that a following annotation request can attach its
        // comment to this status.
        selectedStatus = option;
        getPresenter().setStatus(option);
    }

    @Override
    public void onInChargeSelected() {
        getPresenter().setInChargeStatus();
    }

    @Override
    public void onSignOutSelected() {
        getPresenter().startSignout();
    }

    @Override
    public void showMenuDetails(Core360User driver, String dayId) {
        EldDriverDetailMenuDialogFragment fragment = EldDriverDetailMenuDialogFragment.newInstance(driver, dayId);
        // Shown on the child fragment manager, so the menu dialog belongs to this fragment.
        fragment.show(getChildFragmentManager(), EldDriverDetailMenuDialogFragment.class.getName());
    }
}

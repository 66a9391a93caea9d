/*
 * Each day page is an EldDriverLogDetailFragment built for the driver the presenter loaded. Each
 * page selection asks the presenter for the certified title and ends any editing. Menu actions act
 * on the current page's day id and either go to the presenter or open the event edit screen.
 * Certify results come back through the dialog callbacks below, and the read-only flag hides
 * editing, adding and certifying.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.fragments.EldDriverLogDetailFragment;
import com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment.EldDriverLogListFragment;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriverLogsPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogsView;
import com.norlebex.drive.lib.lambda.Action3;

import java.util.ArrayList;

/**
 * Pager of a driver's log days. The menu certifies the day shown, switches the event list into
 * editing, adds an event, e-mails the logs of the paged period and starts a roadside inspection.
 */
public class EldDriverLogsActivity extends BaseDayIdPagerActivity<EldDriverLogsView, EldDriverLogsPresenter, EldDriverLogDetailFragment>
        implements EldDriverLogsView, EldDriverLogListFragment.EventEditListener {

    /**
     * Whether the current page is in editing mode; it is reset whenever another page is selected.
     */
    private boolean isEditing;

    /**
     * No day and no day list: the presenter picks the days and the page to open.
     */
    public static Intent newInstance(Context context, String driverId, boolean readOnly) {
        return newInstance(context, driverId, null, null, readOnly);
    }

    public static Intent newInstance(Context context, String driverId, String dayId, boolean readOnly) {
        return newInstance(context, driverId, dayId, null, readOnly);
    }

    /**
     * All factories end here; the day id and the days list may be null.
     */
    public static Intent newInstance(Context context, String driverId, String dayId, ArrayList<String> days, boolean readOnly) {
        Intent intent = new Intent(context, EldDriverLogsActivity.class);
        applyIntent(intent, driverId, dayId, days, readOnly);
        return intent;
    }

    @NonNull
    @Override
    public EldDriverLogsPresenter createPresenter() {
        return new EldDriverLogsPresenter(DriveApplication.getAppComponent(this), this);
    }

    @Override
    protected EldDriverLogDetailFragment buildFragment(int position, String dayId) {
        // Reads driver, which is null until setEldDriverData runs.
        return EldDriverLogDetailFragment.newInstance(driver.getUserId(), locale, timeZone, dayId);
    }

    @Override
    protected void onPageSelected(int position, String dayId, EldDriverLogDetailFragment cell) {
        // The base call starts the page's first load before the title and the editing state are
        // updated.
        super.onPageSelected(position, dayId, cell);
        // The certified title follows the day shown; leaving a page ends its editing.
        getPresenter().linkCertify(dayId);
        if (isEditing) {
            isEditing = false;
            // Every resumed page leaves editing, not only the one on screen, because the previous
            // page can still be held in fragmentsMap.
            for (EldDriverLogDetailFragment f : fragmentsMap.values()) {
                if (f.isResumed()) f.switchEditingMode(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eld_driver_logs, menu);
        // Read-only hides the three actions that change logs; e-mailing and road inspection stay
        // available.
        menu.findItem(R.id.action_edit).setVisible(!readOnly);
        menu.findItem(R.id.action_add_event).setVisible(!readOnly);
        menu.findItem(R.id.action_certify).setVisible(!readOnly);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Nothing to act on before the days are loaded.
        if (id == android.R.id.home || !hasData() || driver == null) {
            return super.onOptionsItemSelected(item);
        }
        // The day of the page on screen; the hasData check above keeps getData from being empty
        // here.
        String dayId = getDayId(viewPager.getCurrentItem());
        if (id == R.id.action_certify) {
            getPresenter().certify(dayId);
        } else if (id == R.id.action_edit) {
            // Toggles the mode; if no page fragment exists yet, the flag stays as it was.
            switchEditingMode(!isEditing);
        } else if (id == R.id.action_add_event) {
            startActivity(EldEventEditActivity.newInstanceAdd(this, driver.getUserId(), dayId));
        } else if (id == R.id.action_email_logs) {
            // The logs of the whole paged period, first day to last.
            String from = getData().get(0), to = getData().get(getData().size() - 1);
            // Example: days [d1 … d7] produce a question about d1 to d7 worded with both page
            // titles; only OK sends the request.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.eld_email_logs_title)
                    .setMessage(getString(R.string.eld_email_logs_message, getItemTitle(0, from), getItemTitle(getData().size() - 1, to)))
                    .setPositiveButton(R.string.ok, (d, w) -> getPresenter().sendEmailLogs(from, to))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (id == R.id.action_road_inspection) {
            getPresenter().showEldRoadInspectionScreen(dayId, driver);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void switchEditingMode(boolean editing) {
        EldDriverLogDetailFragment fragment = getCurrentFragment();
        // Without a current page nothing changes, so isEditing never claims a mode that no page
        // shows.
        if (fragment == null) return;
        isEditing = editing;
        fragment.switchEditingMode(editing);
    }

    @Override
    public void onEventEdit(EldEventViewData eventViewData) {
        EldEvent event = eventViewData.getEldEvent();
        // Uses the paged driver's id and the event's own day, which may differ from the day on
        // screen.
        startActivity(EldEventEditActivity.newInstanceEdit(this, driver.getUserId(), event.getDayId(), event.getId()));
    }

    /**
     * Asks the driver to certify the day; the answer goes to the listener with the driver, the day
     * and whether to sign out afterwards.
     */
    @Override
    public void displayValidationDialog(boolean mayRule, Action3<String, String, Boolean> listener, String driverId,
                                        String dayId, boolean isCertified) {
        // The positive button certifies and keeps the driver signed in (false); the neutral button
        // certifies and signs out (true); cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle(isCertified ? R.string.eld_certify_again_title : R.string.eld_certify_title)
                .setMessage(R.string.eld_certify_message)
                .setPositiveButton(R.string.eld_certify_agree, (d, w) -> listener.act(driverId, dayId, false))
                .setNeutralButton(R.string.eld_certify_agree_sign_out, (d, w) -> listener.act(driverId, dayId, true))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void displaySuccessDialog(boolean displayAfterCertify) {
        // true shows the success message and false the error message, both with a plain OK button.
        new AlertDialog.Builder(this)
                .setMessage(displayAfterCertify ? R.string.eld_certify_success : R.string.eld_certify_error)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void displayCertifyTitle(boolean isCertified) {
        // Activities without an action bar skip the title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(isCertified ? R.string.title_eld_driver_logs_certified : R.string.title_eld_driver_logs);
        }
    }
}

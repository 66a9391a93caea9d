/*
 * Shows the diagnostics layout under a toolbar whose up arrow acts as back, and turns an edit
 * request from the diagnostics list into the event edit screen.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment.EldEventDiagnosticsListFragment;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.norlebex.drive.lib.helpers.ActivityHelper;

/**
 * ELD diagnostics: the sync counters, the primary driver's diagnostic events of the last 48 h and
 * the diagnostic / unidentified event list. The three parts are placed by the layout and load
 * themselves.
 */
public class EldDiagnosticActivity extends AppCompatActivity implements EldEventDiagnosticsListFragment.EventEditListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eld_diagnostic);
        // Comes after setContentView because the toolbar is looked up in that layout.
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onEventEdit(EldEventViewData eventViewData) {
        EldEvent event = eventViewData.getEldEvent();
        // Uses the event's own person and day, since this list is not tied to one paged driver.
        startActivity(EldEventEditActivity.newInstanceEdit(this, event.getPersonId(), event.getDayId(), event.getId()));
    }
}

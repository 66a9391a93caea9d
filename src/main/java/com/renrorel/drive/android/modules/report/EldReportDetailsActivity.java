/*
 * Activity that shows the details layout for one report under a toolbar. newInstance stores the
 * report's id in the intent under EXTRA_REPORT_ID, and DetailsReportLayout and
 * MessagesReportFragment read it back from the hosting activity's intent.
 */
package com.renrorel.drive.android.modules.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.norlebex.drive.lib.helpers.ActivityHelper;

public class EldReportDetailsActivity  extends AppCompatActivity {

    /**
     * Intent key shared with DetailsReportLayout and MessagesReportFragment, which read the id
     * with getStringExtra.
     */
    public static String EXTRA_REPORT_ID = "EXTRA_REPORT_ID";

    public static Intent newInstance(Context context, EldDeviceReport report) {
        Intent result = new Intent(context, EldReportDetailsActivity.class);
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the id travels in the intent, not the report itself, so screens reading it must
        // load the report again.
        result.putExtra(EXTRA_REPORT_ID, report.getId());
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
    }

}

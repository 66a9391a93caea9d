/*
 * Activity that shows the activity_eld_report layout under a toolbar. newInstance builds its
 * launch intent with FLAG_ACTIVITY_NEW_TASK, which Android requires when the caller starts it from
 * a context that is not an activity.
 */
package com.renrorel.drive.android.modules.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrorel.drive.R;
import com.norlebex.drive.lib.helpers.ActivityHelper;

public class EldReportActivity extends AppCompatActivity {

    public static Intent newInstance(Context context) {
        Intent result = new Intent(context, EldReportActivity.class);
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eld_report);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
    }

}

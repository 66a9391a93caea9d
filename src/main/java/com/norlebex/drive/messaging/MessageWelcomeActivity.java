/*
 * Shows a welcome screen whose vehicle selection hands the current account to the change-vehicle
 * flow, passing along an intent for MessageActivity, and then closes itself. The toolbar's up
 * arrow behaves like back.
 */
package com.norlebex.drive.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

public class MessageWelcomeActivity extends AppCompatActivity {

    private AccountModel accountModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_welcome);

        accountModel = LegacyApplication.getAppComponent(this).accountModel();

        ActivityHelper.setupToolbar(this, R.id.statusBar, true);
    }

    public void selectVehicle(View view) {
        Core360Account account = accountModel.getCurrentAccountLegacy();
        SecurityHelper.startChangeVehicle(this, new Intent(this, MessageActivity.class), account);
        // Finishing removes this screen, so back does not return to it.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}

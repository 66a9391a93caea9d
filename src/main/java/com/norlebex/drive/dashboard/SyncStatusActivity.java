/*
 * Shows one row per sync status record read from the sync status content URI, and a long press
 * asks the sync module to sync that item now. onCreate gets the account, card and sync models from
 * the application component, then sets up the toolbar and the list with its adapter. While the
 * screen is resumed, a card filter is applied, the list is reloaded, and a receiver for the sync
 * result action reloads it again on each broadcast. onPause removes the filter and the receiver,
 * so the two lifecycle methods must stay paired. Both reload paths go through processSyncResult,
 * which refills syncStatuses and pushes them to the adapter.
 */
package com.norlebex.drive.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.cards.Filters;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.adapters.viewadapters.SyncStatusAdapter;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.datasync.SyncStatus;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.ArrayList;

public class SyncStatusActivity extends AppCompatActivity {
    private AccountModel accountModel;
    private CardModel cardModel;
    private Core360Account account;
    private SyncModuleClientLegacy syncModule;

    /**
     * Reused buffer that is cleared and refilled on every reload rather than replaced.
     */
    private ArrayList<SyncStatus> syncStatuses = new ArrayList<>();

    private SyncStatusAdapter syncStatusAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountModel = LegacyApplication.getAppComponent(this).accountModel();
        cardModel = LegacyApplication.getAppComponent(this).cardModel();
        syncModule = LegacyApplication.getAppComponent(this).syncModuleClient();

        // The account comes from the launching intent and may be null, in which case the subtitle
        // falls back to the unknown string.
        account = accountModel.getAccountLegacy(getIntent());

        setContentView(R.layout.activity_sync_status);
        final Toolbar toolbar = findViewById(R.id.statusBar);
        // setSupportActionBar must run before getSupportActionBar, or the toolbar would not be the
        // action bar returned below.
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (account != null) {
                actionBar.setSubtitle(account.getName());

            } else {
                actionBar.setSubtitle(R.string.unknown);
            }
        }

        // Create the list.
        final ListView listView = findViewById(R.id.sync_status_list);

        // The adapter starts empty; rows arrive only when processSyncResult runs from onResume.
        syncStatusAdapter = new SyncStatusAdapter(this, R.layout.sync_status_item);
        listView.setAdapter(syncStatusAdapter);

        // A long press triggers an immediate sync for the pressed row and reports it in a toast.
        // Returning true consumes the event, so no normal click follows.
        listView.setOnItemLongClickListener((adapterView, view, position, l) -> {
            SyncStatus syncStatus = syncStatusAdapter.getItem(position);

            syncModule.syncNow(syncStatus);

            Toast.makeText(this, getString(R.string.sync_triggered_info, syncStatus.getName(this)), Toast.LENGTH_LONG).show();

            return true;
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The filter is installed each time the screen comes to the front and cleared in onPause,
        // so it applies only while this activity is visible.
        cardModel.setFilter(Filters.removePackageRegexMatch("com\\.norlebex\\.drive\\.dashboard\\.sync_status"));
        // Loading before registering means results broadcast while the screen was paused are
        // picked up by this fresh query.
        processSyncResult();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        cardModel.setFilter(null);
        // Must mirror the registration in onResume, because unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and returns to the previous screen rather than to a
        // fixed parent.
        onBackPressed();
        return true;
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        // This is the only action listened for, and the receiver's switch matches the same string,
        // so the two must change together.
        filter.addAction("com.renrorel.drive.ACTION_SYNC_RESULT");
        registerReceiver(receiver, filter);
    }

    final private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.renrorel.drive.ACTION_SYNC_RESULT":
                    processSyncResult();
                    break;
            }
        }
    };

    /**
     * Queries every row, using the selection and arguments built by Sql.all, and replaces the list
     * contents. An empty result leaves the list empty.
     */
    private void processSyncResult() {
        BuiltQuery query = Sql.all().build();

        final Cursor cursor = getContentResolver().query(
                ContentUri.getSyncStatusUri(),
                null,
                query.query(),
                query.queryArgs(),
                null);

        // Clearing happens only after the query returns, so the old entries stay until new data is
        // ready.
        syncStatuses.clear();

        try {
            while (cursor.moveToNext()) {
                final SyncStatus syncStatus = SyncStatus.fromCursorRow(cursor);
                syncStatuses.add(syncStatus);
            }

        } finally {
            // Closed in finally so the cursor is released even if parsing a row throws.
            cursor.close();
        }

        // The adapter adds the entries to its own list, so syncStatuses can be cleared on the next
        // reload without disturbing the rows shown.
        syncStatusAdapter.setSyncStatuses(syncStatuses);
    }
}

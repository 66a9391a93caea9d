/*
 * Shows the signed-in account's ad hoc forms in a list fed by a CursorLoader over the account's ad
 * hoc form URI, and opens a tapped form in FormActivity. A content observer on that same URI
 * restarts the loader whenever the provider reports a change, so synced forms appear without user
 * action. onLoadFinished then rebuilds the adapter from the new cursor. The observer is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.norlebex.drive.jobs;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.norlebex.drive.R;
import com.norlebex.drive.jobs.adapters.AdhocFormAdapter;
import com.norlebex.drive.jobs.datasync.FormProvider;
import com.norlebex.drive.jobs.models.AdhocForm;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.SignedInActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;

/**
 * Lists the account's ad hoc forms (dashboard Forms widget); a tap opens the form in FormActivity.
 */
public class AdhocFormListActivity extends SignedInActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The only loader this activity runs; initLoader and restartLoader must use the same id so the
     * restart replaces the running load.
     */
    private static final int LOADER_ID = 1;

    private AdhocFormAdapter adapter;

    /**
     * The Handler is made while the activity is constructed on the main thread, so each restart is
     * posted to the main thread.
     */
    private final ContentObserver changeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            getLoaderManager().restartLoader(LOADER_ID, null, AdhocFormListActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class is already finishing, the rest of the set-up (views, sync, observer,
        // loader) is skipped.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_adhoc_form_list);
        ActivityHelper.setupToolbar(this, R.id.statusBar, true);
        FormProvider.enableSync(this);

        ListView listView = findViewById(R.id.listView);
        adapter = new AdhocFormAdapter(this, R.layout.adhoc_form_row, R.id.title);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AdhocForm form = adapter.getItem(position);
            Intent intent = new Intent(this, FormActivity.class);
            // The form field is passed as the intent's data URI, and the account id goes with it
            // as an extra.
            intent.setData(Uri.parse(form.form));
            intent.putExtra("accountId", getAccount().getId());
            startActivity(intent);
        });

        // true also delivers changes to URIs below the account's form URI, not only to that exact
        // URI.
        getContentResolver().registerContentObserver(ContentUri.getAdhocFormUri(getAccount()), true, changeObserver);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(changeObserver);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection; rows come sorted by display, then by id.
        return new CursorLoader(this, ContentUri.getAdhocFormUri(getAccount()), AdhocForm.projection(), null, null, "display, id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared before the null check, so a load without a cursor leaves an empty list rather
        // than stale rows.
        adapter.clear();
        if (cursor == null)
            return;
        // Rewinds to before the first row, so reading starts with the first row even if the cursor
        // was moved before.
        cursor.moveToPosition(-1);
        adapter.addAll(AdhocForm.fromCursor(cursor));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

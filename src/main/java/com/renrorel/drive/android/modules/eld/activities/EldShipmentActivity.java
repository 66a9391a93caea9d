/*
 * Edits a list of shipment strings. The presenter reloads the list on every resume, and each row
 * shows the text with a delete button. The create button adds the text typed in the field, and the
 * save menu item saves the list. Back and Up both go through onBackPressed, which asks whether to
 * save or discard when the presenter reports unsaved changes. setTextShipment lets the presenter
 * fill the input field.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.LoadingRecyclerActivity;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.eld.mvp.presenters.EditShipmentPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EditShipmentView;
import com.norlebex.drive.lib.helpers.ActivityHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldShipmentActivity extends LoadingRecyclerActivity<String, EditShipmentView, EditShipmentPresenter>
        implements EditShipmentView {

    private static final Logger log = LoggerFactory.getLogger(EldShipmentActivity.class);

    private EditText newShipmentEditText;

    public static Intent newInstance(Context context) {
        return new Intent(context, EldShipmentActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eld_shipment_edit;
    }

    @Override
    protected void assignView() {
        super.assignView();
        // The input field is looked up after the base class has assigned its own views.
        newShipmentEditText = findViewById(R.id.edit_text_shipment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading runs on every resume, not once, so the list is read again after the screen comes
        // back to the front.
        getPresenter().startLoadingData();
    }

    @Override
    protected void populateViews(Bundle savedInstanceState) {
        super.populateViews(savedInstanceState);

        // Setup Toolbar
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);

        // The field text is passed unchanged to the presenter, which decides how to handle empty
        // or repeated values.
        findViewById(R.id.button_create).setOnClickListener(view -> getPresenter().addShipment(newShipmentEditText.getText().toString()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_save) {
            getPresenter().saveShipments(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed so it gets the same unsaved-changes check as the back
        // key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // If nothing changed, the screen closes at once. Otherwise the dialog offers to save and
        // then leave, or to leave and lose the edits. The dialog buttons call
        // EldShipmentActivity.super.onBackPressed instead of this override, because the data is
        // still changed and calling the override would open the dialog again.
        if (!getPresenter().hasDataChanged()) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.shipment_edit_confirm_title)
                    .setMessage(R.string.shipment_edit_confirm_message)
                    .setPositiveButton(R.string.shipment_edit_confirm_save, (dialog, which) -> {
                        getPresenter().saveShipments(true);
                        EldShipmentActivity.super.onBackPressed();
                    })
                    .setNegativeButton(R.string.shipment_edit_confirm_lose, (dialog, which) -> EldShipmentActivity.super.onBackPressed())
                    .show();
        }
    }

    @NonNull
    @Override
    public EditShipmentPresenter createPresenter() {
        return new EditShipmentPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public void setTextShipment(String textShipment) {
        newShipmentEditText.setText(textShipment);
    }

    @Override
    protected RecyclerCellResolver<String, ? extends RecyclerCellView<String>> createCellResolver() {
        return new RecyclerCellResolver<String, RecyclerCellView<String>>() {
            @Override
            public int getLayoutId(int itemType) {
                return R.layout.item_label_delete;
            }

            @Override
            public RecyclerCellView<String> createCellView(int itemType, View cellView) {
                return new ShipmentCellHolder(cellView);
            }
        };
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Row holder for one shipment string. The delete listener is set again on every bind, so a
     * recycled row removes the string it currently shows, matched by its value.
     */
    private class ShipmentCellHolder extends RecyclerCellView<String> {

        private TextView labelView;

        private View deleteView;

        ShipmentCellHolder(View view) {
            super(view);
        }

        @Override
        protected void assignViews(View cellView) {
            labelView = cellView.findViewById(R.id.label);
            deleteView = cellView.findViewById(R.id.button_delete);
        }

        @Override
        protected void populateViews(String item, int posItem) {
            labelView.setText(item);
            deleteView.setOnClickListener((view) -> EldShipmentActivity.this.getPresenter().removeShipment(item));
        }
    }
}

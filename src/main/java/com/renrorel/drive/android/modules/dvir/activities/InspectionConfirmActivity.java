/*
 * Shows the summary of a finished inspection (vehicle, reporter, duration, date, location and
 * defects) and lets the driver certify it as satisfactory or unsatisfactory. The presenter pushes
 * values into the view through the InspectionConfirmView callbacks, and the activity sends the
 * typed note and odometer text back to the presenter as they change. submitForm validates in a
 * fixed order. On success it has the presenter submit, then returns RESULT_OK, which makes the
 * calling inspection screen finish too. The defect list mixes location models, shown as section
 * headers, with outstanding cards, each shown as one text row listing its defects.
 */
package com.renrorel.drive.android.modules.dvir.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.RenrorelCardView;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.framework.ui.extension.StringChangeListener;
import com.renrorel.drive.android.framework.ui.list.LinearAdapterLayout;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.lib.helper.KeyboardHelper;
import com.renrorel.drive.modules.dvir.data.DvirDefect;
import com.renrorel.drive.modules.dvir.data.DvirReportedDefect;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionConfirmPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionConfirmView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionConfirmActivity
        extends MvpActivity<InspectionConfirmView, InspectionConfirmPresenter>
        implements InspectionConfirmView {

    private static final Logger log = LoggerFactory.getLogger(InspectionConfirmActivity.class);

    private LabelValueView vehicleLabelValueView;
    private LabelValueView reporterLabelValueView;
    private LabelValueView durationLabelValueView;
    private LabelValueView dateLabelValueView;

    private TextView locationTextView;

    private RenrorelCardView defectItemsCardView;

    /**
     * Holds a mixed list of DvirLocationModel headers and OutstandingCard rows, so it is typed as
     * Object and DefectiveItemCellResolver picks the row type.
     */
    private RecyclerAdapter<Object> defectiveItemsAdapter;

    private CheckBox certificationCheckbox;
    private EditText explainEditText;
    private LinearAdapterLayout linearAdapterLayout;

    private TextView noDefectTextView;
    private Button unsatisfactoryButton;
    private Button satisfactoryButton;
    private LinearLayout odometerInputContainer;
    private EditText odometerEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvir_confirm);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);

        // Uses the same slide-in as InspectionBaseActivity; the base screen plays the reverse in
        // onActivityResult when this one closes.
        overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);

        certificationCheckbox = findViewById(R.id.checkbox_certification);
        explainEditText = findViewById(R.id.edittext_explain);

        linearAdapterLayout = findViewById(R.id.layout_defective_items);
        vehicleLabelValueView = findViewById(R.id.label_value_vehicle);
        reporterLabelValueView = findViewById(R.id.label_value_reporter);
        durationLabelValueView = findViewById(R.id.label_value_duration);

        dateLabelValueView = findViewById(R.id.label_value_date);
        locationTextView = findViewById(R.id.text_location);
        defectItemsCardView = findViewById(R.id.card_defective_items);
        noDefectTextView = findViewById(R.id.label_value_no_defect);
        unsatisfactoryButton = findViewById(R.id.button_unsatisfactory);
        satisfactoryButton = findViewById(R.id.button_satisfactory);

        odometerInputContainer = findViewById(R.id.container_odometer_input);
        odometerEditText = findViewById(R.id.edittext_odometer);

        defectiveItemsAdapter = new RecyclerAdapter<>();
        defectiveItemsAdapter.setCellResolver(new DefectiveItemCellResolver());
        linearAdapterLayout.setAdapter(defectiveItemsAdapter);

        // Both buttons share one validation path and differ only in the satisfaction flag passed
        // to it.
        satisfactoryButton.setOnClickListener(view -> submitForm(true));
        unsatisfactoryButton.setOnClickListener(view -> submitForm(false));

        certificationCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Clears any error left on the checkbox by a failed satisfactory submission. The
            // explanation field is shown and given the keyboard only while the box is checked, and
            // is hidden with the keyboard dismissed when it is unchecked.
            certificationCheckbox.setError(null);
            explainEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            explainEditText.requestFocus();
            KeyboardHelper.showKeyboard(this, explainEditText, isChecked);
        });

        explainEditText.addTextChangedListener(new StringChangeListener() {
            @Override
            public void onValueChanged(String newValue) {
                // The note is pushed on every edit, so the presenter already holds the latest text
                // when submitInspection runs.
                presenter.setNote(newValue);
            }
        });

        odometerEditText.addTextChangedListener(new StringChangeListener() {
            @Override
            public void onValueChanged(String newValue) {
                // Sends both the text and the enabled flag. displayDetailOdometer disables the
                // field before filling it, so the presenter can tell a preset reading from user
                // input.
                presenter.setOdometer(odometerEditText.getText().toString(), odometerEditText.isEnabled());
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure. First, an enabled odometer with a
     * presenter reading of zero or less is rejected. Next, a satisfactory certification with
     * defects needs the checkbox. Last, an unsatisfactory certification of an empty inspection
     * needs an explanation. Example: satisfactory, defects present, odometer disabled and box
     * unchecked fails at the second check with an error and a toast. Nothing is submitted until
     * every check passes.
     */
    private boolean submitForm(boolean satisfactoryCert) {
        if (odometerEditText.isEnabled() && presenter.getOdometer() <= 0) {
            odometerEditText.setError(getString(R.string.certification_odometer_mandatory));
            odometerEditText.requestFocus();
            return false;
        } else if (satisfactoryCert && presenter.hasDefect() && !certificationCheckbox.isChecked()) {
            certificationCheckbox.setError(getString(R.string.certification_checked_mandatory));
            ActivityHelper.showToast(this, R.string.certification_checked_mandatory, Gravity.CENTER);
            return false;
        } else if (!satisfactoryCert && presenter.isInspectionEmpty() && TextUtils.isEmpty(explainEditText.getText())) {
            explainEditText.setError(getString(R.string.inspection_error_message_validation_unsatisfactory));
            return false;
        } else {
            // The satisfaction flag is set before submitInspection so the submission carries it.
            presenter.setSatisfaction(satisfactoryCert);
            presenter.submitInspection();
            // The base inspection screen receives this RESULT_OK under REQUEST_SUBMIT and finishes
            // itself as well.
            setResult(RESULT_OK);
            finish();
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inspection_confirm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void displayCheckedItem(List<Object> items) {
        // The items are bound as given, and each one's row type is chosen by
        // DefectiveItemCellResolver.getHolderType.
        defectiveItemsAdapter.bindItems(items);
    }

    @Override
    public void setDetailLocation(String value) {
        locationTextView.setText(value);
    }

    @Override
    public void setDetailVehicle(String value) {
        vehicleLabelValueView.setValue(value);
    }

    @Override
    public void displayDetailOdometer(String value) {
        // The field is disabled before its text is set, so the text listener tells the presenter
        // the reading is not entered by the user. Disabled, it is also left out of the odometer
        // check in submitForm.
        odometerEditText.setEnabled(false);
        odometerEditText.setText(value);
    }

    @Override
    public void setDetailDuration(int value) {
        // The duration value is turned into readable text by DateHelper.formatDurationToText.
        durationLabelValueView.setValue(DateHelper.formatDurationToText(this, value));
    }

    @Override
    public void setDetailDate(String value) {
        dateLabelValueView.setValue(value);
    }

    @Override
    public void setDetailReporter(String value) {
        reporterLabelValueView.setValue(value);
    }

    @Override
    public void displayDefectiveCount(int quantity, @PluralsRes int stringRes) {
        // The quantity both selects the plural form and fills the placeholder; for example, 3
        // picks the resource's plural form for three and inserts 3. The certification checkbox
        // appears only when the count is above zero.
        defectItemsCardView.setHeaderTitle(getResources().getQuantityString(stringRes, quantity, quantity));
        certificationCheckbox.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void displayNoDefectiveItems(@StringRes int stringRes) {
        // With no defects there is nothing to certify, so the checkbox is hidden and the help text
        // takes its place.
        defectItemsCardView.setHeaderTitle(stringRes);
        certificationCheckbox.setVisibility(View.GONE);
        noDefectTextView.setVisibility(View.VISIBLE);
        noDefectTextView.setText(getString(R.string.inspection_no_defects_help));
    }

    @Override
    public void enableOdometerField(boolean enableOdometer) {
        // The container's visibility and the field's enabled state change together. The enabled
        // state is what submitForm uses to decide whether an odometer reading is mandatory.
        odometerInputContainer.setVisibility(enableOdometer ? View.VISIBLE : View.GONE);
        odometerEditText.setEnabled(enableOdometer);
    }

    @Override
    public void displayExplainEditText(boolean enabled) {
        explainEditText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMainTitle(String title) {
        setTitle(title);
    }

    @Override
    public void displayEmpty(String header, String message) {
        // Unlike displayNoDefectiveItems, this leaves the checkbox visibility as it is.
        defectItemsCardView.setHeaderTitle(header);
        noDefectTextView.setVisibility(View.VISIBLE);
        noDefectTextView.setText(message);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When a text field has focus and a touch is lifted outside its bounds, the keyboard is
        // hidden. The event is still dispatched normally either way.
        View view = getCurrentFocus();

        if (view != null) {
            if(ev.getAction() == MotionEvent.ACTION_UP && (view instanceof EditText)) {

                int[] points = new int[2];
                view.getLocationOnScreen(points);
                // Converts the raw screen position into the coordinates of the view's parent so it
                // can be compared with getLeft and getTop. Example: a view at left 40 in its
                // parent and at screen x 100, touched at raw x 90, gives 90 + 40 − 100 = 30, which
                // is below 40, so the touch is outside.
                float x = ev.getRawX() + view.getLeft() - points[0];
                float y = ev.getRawY() + view.getTop() - points[1];

                if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                    KeyboardHelper.showKeyboard(this, getWindow().getDecorView(), false);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_inspection_history) {
            getPresenter().startInspectionHistory();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The explicit cancel lets InspectionBaseActivity resume the presenter and the duration
        // timer instead of finishing.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // If the explanation field still has focus on return, its keyboard is shown again.
        if (explainEditText != null && explainEditText.hasFocus()) {
            explainEditText.requestFocus();
            KeyboardHelper.showKeyboard(this, explainEditText, true);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden for the explanation field on pause so it does not stay up over
        // another screen.
        KeyboardHelper.showKeyboard(this, explainEditText, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    private class DefectiveItemCellResolver extends RecyclerCellResolver<Object, RecyclerCellView<Object>> {

        /**
         * View types that DefectiveItemCellResolver shares between getHolderType, getLayoutId and
         * createCellView.
         */
        private static final int TYPE_LOCATION = 0;
        private static final int TYPE_ITEM = 1;

        @Override
        public int getLayoutId(int viewType) {
            // Any view type other than the location header uses the plain text cell.
            switch (viewType) {
                case TYPE_LOCATION:
                    return R.layout.list_section_header;
            }

            return R.layout.list_cell_text_view;
        }

        @Override
        public int getHolderType(int position, Object item) {
            // Only DvirLocationModel is treated as a header. Every other item falls to TYPE_ITEM,
            // whose cell binds it as an OutstandingCard.
            if (item instanceof DvirLocationModel) {
                return TYPE_LOCATION;
            }

            return TYPE_ITEM;
        }

        @Override
        public RecyclerCellView createCellView(int viewType, View view) {
            switch (viewType){
                case TYPE_LOCATION:
                    return new RecyclerCellView<DvirLocationModel>(view) {
                        private TextView textView;

                        @Override
                        protected void assignViews(View view) {
                            // Both layouts used here have a TextView as their root view, so the
                            // root is cast directly.
                            this.textView = (TextView)view;
                        }

                        @Override
                        protected void populateViews(DvirLocationModel item, int position) {
                            textView.setText(item.getName());
                        }
                    };
            }

            return new RecyclerCellView<OutstandingCard>(view) {
                private TextView textView;

                @Override
                protected void assignViews(View view) {
                    this.textView = (TextView)view;
                }

                @Override
                protected void populateViews(OutstandingCard item, int position) {
                    // The row is the card name followed by " - " and its defects, joined by
                    // StringHelper.join with ", ", using DvirDefect names and the
                    // DvirReportedDefect checked flag.
                    textView.setText(
                        item.getName() + " - "
                        + StringHelper.join(", ",
                                item.getDefects(),
                                DvirDefect::getName,
                                DvirReportedDefect::isChecked));
                }
            };
        }
    }

    @NonNull
    @Override
    public InspectionConfirmPresenter createPresenter() {
        // The presenter is given the application component and this activity as its view.
        return new InspectionConfirmPresenter(DriveApplication.getAppComponent(this), this);
    }
}

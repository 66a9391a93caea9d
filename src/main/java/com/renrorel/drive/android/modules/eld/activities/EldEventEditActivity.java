/*
 * Provides the screen for adding an ELD event to a driver's day or editing an existing one, with a
 * reassign-to-another-driver path guarded by a PIN. createPresenter reads the intent extras and
 * onCreate wires the views before asking the presenter to load. The loaded EldEventEditViewData
 * arrives through displayForEditing or displayForAdding, is kept in a field, and is the state
 * every later handler reads and changes. On OK the form is validated, field values are copied into
 * that object, and it goes to submitEdit; onSubmitFinished then closes the screen. Reassigning
 * picks a driver from a dialog, checks that driver's PIN, then calls reassignEvent and finishes.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.android.framework.ui.adapter.BinderAdapter;
import com.renrorel.drive.android.framework.ui.card.LabelEditView;
import com.renrorel.drive.android.modules.eld.adapters.TrailersEditAdapter;
import com.renrorel.drive.android.modules.masterdata.adapter.VehicleFilterAdapter;
import com.renrorel.drive.android.modules.shared.activities.LoadingActivity;
import com.renrorel.drive.android.modules.shared.fragments.PinInputDialogFragment;
import com.renrorel.drive.android.modules.shared.fragments.RangeTimePicker;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.KeyboardHelper;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldAddress;
import com.renrorel.drive.modules.eld.data.EldAnnotation;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.models.EldEventDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldEventEditPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldEventEditView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class EldEventEditActivity extends LoadingActivity<EldEventEditView, EldEventEditPresenter> implements EldEventEditView, PinInputDialogFragment.PinInputListener {

    /**
     * Intent extra keys shared by the two factory methods and createPresenter; changing one key
     * breaks that hand-off.
     */
    private static final String EXTRA_IS_EDITING = "isEditing";
    private static final String EXTRA_DRIVER_ID = "driverId";
    private static final String EXTRA_DAY_ID = "dayId";
    private static final String EXTRA_ELD_EVENT_ID = "eldEventEditId";

    private SchedulerProvider scheduler;

    private AppCompatSpinner spinnerStatus;
    private LabelEditView labelEditViewAnnotation, labelEditViewShipment, labelEditViewAddress, labelEditViewOdometer, labelEditViewEngineHour;
    private AutoCompleteTextView editViewVehicle;
    private AppCompatButton buttonReassign, timeButton;
    private RecyclerView trailersRecyclerView;
    private AppCompatImageButton imgButtonTrailer;
    /**
     * Created with the activity so setupViews can attach it to the trailer list before any data is
     * loaded.
     */
    private final TrailersEditAdapter trailerAdapter = new TrailersEditAdapter();

    private ArrayAdapter statusesAdapter;
    private VehicleFilterAdapter vehicleFilterAdapter;
    /**
     * Set only when the presenter delivers data; handlers that touch it, such as the copy buttons,
     * the time picker and setTime, must not run before that.
     */
    private EldEventEditViewData eldEventEditViewData;
    private EldEventDisplayHelper displayHelper;
    private PinInputDialogFragment dialogPin;
    private AlertDialog dialogReassign;

    private boolean isEditing;
    private String driverId, dayId, eldEventId;
    /**
     * Starts as true, so in add mode the minimum annotation length is enforced; only
     * displayForEditing replaces it, from the event's edit rule.
     */
    private boolean isAnnotationRequired = true;

    /**
     * Add mode carries no event id, so createPresenter reads a null eldEventId.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen.
     */
    public static Intent newInstanceAdd(Context context, String driverId, String dayId) {
        Intent intent = new Intent(context, EldEventEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_IS_EDITING, false);
        intent.putExtra(EXTRA_DRIVER_ID, driverId);
        intent.putExtra(EXTRA_DAY_ID, dayId);
        return intent;
    }

    /**
     * Edit mode passes the id of the event to change along with the driver and day that own it.
     */
    public static Intent newInstanceEdit(Context context, String driverId, String dayId, String eldEventId) {
        Intent intent = new Intent(context, EldEventEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_IS_EDITING, true);
        intent.putExtra(EXTRA_DRIVER_ID, driverId);
        intent.putExtra(EXTRA_DAY_ID, dayId);
        intent.putExtra(EXTRA_ELD_EVENT_ID, eldEventId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scheduler = DriveApplication.getAppComponent(this).schedulerProvider();
        displayHelper = new EldEventDisplayHelper(DriveApplication.getAppComponent(this));

        ActivityHelper.setupToolbar(this, R.id.toolbar, false);
        // In edit mode the title is set again in displayForEditing from the event type, so an
        // empty title here is only a placeholder.
        getSupportActionBar().setTitle(isEditing ? "" : getString(R.string.eld_event_edit_dialog_title_add));

        setupViews();
        // Views must exist before load, because the display callbacks write straight into them.
        getPresenter().load();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eld_event_edit;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupViews() {

        // The mode is read here because setupCopyButtons below needs it.
        isEditing = getIntent().getBooleanExtra(EXTRA_IS_EDITING, false);

        timeButton = findViewById(R.id.button_time);

        trailersRecyclerView = findViewById(R.id.recycler_view_trailers);
        trailersRecyclerView.setAdapter(trailerAdapter);
        trailersRecyclerView.setLayoutManager(new LinearLayoutManager(DriveApplication.getContext(), LinearLayoutManager.VERTICAL, false));

        imgButtonTrailer = findViewById(R.id.img_button_trailer);
        // Each tap appends an empty trailer row; validateData later reports an error for any row
        // that does not resolve to a vehicle.
        imgButtonTrailer.setOnClickListener(v -> trailerAdapter.addItem(new EldReference()));

        spinnerStatus = findViewById(R.id.spinner_status);
        // Starts empty; the status definitions are added when the view data arrives, and
        // displayStatus searches this adapter by id.
        statusesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<>());
        spinnerStatus.setAdapter(statusesAdapter);
        labelEditViewAddress = findViewById(R.id.label_edit_view_location);
        labelEditViewShipment = findViewById(R.id.label_edit_view_shipment);
        labelEditViewAnnotation = findViewById(R.id.label_edit_view_annotation);
        labelEditViewOdometer = findViewById(R.id.label_edit_view_odometer);
        labelEditViewEngineHour = findViewById(R.id.label_edit_view_engine_hour);
        ((AppCompatTextView) findViewById(R.id.text_view_odometer_unit)).setText(getString(R.string.distance_unit));

        editViewVehicle = findViewById(R.id.edit_text_vehicle);
        vehicleFilterAdapter = new VehicleFilterAdapter(android.R.layout.simple_spinner_item, this);
        editViewVehicle.setAdapter(vehicleFilterAdapter);
        UiHelper.setupAutocompleteTextView(editViewVehicle);

        ((AppCompatButton) findViewById(R.id.button_ok)).setOnClickListener(v -> {

            UiHelper.hideKeyboard(getCurrentFocus());

            // Nothing is copied into the view data unless every field check passes.
            if (!validateData()) {
                return;
            }

            if (spinnerStatus.getSelectedItem() != null)
                eldEventEditViewData.setStatus((EldRuleSet.StatusDefinition) spinnerStatus.getSelectedItem());
            // Status, address and shipment are copied only when present, so clearing the address
            // or shipment field keeps the value the view data already held.
            if (!TextUtils.isEmpty(labelEditViewAddress.getValue().toString()))
                eldEventEditViewData.setAddress(labelEditViewAddress.getValue().toString());
            if (!TextUtils.isEmpty(labelEditViewShipment.getValue().toString()))
                eldEventEditViewData.setShipment(labelEditViewShipment.getValue().toString());
            // Annotation, odometer and engine hours are written every time, converted back to the
            // stored units.
            checkVehicleDistanceEngineHoursEdited();

            eldEventEditViewData.setTrailer(trailerAdapter.getAllTrailers());

            // Final step of the save path; onSubmitFinished closes the activity afterwards.
            getPresenter().submitEdit(eldEventEditViewData);

        });
        ((AppCompatButton) findViewById(R.id.button_cancel)).setOnClickListener(v -> {
            finish();
        });

        setupCopyButtons(isEditing);

        buttonReassign = findViewById(R.id.button_reassign);
    }

    /**
     * In edit mode both copy buttons are hidden and have no listeners. In add mode they pull
     * values from the neighbouring event into the view data and refresh the form from the new
     * event builder, or show a toast when importPrevious or importNext returns false.
     */
    private void setupCopyButtons(boolean isEditing) {

        AppCompatButton buttonCopyPrevious = findViewById(R.id.button_copy_previous);
        AppCompatButton buttonCopyNext = findViewById(R.id.button_copy_next);

        UiHelper.setVisibility(buttonCopyPrevious, !isEditing, false);
        UiHelper.setVisibility(buttonCopyNext, !isEditing, false);
        buttonCopyPrevious.setOnClickListener(null);
        buttonCopyNext.setOnClickListener(null);

        if (isEditing) {
            return;
        }

        buttonCopyPrevious.setOnClickListener(v -> {
            // A tap that comes before the presenter has delivered data is ignored.
            if (eldEventEditViewData == null) {
                return;
            }

            if (!eldEventEditViewData.importPrevious()) {
                ActivityHelper.showToast(this, R.string.eld_event_edit_copy_previous_error_msg);
                return;
            }

            populateUi(eldEventEditViewData);
        });

        buttonCopyNext.setOnClickListener(v -> {
            if (eldEventEditViewData == null) {
                return;
            }

            if (!eldEventEditViewData.importNext()) {
                ActivityHelper.showToast(this, getString(R.string.eld_event_edit_copy_next_error_msg));
                return;
            }

            populateUi(eldEventEditViewData);
        });
    }

    /**
     * Shipments are shown comma-joined with no spaces; a null or empty set clears the field.
     */
    private void displayShipment(HashSet<String> shipments) {

        if (!CollectionHelper.nullOrEmpty(shipments)) {
            labelEditViewShipment.setValue(StringHelper.join(",", shipments));
        } else {
            labelEditViewShipment.setValue("");
        }
    }

    /**
     * The stored reading is in meters and is divided by 1000 before the unit conversion, so 123456
     * m is passed on as 123.456. A null reading shows an empty field.
     */
    private void displayOdometer(Double odometerReadingInMeters) {

        if (odometerReadingInMeters != null)
            labelEditViewOdometer.setValue(DistanceHelper.convertDistanceFromMetric(this, (double) odometerReadingInMeters / 1000));
        else
            labelEditViewOdometer.setValue("");
    }

    private void displayAnnotation(List<EldAnnotation> annotations) {

        if (!CollectionHelper.nullOrEmpty(annotations)) {
            // All annotation comments are joined into one ", " separated string; on save the whole
            // field text goes back through setAnnotation as a single value.
            String commentList = StringHelper.join(", ", CollectionHelper.map(annotations, EldAnnotation::getComment));
            labelEditViewAnnotation.setValue(commentList);
        } else {
            labelEditViewAnnotation.setValue("");
        }
    }

    /**
     * Selects the spinner entry whose StatusDefinition id equals the status id. It relies on
     * statusesAdapter already holding the definitions; if no id matches, the selection is left
     * unchanged.
     */
    private void displayStatus(CurrentEldStatus status) {

        if (status == null) {
            return;
        }

        for (int i = 0; i < statusesAdapter.getCount(); i++) {

            if (((EldRuleSet.StatusDefinition) statusesAdapter.getItem(i)).getId().equals(status.getId())) {
                spinnerStatus.setSelection(i, true);
                break;
            }
        }
    }

    private void displayTrailers(ArrayList<EldReference> trailers) {

        if (!CollectionHelper.nullOrEmpty(trailers)) {
            trailerAdapter.setItems(trailers);
        } else {
            // An empty list replaces any rows from an earlier display when the source has no
            // trailers.
            trailerAdapter.setItems(new ArrayList<>());
        }
    }

    private void displayEngineHours(Double engineHours) {

        if (engineHours != null) {
            // Engine time is stored in seconds and shown as whole hours, cut down rather than
            // rounded: 9000 s is 2.5 h and displays as 2.
            int hours = Double.valueOf(engineHours / 60 / 60).intValue();
            labelEditViewEngineHour.setValue(String.valueOf(hours));
        } else
            labelEditViewEngineHour.setValue("");
    }

    /**
     * Fills the form from the new event builder rather than the original event, which is what the
     * copy buttons and the add path rely on after an import.
     */
    private void populateUi(EldEventEditViewData eldEventEditViewData) {

        EldEventBuilder newEventBuilder = eldEventEditViewData.getNewEventBuilder();
        displayAddress(newEventBuilder.getAddress());
        displayShipment(newEventBuilder.getShipments());
        displayAnnotation(newEventBuilder.getAnnotations());
        editViewVehicle.setText(newEventBuilder.getPrimaryVehicleName());
        displayOdometer(newEventBuilder.getVehicleTotalDistanceMeters());
        displayEngineHours(newEventBuilder.getVehicleTotalEngineTimeSeconds());
        displayTrailers(newEventBuilder.getTrailers());
        displayStatus(newEventBuilder.getStatus());
    }

    private void displayAddress(EldAddress address) {
        labelEditViewAddress.setValue(address == null ? "" : address.getText());
    }

    @NonNull
    @Override
    public EldEventEditPresenter createPresenter() {

        // createPresenter reads every extra itself and does not depend on setupViews having run.
        isEditing = getIntent().getBooleanExtra(EXTRA_IS_EDITING, false);

        driverId = getIntent().getStringExtra(EXTRA_DRIVER_ID);
        dayId = getIntent().getStringExtra(EXTRA_DAY_ID);
        eldEventId = getIntent().getStringExtra(EXTRA_ELD_EVENT_ID);

        // A missing driver or day id is a hard failure; eldEventId is allowed to be null for add
        // mode.
        if (driverId == null) {
            throw new IllegalArgumentException("No driver id provided.");
        }
        if (dayId == null) {
            throw new IllegalArgumentException("No day id provided.");
        }

        return new EldEventEditPresenter(DriveApplication.getAppComponent(this), driverId, dayId, isEditing, eldEventId);
    }

    @Override
    public void displayForEditing(EldEventEditViewData eldEventEditViewData) {

        // Statuses are added before displayStatus runs because displayStatus can only select
        // entries already in the adapter.
        this.eldEventEditViewData = eldEventEditViewData;
        if (eldEventEditViewData.getStatusDefinitions() != null) {
            statusesAdapter.addAll(eldEventEditViewData.getStatusDefinitions());
        }

        // Edit mode fills the form from the original event, not from the new event builder that
        // populateUi reads.
        EldEvent eldEvent = eldEventEditViewData.getOriginalEvent().getEldEvent();

        displayAddress(eldEvent.getAddress());
        displayShipment(eldEvent.getShipments());
        displayAnnotation(eldEvent.getAnnotations());
        editViewVehicle.setText(eldEvent.getPrimaryVehicleName());
        displayOdometer(eldEvent.getVehicleTotalDistanceMeters());
        displayEngineHours(eldEvent.getVehicleTotalEngineTimeSeconds());
        displayTrailers(eldEvent.getTrailers());
        setTime(eldEvent.getWhenOccurred());

        // Only events of type statusChange show the status spinner; for any other type it is
        // hidden and its selection is never used.
        if ("statusChange".equals(eldEvent.getEventType())) {
            displayStatus(eldEvent.getStatus());
            UiHelper.setVisibility(spinnerStatus, true, false);
        } else {
            UiHelper.setVisibility(spinnerStatus, false, false);
        }

        EldEventEditViewData.EditRule editRule = eldEventEditViewData.getEditRule();

        // Time editing is both enabled and given a listener only when the edit rule allows it, so
        // a disabled button has no click action left.
        if (editRule.canChangeTime()) {
            timeButton.setEnabled(true);
            timeButton.setOnClickListener(v -> showTimePicker());
        } else {
            timeButton.setOnClickListener(null);
            timeButton.setEnabled(false);
        }
        labelEditViewAddress.setEnableEditing(editRule.canChangeAddress());
        spinnerStatus.setEnabled(editRule.canChangeStatus());
        labelEditViewShipment.setEnableEditing(editRule.canChangeShipment());
        labelEditViewAnnotation.setEnableEditing(editRule.canChangeAnnotation());
        editViewVehicle.setEnabled(editRule.canChangeVehicle());
        labelEditViewOdometer.setEnableEditing(editRule.canChangeOdometer());
        labelEditViewEngineHour.setEnableEditing(editRule.canChangeEngineHours());

        isAnnotationRequired = editRule.isAnnotationRequired();

        // Pressing Done on the engine-hours field hides the keyboard; the false argument asks
        // KeyboardHelper to hide it instead of show it.
        labelEditViewEngineHour.getEditText().setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardHelper.showKeyboard(this, labelEditViewEngineHour.getEditText(), false);
                return true;
            }

            return false;
        });

        // Keeps the keyboard closed when the form first appears, since editable text fields would
        // otherwise take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setupReassignButton(eldEventEditViewData);
        UiHelper.setVisibility(imgButtonTrailer, editRule.canChangeTrailers(), false);

        // The title describes the event type; the extra string argument is handed to the display
        // helper together with the event.
        getSupportActionBar().setTitle(displayHelper.getEventTypeDetails(eldEvent, "diagnosticDataRecording"));
    }

    /**
     * The reassign button is shown, enabled and wired only when canReassign is true, so a hidden
     * button never keeps an old listener.
     */
    private void setupReassignButton(EldEventEditViewData eldEventEditViewData) {
        boolean isReassignable = eldEventEditViewData.canReassign();

        UiHelper.setVisibility(buttonReassign, isReassignable, false);
        buttonReassign.setEnabled(isReassignable);

        if (isReassignable) {
            buttonReassign.setOnClickListener(v -> showDialogReassign());
        } else {
            buttonReassign.setOnClickListener(null);
        }
    }

    private void showDialogPin(Core360User user) {
        // The PIN dialog gets the chosen driver's PIN and cannot be dismissed with back or outside
        // taps; it reports back through onPinCorrect or onPinError.
        dialogPin = PinInputDialogFragment.newInstance(user.getPin());
        dialogPin.setCancelable(false);
        dialogPin.show(getSupportFragmentManager(), PinInputDialogFragment.class.getName());
    }

    @Override
    public void displayForAdding(EldEventEditViewData eldEventEditViewData) {
        this.eldEventEditViewData = eldEventEditViewData;

        if (eldEventEditViewData.getStatusDefinitions() != null) {
            statusesAdapter.addAll(eldEventEditViewData.getStatusDefinitions());
        }

        timeButton.setOnClickListener(v -> showTimePicker());

        // A new event starts by forcing a time choice, and that picker cannot be cancelled. In
        // edit mode the form is filled from the builder instead.
        if (!isEditing) {
            showTimePicker();
        } else {
            populateUi(eldEventEditViewData);
        }
    }

    @Override
    public void onSubmitFinished() {
        finish();
    }

    private TimePickerDialog.OnTimeSetListener createOnTimeSelectListener(EldEventEditViewData eldEventEditViewData, Date previousTime) {
        // Builds the chosen time on the event's day in the event's time zone: start of dayId, then
        // the picked hour and minute, with seconds set to 0. Picking 14:30 gives 14:30:00 on that
        // day.
        return (radialPickerLayout, hourOfDay, minute, second) -> {
            Calendar timeOccurred = Calendar.getInstance(eldEventEditViewData.getTimeZone());
            timeOccurred.setTime(EldDateHelper.getStartOfTheDay(this.eldEventEditViewData.getDayId(), this.eldEventEditViewData.getTimeZone()));
            timeOccurred.set(Calendar.HOUR_OF_DAY, hourOfDay);
            timeOccurred.set(Calendar.MINUTE, minute);
            timeOccurred.set(Calendar.SECOND, 0);

            // The milliseconds of the earlier time are kept, so an event re-picked at the same
            // minute keeps its sub-second part. Only the millisecond field is read, which does not
            // depend on the calendar's zone.
            if (previousTime != null) {
                Calendar previousTimeCalendar = Calendar.getInstance();
                previousTimeCalendar.setTime(previousTime);
                timeOccurred.set(Calendar.MILLISECOND, previousTimeCalendar.get(Calendar.MILLISECOND));
            }
            // The chosen time is stored in the view data first; the button text is then read back
            // from it.
            eldEventEditViewData.setWhenOccurredSelected(timeOccurred.getTime());
            setTime(eldEventEditViewData.getWhenOccurredSelected());
        };
    }

    private void setTime(Date date) {
        // Formats in the event's time zone, so eldEventEditViewData must already be set.
        timeButton.setText(EldDateHelper.getHourFormatter(this.eldEventEditViewData.getTimeZone()).format(date));
    }

    /**
     * Lists the drivers the event can be reassigned to, one button each. A tap records that driver
     * in the view data and asks for their PIN; the dialog stays open until the PIN is accepted or
     * Cancel is pressed.
     */
    private void showDialogReassign() {

        getLayoutInflater();
        ListView listViewDaysOfTheWeeks = (ListView) LayoutInflater.from(this).inflate(R.layout.util_list_view_default, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        BinderAdapter<Core360User> adapter = new BinderAdapter<>(this, R.layout.item_dialog_reassign);
        adapter.setBinder((user, v) -> {
            final AppCompatButton button = v.findViewById(R.id.button);
            button.setText(user.getName());
            button.setOnClickListener(innerV -> {
                eldEventEditViewData.setDriverReassign(user);
                showDialogPin(user);
            });
        });

        listViewDaysOfTheWeeks.setAdapter(adapter);
        adapter.setItems(eldEventEditViewData.getDriversReassign());

        dialogReassign = dialogBuilder
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setView(listViewDaysOfTheWeeks)
                .show();
    }

    private void showTimePicker() {

        // The preset is the time already chosen; in edit mode with nothing chosen yet it falls
        // back to the original event's time. In add mode with no choice yet it stays null.
        Date presetTime = eldEventEditViewData.getWhenOccurredSelected();
        if (presetTime == null && isEditing) {
            presetTime = eldEventEditViewData.getOriginalEvent().getEldEvent().getWhenOccurred();
        }
        RangeTimePicker timePicker = RangeTimePicker.newInstance(createOnTimeSelectListener(eldEventEditViewData, presetTime), presetTime, eldEventEditViewData.getTimeZone(), android.text.format.DateFormat.is24HourFormat(this));
        // Ranges from the view data that the user is not allowed to pick.
        timePicker.setDisabledTimeRanges(eldEventEditViewData.getTimeRangesDisabled());
        // Can be cancelled only in edit mode, where a time already exists; in add mode the user
        // must pick one.
        timePicker.setCancelable(isEditing);
        timePicker.show(getFragmentManager(), RangeTimePicker.class.getName());
    }

    /**
     * Runs every check instead of stopping at the first failure, so all field errors show
     * together. Errors from earlier attempts are cleared first.
     */
    private boolean validateData() {

        boolean hasErrors = false;

        labelEditViewAnnotation.setError(null);
        editViewVehicle.setError(null);
        trailerAdapter.resetErrors();

        String annotation = labelEditViewAnnotation.getEditText().getText().toString();

        // The maximum length always applies, but the minimum applies only when an annotation is
        // required; when it is not, an empty annotation passes.
        if (((isAnnotationRequired && annotation.length() < getResources().getInteger(R.integer.eld_comment_min_length))
                || annotation.length() > getResources().getInteger(R.integer.eld_comment_max_length))) {
            ActivityHelper.showToast(this, getString(R.string.eld_annotation_length_validation_error_message,
                    getResources().getInteger(R.integer.eld_comment_min_length), getResources().getInteger(R.integer.eld_comment_max_length)));
            labelEditViewAnnotation.setError(getString(R.string.eld_annotation_length_validation_error_message,
                    getResources().getInteger(R.integer.eld_comment_min_length), getResources().getInteger(R.integer.eld_comment_max_length)));
            hasErrors = true;
        }

        String vehicleText = editViewVehicle.getText().toString();
        // An empty vehicle is accepted unless the selected status is driving or sleeper.
        if (StringHelper.isNullOrEmpty(vehicleText)) {
            if (spinnerStatus.getSelectedItem() != null
                    && isVehicleStatus(((EldRuleSet.StatusDefinition) spinnerStatus.getSelectedItem()).getId())) {
                editViewVehicle.setError(getString(R.string.eld_vehicle_require_by_status));
                hasErrors = true;
            }
        } else {

            // blockingGet waits for the lookup on the calling thread, which is the UI thread for
            // the OK click. A match is stored in the view data even if other checks fail.
            Vehicle vehicle = vehicleFilterAdapter.getCurrentVehicle(vehicleText, false).blockingGet();
            if (vehicle != null) {
                eldEventEditViewData.setVehicle(vehicle);
            } else {
                editViewVehicle.setError(getString(R.string.eld_vehicle_not_found));
                hasErrors = true;
            }
        }

        // Every trailer row, including an empty one just added, must resolve to a vehicle,
        // otherwise that row gets an error.
        for (int i = 0; i < trailerAdapter.getItemCount(); i++) {
            Vehicle vehicle = trailerAdapter.getVehicleAt(i).blockingGet();

            if (vehicle == null) {
                trailerAdapter.addErrors(i, getString(R.string.eld_vehicle_not_found));
                hasErrors = true;
            }
        }

        if (!StringHelper.isNullOrEmpty(editViewVehicle.getText().toString())) {
        }

        return !hasErrors;
    }

    private boolean isVehicleStatus(String statusId) {
        // The status ids for which a vehicle must be entered.
        return "statusDriving".equals(statusId) || "statusSleeper".equals(statusId);
    }

    private void checkVehicleDistanceEngineHoursEdited() {

        eldEventEditViewData.setAnnotation(labelEditViewAnnotation.getValue().toString());

        String odometerStr = labelEditViewOdometer.getValue().toString();
        // Cleared first, so an empty odometer field saves no reading.
        eldEventEditViewData.setOdometer(null);
        if (!TextUtils.isEmpty(odometerStr)) {

            // Keep the original precise value when the displayed (rounded) reading was not changed
            Long previousOdometerKm = null;
            Double previousOdometer = null;
            if (eldEventEditViewData.getOriginalEvent() != null) {
                previousOdometer = eldEventEditViewData.getOriginalEvent().getEldEvent().getVehicleTotalDistanceMeters();
                if (previousOdometer != null)
                    previousOdometerKm = Math.round(DistanceHelper.convertDistance(this, previousOdometer / 1000, true));
            }

            // If the user kept the displayed number, the original meters are saved unchanged.
            // Otherwise the typed value is converted back and multiplied by 1000 to get meters.
            // For example, a reading that converts to 160.9 rounds to 161, so leaving 161 in the
            // field keeps the exact original meters.
            eldEventEditViewData.setOdometer(previousOdometerKm != null && previousOdometerKm == Double.parseDouble(odometerStr) ? previousOdometer :
                    DistanceHelper.convertDistance(this, Double.parseDouble(odometerStr), false) * 1000);
        }

        String engineHoursStr = labelEditViewEngineHour.getValue().toString();
        if (!TextUtils.isEmpty(engineHoursStr)) {
            Double previousEngineHours = null;
            Integer previousEngineHoursRounded = null;
            if (eldEventEditViewData.getOriginalEvent() != null) {
                previousEngineHours = eldEventEditViewData.getOriginalEvent().getEldEvent().getVehicleTotalEngineTimeSeconds();
                if (previousEngineHours != null)
                    previousEngineHoursRounded = Double.valueOf(previousEngineHours / 60 / 60).intValue();
            }
            // Same idea in hours: an original 9000 s shows as 2, so leaving 2 keeps 9000 s instead
            // of saving 7200 s. A changed value such as 3 is saved as 10800 s.
            eldEventEditViewData.setEngineHour(previousEngineHoursRounded != null && previousEngineHoursRounded == Double.parseDouble(engineHoursStr) ? previousEngineHours : Double.parseDouble(engineHoursStr) * 60 * 60);
        }
    }

    /**
     * The PIN matched, so both dialogs close and the reassignment goes to the presenter with the
     * driver stored during the dialog tap; the screen then closes.
     */
    @Override
    public void onPinCorrect() {
        dialogPin.dismiss();
        dialogReassign.dismiss();
        getPresenter().reassignEvent(eldEventEditViewData);
        finish();
    }

    @Override
    public void onPinError() {

    }
}

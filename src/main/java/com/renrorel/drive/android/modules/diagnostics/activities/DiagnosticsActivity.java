/*
 * Screen showing live vehicle and telematics diagnostics. The DiagnosticPresenter, built from
 * application component services, pushes values through the DiagnosticView setters. Each setter
 * fills one LabelValueView row, either with a plain string resource (the overloads without data)
 * or with a formatted value followed by a smaller, greyed date. The screen stays on while shown,
 * and the menu opens the diagnostic logs.
 */
package com.renrorel.drive.android.modules.diagnostics.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.modules.telematics.DiagnosticLogsActivity;
import com.renrorel.drive.modules.telematics.mvp.presenters.DiagnosticPresenter;
import com.renrorel.drive.modules.tracking.mvp.views.DiagnosticView;
import com.renrorel.drive.mvp.HasAccountMvpActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;

/**
 * The row fields are bound in onCreate, so the setters depend on onCreate having run first.
 */
public class DiagnosticsActivity extends HasAccountMvpActivity<DiagnosticView, DiagnosticPresenter> implements DiagnosticView {

    private LabelValueView ignitionItemView;
    private LabelValueView engineRunningHourItemView;
    private LabelValueView ecmStatusItemView;
    private LabelValueView engineSpeedItemView;
    private LabelValueView vehicleSpeedItemView;
    private LabelValueView telematicConnectionStateView;
    private LabelValueView telematicConfigurationStateView;
    private LabelValueView vehicleIdView;
    private LabelValueView vehicleDisplayView;
    private LabelValueView telematicConnectionTypeView;
    private LabelValueView motionStateView;
    private LabelValueView positionItemView;
    private LabelValueView odometerItemView;
    private LabelValueView odometerDerivedItemView;
    private LabelValueView isEngineRunningStateItemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);

        // screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each row view is looked up once here and reused by the setters below.
        vehicleIdView = findViewById(R.id.label_value_vehicle_id);
        vehicleDisplayView = findViewById(R.id.label_value_vehicle_display);

        telematicConnectionTypeView = findViewById(R.id.label_value_telematics_connection_type);
        motionStateView = findViewById(R.id.label_value_motion);
        positionItemView = findViewById(R.id.label_value_position);
        telematicConnectionStateView = findViewById(R.id.label_value_telematics_connection_state);
        telematicConfigurationStateView = findViewById(R.id.label_value_telematics_configuration_state);
        odometerItemView = findViewById(R.id.label_value_odometer);
        odometerDerivedItemView = findViewById(R.id.label_value_odometer_derived);
        isEngineRunningStateItemView = findViewById(R.id.label_value_engine_running);
        vehicleSpeedItemView = findViewById(R.id.label_value_vehicle_speed);
        engineSpeedItemView = findViewById(R.id.label_value_engine_speed);
        ecmStatusItemView = findViewById(R.id.label_value_ecm_status);
        engineRunningHourItemView = findViewById(R.id.label_value_engine_hour);
        ignitionItemView = findViewById(R.id.label_value_ignition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.diagnostics_menu, menu);
        // The menu is inflated before the base class adds its own handling.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_diagnostics_show_logs) {
            // Opens the logs screen on top of this one; returning goes back to the diagnostics.
            startActivity(new Intent(this, DiagnosticLogsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    @NonNull
    @Override
    public DiagnosticPresenter createPresenter() {
        // All presenter dependencies come from the application component. The MVP base class calls
        // this method to get its presenter.
        DriveAppComponent component = DriveApplication.getAppComponent(this);
        return new DiagnosticPresenter(
                component.contextService(),
                component.telematicModel(),
                component.accountModel(),
                component.assignmentModel(),
                component.schedulerProvider());
    }

    @Override
    public void setIgnitionOnState(@StringRes int stringRes, String date) {
        // A null date shows the "unknown" string in the date part.
        ignitionItemView.setValue(appendDateSpan(getString(stringRes), date));
    }

    @Override
    public void setIgnitionOnState(@StringRes int stringRes) {
        ignitionItemView.setValue(getString(stringRes));
    }

    @Override
    public void setEngineHour(int hours, String date, @PluralsRes int pluralRes) {
        // The hour count both selects the plural form and fills its format argument, so 1 uses the
        // singular text and 5 uses the plural text with 5.
        String hour = getResources().getQuantityString(pluralRes, hours, hours);
        engineRunningHourItemView.setValue(appendDateSpan(hour, date));
    }

    @Override
    public void setEngineHour(@StringRes int stringRes) {
        engineRunningHourItemView.setValue(getString(stringRes));
    }

    @Override
    public void setEcmOnState(@StringRes int stringRes, String date) {
        ecmStatusItemView.setValue(appendDateSpan(getString(stringRes), date));
    }

    @Override
    public void setEcmOnState(@StringRes int stringRes) {
        ecmStatusItemView.setValue(getString(stringRes));
    }

    @Override
    public void setEngineSpeed(double value, String date, @StringRes int stringRes) {
        // The value is formatted by the format specifier of the given string resource.
        String speed = getString(stringRes, value);
        engineSpeedItemView.setValue(appendDateSpan(speed, date));
    }

    @Override
    public void setEngineSpeed(@StringRes int stringRes) {
        engineSpeedItemView.setValue(getString(stringRes));
    }

    @Override
    public void setVehicleSpeed(double value, String date, @StringRes int stringRes) {
        String speed = getString(stringRes, value);
        vehicleSpeedItemView.setValue(appendDateSpan(speed, date));
    }

    @Override
    public void setVehicleSpeed(@StringRes int stringRes) {
        vehicleSpeedItemView.setValue(getString(stringRes));
    }

    @Override
    public void setTelematicsConnectedState(@StringRes int stateRes, String date, @ColorInt int colorRes) {
        telematicConnectionStateView.setValue(appendDateSpan(getString(stateRes), date));
        // Despite its name, colorRes is a resolved @ColorInt value and is passed straight to the
        // row.
        telematicConnectionStateView.setValueColor(colorRes);
    }

    @Override
    public void setTelematicConfiguredState(@StringRes int stringRes, String date, @ColorInt int colorRes) {
        telematicConfigurationStateView.setValue(appendDateSpan(getString(stringRes), date));
        telematicConfigurationStateView.setValueColor(colorRes);
    }

    @Override
    public void setVehicleDetails(String vehicleId, String vehicleDisplay) {
        this.vehicleIdView.setValue(vehicleId);
        this.vehicleDisplayView.setValue(vehicleDisplay);
    }

    @Override
    public void setIbrightDetails(String telematicVendor) {
        // The vendor text is shown in the connection type row, the same row setConnectionType
        // fills.
        this.telematicConnectionTypeView.setValue(telematicVendor);
    }

    @Override
    public void setConnectionType(@StringRes int stringRes) {
        this.telematicConnectionTypeView.setValue(getString(stringRes));
    }

    @Override
    public void setMotionState(@StringRes int stringRes, String date) {
        motionStateView.setValue(appendDateSpan(getString(stringRes), date));
    }

    @Override
    public void setMotionState(@StringRes int stringRes) {
        motionStateView.setValue(getString(stringRes));
    }

    @Override
    public void setPosition(int stringRes, double lat, double lon, int satNb, int quality, String date) {
        // Format arguments in order: latitude, longitude, a single space, satellite count,
        // quality. The resource must consume all five in that order.
        String position = getString(stringRes, lat, lon, " ", satNb, quality);
        positionItemView.setValue(appendDateSpan(position, date));
    }

    @Override
    public void setPosition(int stringRes, double lat, double lon, String date) {
        // Shorter form with only latitude and longitude, for positions without satellite data.
        String position = getString(stringRes, lat, lon);
        positionItemView.setValue(appendDateSpan(position, date));
    }

    @Override
    public void setPosition(@StringRes int stringRes) {
        positionItemView.setValue(getString(stringRes));
    }

    @Override
    public void setOdometer(double value, String date, @StringRes int stringRes) {
        // The odometer reading is formatted through the resource string, like the speed rows.
        String speed = getString(stringRes, value);
        odometerItemView.setValue(appendDateSpan(speed, date));
    }

    @Override
    public void setOdometer(@StringRes int stringRes) {
        odometerItemView.setValue(getString(stringRes));
    }

    @Override
    public void setOdometerDerived(double value, String date, @StringRes int stringRes) {
        String speed = getString(stringRes, value);
        // Same formatting as setOdometer, written to the derived odometer row.
        odometerDerivedItemView.setValue(appendDateSpan(speed, date));
    }

    @Override
    public void setOdometerDerived(@StringRes int stringRes) {
        odometerDerivedItemView.setValue(getString(stringRes));
    }

    @Override
    public void setIsEngineRunningState(@StringRes int stringRes, String date) {
        isEngineRunningStateItemView.setValue(appendDateSpan(getString(stringRes), date));
    }

    @Override
    public void setIsEngineRunningState(@StringRes int stringRes) {
        isEngineRunningStateItemView.setValue(getString(stringRes));
    }

    private CharSequence appendDateSpan(String text, String date) {
        // A date part is always present: a missing date becomes the "unknown" string.
        SpannableString dateSpan = new SpannableString(date != null ? date : getString(R.string.unknown));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.disable_font)) ;
        TypedValue typedValue = new TypedValue();

        // The dimension is read as a raw float ratio, with references resolved. A ratio of 0.8
        // would draw the date at 80% of the row text size.
        getResources().getValue(R.dimen.date_text_size_ratio, typedValue, true);
        // Both spans cover the whole date and are exclusive at both ends, so only the date text is
        // styled.
        dateSpan.setSpan(new RelativeSizeSpan(typedValue.getFloat()), 0, dateSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateSpan.setSpan(colorSpan, 0, dateSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // concat keeps the spans. For example, "Running" and "today" become "Running today", with
        // only "today" shrunk and greyed.
        return TextUtils.concat(new SpannableString(text + " "), dateSpan);
    }
}

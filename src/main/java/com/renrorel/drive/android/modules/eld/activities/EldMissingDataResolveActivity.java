/*
 * Shows one ELD event that has missing data as a read-only summary, with an edit fragment below it
 * for filling in the gaps. The intent built by newInstance carries the driver, day, event and time
 * zone; createPresenter reads them, and onCreate asks the presenter to load. The presenter answers
 * through displayForEditing, which fills the summary and places an EldMissingDataFragment in the
 * edit container. Save hands off to that fragment and the onSaveSubmitted callback closes the
 * screen, while Cancel closes it without saving.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.fragments.EldMissingDataFragment;
import com.renrorel.drive.android.modules.shared.activities.LoadingActivity;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldMissingDataResolvePresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldMissingDataResolveView;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldMissingDataResolveActivity extends LoadingActivity<EldMissingDataResolveView, EldMissingDataResolvePresenter>
        implements EldMissingDataResolveView, EldMissingDataFragment.EldMissingDataEditListener {
    private static final Logger log = LoggerFactory.getLogger(EldMissingDataResolveActivity.class);
    /**
     * Keys shared by newInstance and createPresenter; both sides must use the same constant or the
     * presenter gets no id.
     */
    private static final String EXTRA_DRIVER_ID = "driverId";
    private static final String EXTRA_DAY_ID = "dayId";
    private static final String EXTRA_EVENT_ID = "eventId";
    private static final String EXTRA_TIME_ZONE = "timeZone";

    /**
     * Copied from the launch intent in createPresenter; driverId and dayId are checked for null
     * there, while eventId and timeZone are passed on as they are.
     */
    private String driverId;
    private TimeZone timeZone;
    private String dayId;
    private String eventId;

    private View eventItemLayout;
    private TextView timeTextView;
    private TextView locationTextView;
    private TextView vehicleTextView;
    private TextView odometerTextView;
    private TextView engineHoursTextView;
    private AppCompatImageView originImageView;
    private TextView eventTypeTextView;
    private TextView secondaryDetailsTextView;
    private TextView annotationTextView;

    /**
     * The time zone travels as a Serializable extra and is read back with a cast in
     * createPresenter.
     */
    public static Intent newInstance(Context context, String driverId, String dayId, String eventId, TimeZone timeZone) {
        Intent intent = new Intent(context, EldMissingDataResolveActivity.class);
        intent.putExtra(EXTRA_DRIVER_ID, driverId);
        intent.putExtra(EXTRA_DAY_ID, dayId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_TIME_ZONE, timeZone);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
        getSupportActionBar().setTitle(R.string.eld_missing_data_resolve_title);
        // Loading starts after the base class has been set up, and its result arrives later
        // through displayForEditing.
        getPresenter().load();
    }

    @Override
    protected void assignView() {
        eventItemLayout = findViewById(R.id.eld_event_layout);
        timeTextView = findViewById(R.id.text_time);
        locationTextView = findViewById(R.id.text_location);
        vehicleTextView = findViewById(R.id.text_vehicle);
        odometerTextView = findViewById(R.id.text_odometer);
        engineHoursTextView = findViewById(R.id.text_engine_hours);
        originImageView = findViewById(R.id.image_view_origin);
        eventTypeTextView = findViewById(R.id.text_event_type);
        secondaryDetailsTextView = findViewById(R.id.text_view_secondary_details);
        annotationTextView = findViewById(R.id.text_view_annotation);

        // Gives the event row a border and hides its edit button and separator; the separator is
        // INVISIBLE rather than GONE, so it still takes up its space.
        eventItemLayout.setBackgroundResource(R.drawable.background_border);

        // Setting the time column's horizontal weight to 3.5 widens it within its weighted
        // constraint chain, leaving room for a full date or day-hour text.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) timeTextView.getLayoutParams();
        params.horizontalWeight = 3.5f;
        timeTextView.setLayoutParams(params);

        findViewById(R.id.linear_layout_edit_button).setVisibility(View.GONE);
        findViewById(R.id.separator).setVisibility(View.INVISIBLE);

        findViewById(R.id.button_cancel).setOnClickListener(v -> finish());
        // The fragment is looked up by container id when the button is clicked; until
        // displayForEditing has committed one it is null and the click does nothing.
        findViewById(R.id.button_save).setOnClickListener(v -> {
            EldMissingDataFragment missingDataFragment = (EldMissingDataFragment)getSupportFragmentManager().findFragmentById(R.id.missing_data_edit_layout);
            if(missingDataFragment != null) {
                missingDataFragment.saveEdit();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eld_missing_data_resolve;
    }

    @Override
    @NonNull
    public EldMissingDataResolvePresenter createPresenter() {
        // A missing driver or day id fails at once with IllegalArgumentException, while a null
        // event id or time zone reaches the presenter unchanged.
        driverId = getIntent().getStringExtra(EXTRA_DRIVER_ID);
        dayId = getIntent().getStringExtra(EXTRA_DAY_ID);
        eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        timeZone = (TimeZone) getIntent().getSerializableExtra(EXTRA_TIME_ZONE);
        if (driverId == null) {
            throw new IllegalArgumentException("No driver id provided.");
        }
        if (dayId == null) {
            throw new IllegalArgumentException("No day id provided.");
        }
        return new EldMissingDataResolvePresenter(DriveApplication.getAppComponent(this), driverId, dayId, eventId, timeZone);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void displayForEditing(EldEventEditViewData eventEditViewData) {
        // A null result from the presenter leaves the screen as it is, with no summary and no edit
        // fragment.
        if(eventEditViewData == null)
        {
            return;
        }
        populateEldEventView(eventEditViewData);
        EldMissingDataFragment fragment = EldMissingDataFragment.newInstance(eventEditViewData);
        // replace rather than add, so a second call swaps out the existing edit fragment instead
        // of stacking another one in the container.
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.missing_data_edit_layout, fragment).commit();
    }

    /**
     * Fills the read-only summary from the original event wrapped in the edit data, not from the
     * values being edited.
     */
    private void populateEldEventView(EldEventEditViewData eventEditViewData) {
        EldEventViewData data = eventEditViewData.getOriginalEvent();
        EldEvent event = data.getEldEvent();
        // For the latest status change only the date is shown, in the device's date format;
        // otherwise day and hour are formatted in the event's own time zone, or the unknown text
        // is shown when it has none.
        if (data.latestStatusChange()) {
            java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(this);
            timeTextView.setText(format.format(data.getEldEvent().getWhenOccurred()));
        } else {
            timeTextView.setText(data.getTimeZone() == null
                    ? getString(R.string.unknown)
                    : EldDateHelper.getDayHourFormatter(data.getTimeZone())
                        .format(data.getEldEvent().getWhenOccurred()));
        }

        // Events without a position get the VPL mark in front of the address text; with no address
        // text the location stays empty.
        String vplPrefix = event.hasPosition() ? "" : getString(R.string.eld_vpl_mark);
        locationTextView.setText(event.getAddress() != null && event.getAddress().getText() != null
                ? StringHelper.join(" ", vplPrefix, event.getAddress().getText()) : "");
        vehicleTextView.setText(event.getPrimaryVehicleName());
        if (event.getVehicleTotalDistanceMeters() == null) {
            odometerTextView.setText(R.string.unknown_short);
        } else {
            // Stored meters are divided by 1000 before conversion, so 152300 m is passed on as
            // 152.3.
            odometerTextView.setText(DistanceHelper.convertDistanceFromMetric(
                    this,
                    event.getVehicleTotalDistanceMeters() / 1000.0));
        }
        if (event.getVehicleTotalEngineTimeSeconds() == null) {
            engineHoursTextView.setText(R.string.unknown_short);
        } else {
            // Formatted with one decimal place using the default locale, so the decimal separator
            // follows the device settings.
            engineHoursTextView.setText(String.format("%.1f", DateHelper.secondsToHour(event.getVehicleTotalEngineTimeSeconds())));
        }
        eventTypeTextView.setText(data.getEventTypeDetails());

        // The view is made visible for any non-null origin; an origin outside the four known
        // values keeps whatever drawable the view already had.
        if(event.getEventOrigin() != null && originImageView != null) {
            originImageView.setVisibility(View.VISIBLE);
            switch(event.getEventOrigin()) {
                case "driver":
                    originImageView.setImageResource(R.drawable.ic_origin_driver);
                    break;
                case "auto":
                    originImageView.setImageResource(R.drawable.ic_origin_auto);
                    break;
                case "supervisor":
                    originImageView.setImageResource(R.drawable.ic_origin_supervisor);
                    break;
                case "unidentified":
                    originImageView.setImageResource(R.drawable.ic_origin_unidentified);
                    break;
                default:
                    break;
            }
        }

        if (TextUtils.isEmpty(data.getEventSecondaryDetails())) {
            secondaryDetailsTextView.setVisibility(View.GONE);
        } else {
            secondaryDetailsTextView.setText(data.getEventSecondaryDetails());
            secondaryDetailsTextView.setVisibility(View.VISIBLE);
        }

        // Joins annotation comments with single spaces, starting from null: comments "late" and
        // "fixed" give "late fixed". With no annotations the result stays null and the annotation
        // view is hidden.
        String annotation = CollectionHelper.reduce(
                event.getAnnotations(),
                (annotationData, res) -> res == null ? annotationData.getComment() : res + " " + annotationData.getComment(),
                null);
        if (TextUtils.isEmpty(annotation)) {
            annotationTextView.setVisibility(View.GONE);
        } else {
            annotationTextView.setText(annotation);
            annotationTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveSubmitted() {
        finish();
    }
}

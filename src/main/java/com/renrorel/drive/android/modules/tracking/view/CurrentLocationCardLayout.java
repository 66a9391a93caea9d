/*
 * Card view that shows a single android Location supplied by its presenter. init inflates the card
 * layout into this frame and binds the label views. setLocation hides the whole card for a null
 * Location, or else fills in provider, time, coordinates, accuracy, speed and bearing. Optional
 * fields fall back to a not-available string when the Location lacks them. Every constructor runs
 * init, so the child views are bound by the time construction finishes.
 */
package com.renrorel.drive.android.modules.tracking.view;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.framework.ui.card.MvpRenrorelCardView;
import com.renrorel.drive.modules.tracking.mvp.presenters.CurrentLocationPresenter;
import com.renrorel.drive.modules.tracking.mvp.views.CurrentLocationView;
import com.hannesdorfmann.mosby.mvp.layout.MvpFrameLayout;
import com.norlebex.drive.lib.helpers.LocationHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CurrentLocationCardLayout extends MvpFrameLayout<CurrentLocationView, CurrentLocationPresenter> implements CurrentLocationView {

    private MvpRenrorelCardView locationCardView;
    private LabelValueView whenView;
    private LabelValueView latLongView;
    private LabelValueView accuracyView;
    private LabelValueView bearingView;
    private LabelValueView speedView;

    public CurrentLocationCardLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CurrentLocationCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CurrentLocationCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds a date-time format for the default locale whose date and time styles come from
     * integer resources, so resource qualifiers can change the styles without code changes. A new
     * instance is created on every call.
     */
    public static DateFormat getDateFormat(Context context) {
        Resources res = context.getResources();
        return SimpleDateFormat.getDateTimeInstance(
                res.getInteger(R.integer.format_date),
                res.getInteger(R.integer.format_time)
        );
    }

    protected void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout as a child and returns this view, so the
        // lookups below search the inflated children.
        View cardLayout = inflate(context, R.layout.view_tracking_card_location, this);

        locationCardView = cardLayout.findViewById(R.id.card_location);
        whenView = cardLayout.findViewById(R.id.text_when);
        latLongView = cardLayout.findViewById(R.id.text_geolocation);
        accuracyView = cardLayout.findViewById(R.id.text_accuracy);
        speedView = cardLayout.findViewById(R.id.text_speed);
        bearingView = cardLayout.findViewById(R.id.text_bearing);
    }

    @Override
    public void setLocation(Location location) {
        if (location == null) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        locationCardView.setHeaderStrapText(location.getProvider());
        whenView.setValue(getDateFormat(getContext())
                .format(new Date(location.getTime())));
        // Prints five decimal places in the default locale, so 45.123456 becomes 45.12346; some
        // locales print a decimal comma instead of a point.
        latLongView.setValue(String.format(Locale.getDefault(), "%1$.5f, %2$.5f",
                location.getLatitude(), location.getLongitude()));
        // These null checks let a layout leave out any of the accuracy, speed and bearing rows.
        if (accuracyView != null) {
            accuracyView.setValue(location.hasAccuracy() ? LocationHelper.formatAccuracy(getContext(), location.getAccuracy()) : getString(R.string.not_available));
        }
        if (speedView != null) {
            speedView.setValue(location.hasSpeed() ? LocationHelper.formatSpeed(getContext(), location.getSpeed()) : getString(R.string.not_available));
        }
        if (bearingView != null) {
            // Bearing is truncated to whole degrees, so 123.9 shows as 123.
            bearingView.setValue(location.hasBearing() ? ("" + (int) location.getBearing()) : getString(R.string.not_available));
        }
    }

    @Override
    public void showPopupMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public CurrentLocationPresenter createPresenter() {
        return new CurrentLocationPresenter(DriveApplication.getAppComponent(getContext()));
    }

    protected String getString(int res) {
        return getResources().getString(res);
    }
}

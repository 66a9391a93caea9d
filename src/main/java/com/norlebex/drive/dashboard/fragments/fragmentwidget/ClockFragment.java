/*
 * Shows a clock panel with the time, an AM/PM marker, the date, a short time-zone name and a
 * separator, all built from the device's current time and default zone. The text is filled once on
 * resume and then on every system minute tick. The tick receiver exists only between onResume and
 * onPause.
 */
package com.norlebex.drive.dashboard.fragments.fragmentwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.views.LabelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClockFragment extends Fragment {
    /**
     * These formats use the default locale and time zone. "h:mm" gives a 12-hour time such as
     * 3:07, which is paired with the "a" marker. The date reads as a two-digit day, a short month
     * name and a four-digit year.
     */
    private final DateFormat amPmFormat = new SimpleDateFormat("a");
    private final DateFormat timeFormat = new SimpleDateFormat("h:mm");
    private final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    private LabelView timeTextView;
    private LabelView amPmTextView;
    private LabelView dateTextView;
    private LabelView timeZoneTextView;
    private LabelView separatorTextView;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_clock, container, false);

        // Any of these lookups may give null when the layout lacks the id, so updateClockDisplay
        // checks each view before using it.
        timeTextView = layout.findViewById(R.id.time);
        amPmTextView = layout.findViewById(R.id.ampm);
        dateTextView = layout.findViewById(R.id.text_date);
        timeZoneTextView = layout.findViewById(R.id.timeZone);
        separatorTextView = layout.findViewById(R.id.clock_separator);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The display is filled right away because the tick broadcast only arrives at the next
        // minute boundary.
        updateClockDisplay();

        // A new receiver is created on each resume. onPause unregisters it and clears the field,
        // so a pause with nothing registered skips the unregister.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    updateClockDisplay();
                }
            }
        };
        if (getActivity() != null) {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (broadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    private void updateClockDisplay() {
        Date date = new Date();

        if (timeTextView != null)
            timeTextView.setText(timeFormat.format(date));
        if (amPmTextView != null)
            amPmTextView.setText(amPmFormat.format(date));
        if (dateTextView != null)
            dateTextView.setText(dateFormat.format(date));
        if (timeZoneTextView != null)
            timeZoneTextView.setText(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        if (separatorTextView != null)
            separatorTextView.setVisibility(View.VISIBLE);
    }
}

/*
 * Wraps one EldEvent with its display strings, time zone and a latest-status flag for list
 * screens, and turns raw event lists into these wrappers. EventViewDataTransformer drives that
 * path: it drops blacklisted and hidden events and asks EldEventDisplayHelper for both detail
 * strings. It then wraps each remaining event with the transformer's time zone and sorts the
 * result in place through sortAscending. The latest-status flag starts false and changes only when
 * a caller uses setLatestStatusChange.
 */
package com.renrorel.drive.modules.eld.mvp.datas;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldEventDisplayHelper;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data helper class for Event viewing.
 */
public class EldEventViewData {
    private static final Logger log = LoggerFactory.getLogger(EldEventViewData.class.getName());

    private EldEvent eldEvent;
    private String eventTypeDetails;
    private String eventSecondaryDetails;
    private TimeZone timeZone;

    private boolean latestStatusChange = false;

    public EldEventViewData(EldEvent eldEvent, String eventTypeDetails, String eventSecondaryDetails, TimeZone timeZone) {
        this.eldEvent = eldEvent;
        this.eventTypeDetails = eventTypeDetails;
        this.eventSecondaryDetails = eventSecondaryDetails;
        setTimeZone(timeZone);
    }

    /**
     * Leaves both detail strings null, so getEventTypeDetails and getEventSecondaryDetails return
     * null for wrappers built this way.
     */
    public EldEventViewData(EldEvent eldEvent, TimeZone timeZone) {
        this.eldEvent = eldEvent;
        setTimeZone(timeZone);
    }

    public String getEventTypeDetails() {
        return eventTypeDetails;
    }

    public String getEventSecondaryDetails() {
        return eventSecondaryDetails;
    }

    public EldEvent getEldEvent() {
        return eldEvent;
    }

    /**
     * Unlike the type checks below, this accessor tolerates a missing event and returns null.
     */
    public String getEventType() {
        return eldEvent == null ? null : eldEvent.getEventType();
    }

    public void setEldEvent(EldEvent eldEvent) {
        this.eldEvent = eldEvent;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public boolean latestStatusChange() {
        return latestStatusChange;
    }

    public void setLatestStatusChange(boolean isLatest) {
        latestStatusChange = isLatest;
    }

    /**
     * Sorts given data to chronological order by {@link EldEvent#compareEldEventAsc(EldEvent, EldEvent)}
     */
    @WorkerThread
    public static void sortAscending(List<EldEventViewData> data) {
        // Sorts the caller's list in place by comparing the wrapped events; Collections.sort is
        // stable, so wrappers whose events compare equal keep their relative order.
        Collections.sort(data, (a, b) -> EldEvent.compareEldEventAsc(a.eldEvent, b.eldEvent));
    }

    /**
     * Requires a non-null event, as do isDefaultDisplayEvent and isUnidentifiedEvent.
     */
    public boolean isStatusEvent() {
        return eldEvent.isEventType("statusChange");
    }

    /**
     * Matches any of four event types; an event of any other type, for example "recordBegin",
     * returns false.
     */
    public boolean isDefaultDisplayEvent() {
        return eldEvent.isEventType("statusChange")
        		|| eldEvent.isEventType("dvirInspectionComplete")
        		|| eldEvent.isEventType("hosViolation")
        		|| eldEvent.isEventType("hosBigDayApplied");
    }

    public boolean isUnidentifiedEvent() {
        // Only a null user id marks an event as unidentified.
        return eldEvent.getUserId() == null;
    }

    /**
     * Transforms a list of EldEvent in to a list of EldEventViewData, filters unwanted events and sorts.
     */
    public static class EventViewDataTransformer implements SingleTransformer<List<EldEvent>, List<EldEventViewData>> {
        /**
         * Events of these types are discarded in apply before the hidden check and before any
         * display text is built.
         */
        private final Set<String> eventTypeBlacklist =  CollectionHelper.createHashSet(new String[]{
            "recordBegin",
            "recordEnd",
            "moving",
            "stationary",
            "hosBigDayElected"
        });
        private final EldEventDisplayHelper displayHelper;
        private final VehicleModel vehicleModel;
        private final TimeZone timeZone;
        private final DriveAppComponent driveAppComponent;

        public EventViewDataTransformer(VehicleModel vehicleModel, TimeZone timeZone, DriveAppComponent driveAppComponent) {
            this.vehicleModel = vehicleModel;
            this.timeZone = timeZone;
            this.driveAppComponent = driveAppComponent;
            // The display helper is built once per transformer and reused for every event it maps.
            displayHelper = new EldEventDisplayHelper(driveAppComponent);
        }

        /**
         * Status changes flagged as yard move driving, or yard moves coming from yard move driving, are hidden.
         */
        public static boolean isHiddenEvent(EldEvent event) {
            // Only status changes can be hidden. Either the status itself carries the
            // yard-move-driving flag, or its previous status carried that flag and the new one
            // carries the yard-move flag. For example, a yard-move status whose previous status
            // was flagged yard-move driving is hidden, while the same status with no previous
            // status is kept. getStatus must be non-null for status-change events.
            return "statusChange".equals(event.getEventType()) &&
                (
                    event.getStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE_DRIVING) ||
                    (
                        event.getStatus().getPreviousStatus() != null &&
                        event.getStatus().getPreviousStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE_DRIVING) &&
                        event.getStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE)
                    )
                );
        }

        @Override
        public SingleSource<List<EldEventViewData>> apply(@NonNull Single<List<EldEvent>> upstream) {
            // Runs once per emitted list; an upstream error passes through map untouched.
            return upstream.map(events -> {
                List<EldEventViewData> data = new ArrayList<>();
                for (EldEvent event : events) {
                    if (eventTypeBlacklist.contains(event.getEventType())) {
                        continue;
                    }

                    if (isHiddenEvent(event)) {
                        continue;
                    }

                    // Both detail strings are computed here with the same
                    // "diagnosticDataRecording" argument, so display text is fixed at transform
                    // time, not when the row is shown.
                    data.add(new EldEventViewData(
                        event,
                        displayHelper.getEventTypeDetails(event, "diagnosticDataRecording"),
                        displayHelper.getEventSecondaryDetails(event, "diagnosticDataRecording"),
                        timeZone));
                }
                // Sorting after filtering gives chronological output whatever the input order; an
                // empty input yields an empty list.
                EldEventViewData.sortAscending(data);

                return data;
            });
        }
    }
}

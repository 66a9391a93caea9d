/*
 * Time picker dialog that refuses any time inside a list of disabled ranges and moves a chosen
 * time out of them. The picker calls isOutOfRange to grey out entries and roundToNearest to settle
 * a selection. Both read the disabledTimeRanges list, which callers fill through
 * setDisabledTimeRanges or addDisabledTimeRange before the dialog is used. TimeRange holds an
 * inclusive start and end within one day, and Helper turns a Date into a Timepoint for a given
 * time zone.
 */
package com.renrorel.drive.android.modules.shared.fragments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Helper to extend time picker dialog and disable time ranges.
 */
public class RangeTimePicker extends TimePickerDialog {

    public static final int MAX_SECOND = 59;
    public static final int MAX_MINUTE = 59;
    public static final int MAX_HOUR = 23;

    /**
     * Ranges are checked in list order, and null or empty means nothing is disabled. A range never
     * wraps past midnight, because TimeRange requires the start to be no later than the end.
     */
    protected List<TimeRange> disabledTimeRanges;

    /**
     * Reads initialTime in the given zone, or the current moment when it is null, and fixes the
     * dark theme and the version 2 layout; no disabled ranges are set here.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public static RangeTimePicker newInstance(TimePickerDialog.OnTimeSetListener callback, Date initialTime, TimeZone tz, boolean is24HourMode) {
        final Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(initialTime != null ? initialTime : new Date());
        final RangeTimePicker rangeTimePickerDialog = new RangeTimePicker();
        rangeTimePickerDialog.initialize(callback,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                is24HourMode);
        rangeTimePickerDialog.setThemeDark(true);
        rangeTimePickerDialog.setVersion(Version.VERSION_2);
        return rangeTimePickerDialog;
    }

    /**
     * A disabled range wins over the base picker's own limits; only times outside every range go
     * on to the base check.
     */
    @Override
    public boolean isOutOfRange(Timepoint time, int index) {
        if (isDisabled(time, index)) {
            return true;
        }
        return super.isOutOfRange(time, index);
    }

    // Allow both positive or negative value of minute.
    private Timepoint increaseTimepointByMinute(Timepoint time, int minutes) {
        // Wraps around the day in both directions and keeps the seconds. Example: 0:00 with -1
        // gives a sum of -1 and extraH = 0 - 1 = -1, so h = -1 and m = -1, which the corrections
        // below turn into 23:59.
        if (time == null) return null;
        int extraH = (time.getMinute() + minutes) >= 0 ? (time.getMinute() + minutes) / 60 : ((time.getMinute() + minutes) / 60) - 1;
        int h = time.getHour() + extraH;
        int m = (time.getMinute() + minutes) % 60;
        h = h % 24;
        // Java's % keeps the sign of the dividend, so negative minutes and hours are shifted back
        // into 0..59 and 0..23 here.
        if (m < 0) m = m % 60 + 60;
        if (h < 0) h = h % 24 + 24;
        return new Timepoint(h, m, time.getSecond());
    }

    /**
     * Rounds like the base picker, then moves the result out of any disabled range,
     * towards whichever bound of that range is nearer.
     */
    @Override
    public Timepoint roundToNearest(@NonNull Timepoint time, @Nullable Timepoint.TYPE round) {
        // Base rounding runs first, so step size and base limits apply before the disabled ranges
        // are considered.
        Timepoint nearestTimePoint = super.roundToNearest(time, round);

        // Move backward/forward the timepoint if it has been disabled
        TimeRange oooR = getDisabledTimeRange(nearestTimePoint, 1);
        int diff = 0;
        if (oooR != null) {
            // Picks the bound nearer to the rounded time, and on a tie the start wins because the
            // sort is stable and the start is listed first. Example: with range 12:00-13:00, the
            // time 12:20 gives the start, so the search moves backwards.
            Timepoint destinationTP = findNearestTimePoint(nearestTimePoint, oooR.timepointStart, oooR.timePointEnd);
            if (destinationTP.equals(oooR.timepointStart)) {
                diff = -1;
            } else { // timePointEnd
                diff = 1;
            }
        }
        // Steps one minute past the chosen bound and repeats while that lands in another range,
        // always in the same direction. Example: ranges 11:00-11:59 and 12:00-13:00 with direction
        // -1 go to 11:59, then to 10:59.
        while (oooR != null) {
            Timepoint newCandidate = (diff > 0) ? oooR.timePointEnd : oooR.timepointStart;
            nearestTimePoint = increaseTimepointByMinute(newCandidate, diff);
            oooR = getDisabledTimeRange(nearestTimePoint, 1);
        }
        return nearestTimePoint;
    }

    /**
     * Orders the candidates by the size of compareTo against actual and returns the first; returns
     * null only when no candidates are passed. The sort reorders the varargs array itself.
     */
    private Timepoint findNearestTimePoint(Timepoint actual, Timepoint... timePoints) {
        List<Timepoint> timePointList = Arrays.asList(timePoints);
        if (CollectionHelper.nullOrEmpty(timePointList)) {
            return null;
        }
        Collections.sort(timePointList, (o1, o2) -> Math.abs(o1.compareTo(actual)) - Math.abs(o2.compareTo(actual)));
        return timePointList.get(0);
    }

    /**
     * True when timepoint lies inside any disabled range, both bounds included.
     */
    public boolean isDisabled(Timepoint timepoint, int index) {
        if (!CollectionHelper.nullOrEmpty(disabledTimeRanges)) {
            for (TimeRange range : disabledTimeRanges) {
                if (range.isInRange(timepoint)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first disabled range containing the timepoint: by hour only for type 0,
     * by full time for type 1.
     */
    private TimeRange getDisabledTimeRange(Timepoint timepoint, int whichPickerType) {
        // A type other than 0 or 1 also ends with null, since no branch matches.
        if (CollectionHelper.nullOrEmpty(disabledTimeRanges)) {
            return null;
        }
        for (TimeRange range : disabledTimeRanges) {
            if (whichPickerType == 0) {
                if (range.isInRangeHour(timepoint)) {
                    return range;
                }
            } else if (whichPickerType == 1) {
                if (range.isInRange(timepoint)) {
                    return range;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the given list itself, so later addDisabledTimeRange calls append to the caller's
     * list.
     */
    public void setDisabledTimeRanges(List<TimeRange> disabledTimeRanges) {
        this.disabledTimeRanges = disabledTimeRanges;
    }

    /**
     * Creates the list on first use and appends, keeping duplicates.
     */
    public void addDisabledTimeRange(TimeRange... disabledTimeRanges) {
        if (this.disabledTimeRanges == null) {
            this.disabledTimeRanges = new ArrayList<>();
        }
        this.disabledTimeRanges.addAll(Arrays.asList(disabledTimeRanges));
    }

    public static final class Helper {
        /**
         * Reads hour, minute and second of time in zone tz; the date part and milliseconds are
         * dropped.
         */
        public static Timepoint createTimepoint(Date time, TimeZone tz) {
            final Calendar calendar = Calendar.getInstance(tz);
            calendar.setTime(time);
            return new Timepoint(calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
        }
    }

    /**
     * Inclusive span of clock time within one day; a start equal to the end is allowed and covers
     * a single instant.
     */
    public static final class TimeRange {
        public Timepoint timepointStart;
        public Timepoint timePointEnd;

        public TimeRange(Timepoint timepointStart, Timepoint timePointEnd) {
            if (timePointEnd == null || timepointStart == null) {
                throw new NullPointerException("TimeRange Constructor arguments must not be null.");
            }
            if (timepointStart.compareTo(timePointEnd) > 0) {
                throw new IllegalArgumentException("Time point end must be later than time point start");
            }
            this.timepointStart = timepointStart;
            this.timePointEnd = timePointEnd;
        }

        /**
         * Compares hour, minute and second, so both bounds count as inside; null is never inside.
         */
        public boolean isInRange(Timepoint timepoint) {
            if (timepoint == null) {
                return false;
            }
            return timepoint.compareTo(timepointStart) >= 0 && timepoint.compareTo(timePointEnd) <= 0;
        }

        /**
         * Counts only hours strictly between the two bound hours. Example: 10:30-13:15 matches
         * hours 11 and 12, but not 10 or 13.
         */
        public boolean isInRangeHour(Timepoint timepoint) {
            if (timepoint == null) {
                return false;
            }
            return (timepoint.getHour() - timepointStart.getHour() > 0 && timepoint.getHour() - timePointEnd.getHour() < 0);
        }

        @Override
        public String toString() {
            return "TimeRange{" +
                    "timepointStart=" + timepointStart +
                    ", timePointEnd=" + timePointEnd +
                    '}';
        }

        /**
         * The fields are public and can be reassigned, so null is handled here; two ranges are
         * equal when both bounds are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            TimeRange that = (TimeRange) obj;
            if (this.timepointStart != null ? !this.timepointStart.equals(that.timepointStart) : that.timepointStart != null) {
                return false;
            }
            if (this.timePointEnd != null ? !this.timePointEnd.equals(that.timePointEnd) : that.timePointEnd != null) {
                return false;
            }
            return true;
        }

        /**
         * Combines both bounds with the usual multiplier of 31, which matches equals.
         */
        @Override
        public int hashCode() {
            int result = (this.timepointStart != null ? this.timepointStart.hashCode() : 0);
            result = 31 * result + (this.timePointEnd != null ? this.timePointEnd.hashCode() : 0);
            return result;
        }
    }
}

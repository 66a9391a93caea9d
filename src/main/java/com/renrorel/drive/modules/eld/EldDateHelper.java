package com.renrorel.drive.modules.eld;

import android.support.v4.util.LruCache;

import com.norlebex.drive.lib.helpers.DateHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helper class for dealing with date formatting
 * and retrieving of specific date formatter
 * for ELD module.
 *
 */
public final class EldDateHelper {

    /**
     * Prevents instantiation.
     */
    private EldDateHelper() {
    }

    /**
     * Template cloned by getDayIdFormatter. It keeps whatever time zone was the default when the
     * class loaded; the per-zone clones each get their own zone.
     */
    public static final DateFormat dayIdFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Each cache holds formatters for at most three time zone ids. A fourth zone evicts the least
     * recently used one, which is rebuilt on its next request.
     */
    private static final LruCache<String, DateFormat> dayIdFormatCache = new LruCache<>(3);
    private static final LruCache<String, DateFormat> hourFormatCache = new LruCache<>(3);
    private static final LruCache<String, DateFormat> navDayFormatCache = new LruCache<>(3);
    private static final LruCache<String, DateFormat> dayHourFormatCache = new LruCache<>(3);

    /**
     * Returns one shared instance per time zone id, with null meaning the device default. Callers
     * must not change its time zone or pattern, since later callers for that zone receive the same
     * object.
     */
    public static DateFormat getDayIdFormatter(TimeZone timeZone) {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        String tzId = timeZone.getID();
        DateFormat dayIdFormatter = dayIdFormatCache.get(tzId);
        if (dayIdFormatter == null) {
            // Cloned so the template's own time zone stays untouched.
            dayIdFormatter = (DateFormat) dayIdFormat.clone();
            dayIdFormatter.setTimeZone(timeZone);
            dayIdFormatCache.put(tzId, dayIdFormatter);
        }
        return dayIdFormatter;
    }

    /**
     * Get formatter for the navigation day info
     * @param timeZone time zone, the default one if null
     * @return navigation day formatter
     */
    public static DateFormat getNavDayFormatter(TimeZone timeZone) {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        String tzId = timeZone.getID();
        DateFormat ndf = navDayFormatCache.get(tzId);
        if (ndf == null) {
            ndf = (DateFormat) DateHelper.uiNavDay.clone();
            ndf.setTimeZone(timeZone);
            navDayFormatCache.put(tzId, ndf);
        }
        return ndf;
    }

    /**
     * Get formatter for hours info
     * @param timeZone time zone
     * @return hour formatter
     */
    public static DateFormat getHourFormatter(TimeZone timeZone) {
        String tzId = timeZone == null ? TimeZone.getDefault().getID() : timeZone.getID();
        DateFormat hf = hourFormatCache.get(tzId);
        if (hf == null) {
            hf = (DateFormat) DateHelper.uiShortTime.clone();
            hf.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
            hourFormatCache.put(tzId, hf);
        }
        return hf;
    }

    /**
     * Get formatter for day+hour info
     * @param timeZone time zone
     * @return day+hour formatter
     */
    public static DateFormat getDayHourFormatter(TimeZone timeZone) {
        String tzId = timeZone == null ? TimeZone.getDefault().getID() : timeZone.getID();
        DateFormat dhf = dayHourFormatCache.get(tzId);
        if (dhf == null) {
            dhf = (DateFormat) DateHelper.uiDayHour.clone();
            dhf.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
            dayHourFormatCache.put(tzId, dhf);
        }
        return dhf;
    }

    /**
     * Get dayId generated from current date
     * and passed time zone.
     * @param timeZone target time zone
     * @return day id
     */
    public static String getTodayDayId(TimeZone timeZone) {
        return convertDateToDayId(new Date(), timeZone);
    }

    /**
     * Converts a date to its ELD DayId.
     * @param date date
     * @param timeZone target time zone
     * @return day id
     */
    public static String convertDateToDayId(Date date, TimeZone timeZone) {
        if (date == null) {
            throw new IllegalArgumentException("convertDateToDayId need a date");
        }

        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);

        StringBuilder sb = new StringBuilder();

        // Calendar months are zero-based, hence the +1. Month 3, day 5 appends "0305" after the
        // year.
        sb.append(calendar.get(Calendar.YEAR)); // yyyy
        addDoubleString(sb, calendar.get(Calendar.MONTH) + 1); // MM
        addDoubleString(sb, calendar.get(Calendar.DAY_OF_MONTH)); // dd

        String result = sb.toString();

        // Rejects any year that is not four digits; for example, year 987 gives seven characters
        // and throws.
        if (result.length() != 8) {
            throw new IllegalStateException("DayId calculated is wrong: '" + result + "' for " + date.getTime());
        }
        return result;
    }

    private static void addDoubleString(StringBuilder sb, int intValue) {
        if (intValue < 10) {
            sb.append(0);
        }
        sb.append(intValue);
    }

    /**
     * Calculate how many days passed from the provided dayId until today.
     *
     * Exceptions on what a date failed, etc. must be handled from caller
     *
     * @param sourceDate day id
     * @param tzActual time zone
     * @return days passed
     */
    public static int getDaysPassed(String sourceDate, TimeZone tzActual) throws Exception {
        // Both ends are cut to local midnight, then divided by 86,400,000 ms and rounded to the
        // nearest whole day. Across a 23-hour day, two midnights one day apart differ by
        // 82,800,000 ms and count as 1. A dayId after today gives a negative result.
        Date actual = EldDateHelper.getStartOfTheDay(sourceDate, tzActual);
        long timeActual = EldDateHelper.getStartOfTheDay(System.currentTimeMillis(), tzActual).getTime();
        return (int) Math.round((timeActual - actual.getTime()) / 86400000d);
    }

    /**
     * Convert day+0:0:0:0 from the day id provided
     *
     * @param dayId day id
     * @return day+0:0:0:0
     */
    public static Date getStartOfTheDay(String dayId, TimeZone timeZone) {
        try {
            // Parse errors become IllegalArgumentException. DateFormat.parse is lenient by default
            // and reads only a leading match, so out-of-range days roll over and trailing text is
            // ignored.
            return getStartOfTheDay(getDayIdFormatter(timeZone).parse(dayId).getTime(), timeZone);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse dayId: " + dayId);
        }
    }

    /**
     * Calculate the start of the day which lies the given number of days before today.
     *
     * @param timeZone time zone
     * @param daysDifference days to go back from today
     * @return start of that day minus daysDifference
     */
    public static Date getStartOfTheDay(TimeZone timeZone, int daysDifference) {
        // Steps back in calendar days before snapping to midnight, so a 23-hour day counts as one.
        Calendar day = Calendar.getInstance(timeZone);
        day.add(Calendar.DAY_OF_MONTH, -daysDifference);
        return getStartOfTheDay(day.getTimeInMillis(), timeZone);
    }

    /**
     * Calculate the start of the day for the timestamp provided
     *
     * @param subtractMillis timestamp in milliseconds
     * @return the midnight date-time of the timezone'd date of the provided timestamp
     */
    public static Date getStartOfTheDay(long subtractMillis, TimeZone timeZone) {
        Calendar dayStart = Calendar.getInstance(timeZone);
        dayStart.setTimeInMillis(subtractMillis);
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        return dayStart.getTime();
    }

    /**
     * Convert dayId to 23:59:59:999
     *
     * @param dayId day id
     * @return day+23:59:59:999
     */
    public static Date getEndOfTheDay(String dayId, TimeZone timeZone) {
        try {
            return getEndOfTheDay(getDayIdFormatter(timeZone).parse(dayId).getTime(), timeZone);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse dayId: " + dayId);
        }
    }

    /**
     * Calculate the end of the day for the date provided from the timezone provided
     *
     * @param timestamp timestamp in milliseconds
     * @param timeZone time zone
     * @return the calculated date-time
     */
    public static Date getEndOfTheDay(long timestamp, TimeZone timeZone) {
        Calendar dayStart = Calendar.getInstance(timeZone);
        dayStart.setTimeInMillis(timestamp);
        // Inclusive upper bound of the day, 23:59:59.999 in the given zone.
        dayStart.set(Calendar.HOUR_OF_DAY, 23);
        dayStart.set(Calendar.MINUTE, 59);
        dayStart.set(Calendar.SECOND, 59);
        dayStart.set(Calendar.MILLISECOND, 999);
        return dayStart.getTime();
    }

}

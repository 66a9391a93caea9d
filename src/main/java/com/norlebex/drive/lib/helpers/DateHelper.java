package com.norlebex.drive.lib.helpers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.norlebex.drive.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SimpleDateFormat is not thread-safe. parseIsoDate is synchronized on the class to serialise the
 * shared ISO parsers; the other public formatters carry no such lock.
 */
final public class DateHelper {
	
	private DateHelper() { }
	
	/**
	 * The l suffix makes these long. Minute = 60,000, hour = 3,600,000, day = 86,400,000.
	 */
	public static final long MILLISECONDS_PER_MINUTE = 60 * 1000l;
	public static final long MILLISECONDS_PER_HOUR = 60 * MILLISECONDS_PER_MINUTE;
	public static final long MILLISECONDS_PER_HALF_MINUTE = 30 * 1000l;
	
	public static final long MILLISECONDS_PER_DAY = 24 * MILLISECONDS_PER_HOUR;
	
	public static final int SECONDS_PER_HOUR = 3600;
	
	public static final String FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	/**
	 * ZZ expects a numeric offset such as +0000, which is why parseIsoDate rewrites a trailing Z.
	 */
	public static final String PARSE_ISO8601_SECONDS = "yyyy-MM-dd'T'HH:mm:ssZZ";
	public static final String PARSE_ISO8601_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ";
	
	/**
	 * ISO 8601 date/time formatter and parser
	 */
	public static final DateFormat isoFormatMilliseconds = new SimpleDateFormat(PARSE_ISO8601_MILLISECONDS, Locale.ENGLISH) {
		{
			setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	};
	
	/**
	 * This pattern has no zone field, so output is UTC wall-clock time with no suffix.
	 */
	public static final DateFormat isoFormat = new SimpleDateFormat(FORMAT_ISO8601, Locale.ENGLISH) {
		{
			setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	};
	
	public static final DateFormat isoFormatSeconds = new SimpleDateFormat(PARSE_ISO8601_SECONDS, Locale.ENGLISH) {
		{
			setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	};
	
	/**
	 * UI Formatters
	 */
	public static final DateFormat uiShortTime = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * These take the default locale and zone when the class loads.
	 */
	public static final DateFormat uiNavDay = SimpleDateFormat.getDateInstance(DateFormat.FULL);
	public static final DateFormat uiLogDate = new SimpleDateFormat("dd' 'MMM' 'yyyy' 'HH:mm:ss", Locale.ENGLISH);
	public static final DateFormat uiDayHour = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
	
	/**
	 * Format date to ISO date time format
	 * 
	 * @param date The date to format
	 * @return Formatted date
	 */
	public static String formatIsoUtcDate(@Nullable Date date) {
		if (date == null) return null;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Setting the zone after the time keeps the instant and recomputes the fields in UTC.
		// Calendar months are 0-based, hence the + 1.
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03dZ",
			cal.get(Calendar.YEAR),
			cal.get(Calendar.MONTH) + 1,
			cal.get(Calendar.DAY_OF_MONTH),
			cal.get(Calendar.HOUR_OF_DAY),
			cal.get(Calendar.MINUTE),
			cal.get(Calendar.SECOND),
			cal.get(Calendar.MILLISECOND));
	}
	
	/**
	 * Parse a date time according to predefined patterns:
	 * <ul>
	 * <li>ISO 8601 with milliseconds
	 * <li>ISO 8601 without milliseconds but with timezone
	 * </ul>
	 * 
	 * @param dateTime Date time to parse
	 * @return {@link Date} object or null if parse failed
	 */
	public static synchronized @Nullable Date parseIsoDate(@Nullable String dateTime) {
		if (dateTime == null) {
			return null;
		}
		try {
			// A trailing "Z" becomes "+0000" so the ZZ patterns accept it: "...:00Z" →
			// "...:00+0000".
			boolean ends_with_z = dateTime.endsWith("Z");
			// Timezone has to be inspected
			if (ends_with_z) dateTime = dateTime.substring(0,
				dateTime.length() - 1) + "+0000";
			// Check if millisecond data exists
			if (dateTime.indexOf('.') > 0) {
				return fromUtcTime(isoFormatMilliseconds.parse(dateTime).getTime());
			}
			return fromUtcTime(isoFormatSeconds.parse(dateTime).getTime());
		}
		catch (ParseException e) {
			// Only ParseException maps to null; other runtime exceptions propagate.
			return null; // null on failure
		}
	}
	
	//--------------------------------------------------------------------------------------------
	// UI
	//--------------------------------------------------------------------------------------------
	
	/**
	 * Format a duration using "format_timer" format.
	 * 
	 * @param ctx Android Context
	 * @param wholeMinutes Duration in minutes
	 * @return Formatted duration
	 */
	public static String formatDuration(Context ctx, int wholeMinutes) {
		// Example: 135 → 2 and 15.
		return String.format(ctx.getString(R.string.format_timer),
																		wholeMinutes / 60,
																		wholeMinutes % 60);
	}
	
	/**
	 * Format a duration using "format_remaining_time" format.
	 * 
	 * @param ctx Android Context
	 * @param wholeMinutes Duration in minutes
	 * @return Formatted duration
	 */
	public static String formatDurationHoursMinutes(Context ctx, int wholeMinutes) {
		return String.format(ctx.getString(R.string.format_remaining_time),
				wholeMinutes / 60,
				wholeMinutes % 60);
	}
	
	/**
	 * Format a duration using "format_remaining_time" format.
	 * 
	 * @param ctx Android Context
	 * @param milliseconds Duration in milliseconds
	 * @return Formatted duration
	 */
	public static String formatDurationHoursMinutes(Context ctx, long milliseconds) {
		// Seconds are dropped: 5,430,000 ms → 1 h 30 min.
		return ctx.getString(R.string.format_remaining_time,
				milliseconds / MILLISECONDS_PER_HOUR,
				(milliseconds % MILLISECONDS_PER_HOUR) / MILLISECONDS_PER_MINUTE);
	}
	
	public static void setDateToCalendar(Calendar calendar, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(Calendar.YEAR,year);
		// monthOfYear is passed through unchanged, so it is 0-based like Calendar.MONTH.
		calendar.set(Calendar.MONTH,monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
	}
	
	public static String formatDurationHoursMinutesRounded(Context ctx, long milliseconds) {
		// The leftover is rounded to the nearest minute and 60 carries into the hours: 3,570,000
		// ms → 59.5 → 60 min → 1 h 0 min.
		double r = (double) (milliseconds % MILLISECONDS_PER_HOUR) / (double) MILLISECONDS_PER_MINUTE;
		long minutes = Math.round(r);
		long hours = (milliseconds / MILLISECONDS_PER_HOUR) + (minutes / 60);
		minutes = minutes % 60;
		return ctx.getString(R.string.format_remaining_time, hours, minutes);
	}
	
	public static String formatDurationToText(Context ctx, int durationInSeconds) {
		// Under a minute only seconds are shown; otherwise the seconds part is added even when it
		// is 0.
		if (durationInSeconds < 60) return ctx.getResources().getQuantityString(R.plurals.second, durationInSeconds, durationInSeconds);
		
		int minutes = durationInSeconds / 60;
		int seconds = durationInSeconds % 60;
		String ret = ctx.getResources().getQuantityString(R.plurals.minute, minutes, minutes) +
				" " + ctx.getResources().getQuantityString(R.plurals.second, seconds, seconds);
		return ret;
	}
	/**
	 * The input is divided as seconds: 5400 → 1.5.
	 */
	public static double secondsToHour(final double seconds) {
		return seconds / SECONDS_PER_HOUR;
	}
	
	//--------------------------------------------------------------------------------------------
	// Conversion
	//--------------------------------------------------------------------------------------------
	
	/**
	 * Converts ISO date string to utc long value, or -1 if it cannot be parsed
	 */
	public static long isoDateStringToLong(@Nullable String dateString) {
		// -1 is the failure marker, so an instant of exactly -1 ms is indistinguishable from a
		// failure.
		if (dateString == null || dateString.isEmpty()) {
			return -1;
		}
		Date date = parseIsoDate(dateString);
		return date != null ? date.getTime() : -1;
	}
	
	public static long getUtcTime(@Nullable Date d) {
		if (d == null) return -1;
		return d.getTime();
	}
	
	public static long millisecondToHours(final long waitTimeMs) {
		return waitTimeMs / MILLISECONDS_PER_HOUR;
	}
	
	public static long modularMinutes(final long waitTimeMs) {
		// Minutes within the hour, truncated: 5,430,000 ms → 1,830,000 → 30.5 → 30.
		return (long) millisecondToMinutes(waitTimeMs%MILLISECONDS_PER_HOUR);
	}
	
	public static Date fromUtcTime(long utcTime) {
		// -1 is the sentinel for no date and maps back to null, mirroring getUtcTime.
		if (utcTime == -1) return null;
		return new Date(utcTime);
	}
	
	/**
	 * Get a time string for given date with applied application default time format
	 * 
	 * @param ctx Android ctx
	 * @param date Date object to format
	 * @return Formatted time string
	 */
	public static String formatTime(Context ctx, Date date) {
		return DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_SHOW_TIME);
	}
	
	/**
	 * Format dates in vague format. Final structure depends on temporal distance
	 * between date of interest and current date.
	 * 
	 * Examples: 3 days, 5 hours, 48 minutes, 1 hrs 20 mins, Today, ...
	 * 
	 * @param ctx Android ctx
	 * @param date Date object to be formatted
	 * @return Formatted date
	 */
	public static String formatVague(Context ctx, Date date) {
		
		final Calendar now = Calendar.getInstance();
		final Calendar then = Calendar.getInstance();
		then.setTime(date);
		
		final boolean sameYear = then.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		final boolean sameMonth = sameYear && then.get(Calendar.MONTH) == now.get(Calendar.MONTH);
		final boolean sameDay = sameMonth && then.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
		
		// A positive diff means the date lies in the future.
		final long diff = then.getTimeInMillis() - now.getTimeInMillis();
		// Adding 999 ms before dividing rounds up partial seconds: 59,001 ms → 1 minute.
		long minutes = (diff+999l) / MILLISECONDS_PER_MINUTE;
		long days = diff / MILLISECONDS_PER_DAY;
		
		if (diff > 0) {
			
			if (minutes == 1l) {
				return "1 minute";
			}
			if (minutes < 60l) {
				return minutes + " minutes";
			}
			// 60 to 179 minutes show hours and minutes: 125 → "2 hrs 5 mins". Up to 36 hours only
			// whole hours are shown.
			if (minutes < 180l) {
				return "" + (minutes / 60l) + " hrs " + (minutes % 60l) + ((minutes % 60l) != 1l ? " mins" : " min");
			}
			if (minutes < 36l * 60l) {
				return "" + (minutes / 60l) + " hours";
			}
			
			// Days are truncated, so 36 to 47 hours all give "1 day".
			if (days == 1l) {
				return "1 day";
			}
			return days + " days";
		}
		
		if (minutes > 30l) {
			return "Recently";
		}
		
		// A past instant on the same local calendar day gives "Today"; otherwise only the clock
		// time is shown, without a date.
		if (sameDay) {
			return "Today";
		}
		
		return DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_SHOW_TIME);
		
	}
	
	public static String toDateString(@Nullable Date d) {
		if (d == null) return null;
		
		DateFormat f = DateFormat.getDateInstance();
		return f.format(d);
		
	}
	
	public static String toDateTimeString(@Nullable Date d) {
		if (d == null) return null;
		
		return DateFormat.getDateTimeInstance().format(d);
	}
	
	public static String toDateTimeString(@Nullable Date d, TimeZone tz) {
		
		if (d == null) return null;
		
		DateFormat f = DateFormat.getDateTimeInstance();
		// A fresh formatter is made per call, so setting its zone affects no other caller.
		f.setTimeZone(tz);
		return f.format(d);
	}
	
	public static String toTimeString(@Nullable Date d) {
		if (d == null) return null;
		
		DateFormat f = DateFormat.getTimeInstance();
		return f.format(d);
		
	}
	
	public static Date getDayAtHour(int daysInAdvance, int atHour) {
		GregorianCalendar now = new GregorianCalendar();
		// Adding to DAY_OF_YEAR rolls over months and years; negative values go back.
		now.add(Calendar.DAY_OF_YEAR, daysInAdvance);
		// Example: -5 → 5, 25 → 1.
		now.set(Calendar.HOUR_OF_DAY,Math.abs(atHour)%24);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return now.getTime();
	}
	
	public static float millisecondToMinutes(final long waitTimeMs) {
		return waitTimeMs / (float) MILLISECONDS_PER_MINUTE;
	}
	
	public static String getTimeZoneOffset(TimeZone tz) {
		// This is the offset at the current instant, so daylight saving is included.
		final int offset = tz.getOffset(System.currentTimeMillis());
		
		// Long division keeps the sign in both parts before abs: -19,800,000 ms → -5 and -30 →
		// "UTC-05:30".
		final String tzOffset = String.format("%02d:%02d",Math.abs(offset / MILLISECONDS_PER_HOUR),
																															Math.abs(offset / MILLISECONDS_PER_MINUTE % 60));
		return "UTC" + (offset >= 0 ? "+" : "-") + tzOffset;
	}
}

package com.norlebex.drive.lib.helpers;

import android.database.Cursor;

/**
 * Every method here takes over the cursor and closes it in a finally block, even when reading
 * throws, so callers must not use it afterwards. A null cursor gives null, -1 or the default
 * instead of an exception.
 */
public class CursorHelper {
	
	/**
	 * Returns {@link Cursor#getString(int)} of the first column of the first row
	 * of a cursor.
	 * After calling this method the cursor is closed.
	 */
	public static String getSingleString(final Cursor c) {
		if (c == null) { return null; }
		try {
			
			// An empty cursor and a SQL NULL in the first column both return null, so callers
			// cannot tell them apart.
			if (!c.moveToFirst()) { return null; }
			return !c.isNull(0) ? c.getString(0) : null;
			
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns array of strings from the first column of a cursor.
	 * After calling this method the cursor is closed.
	 */
	public static String[] getSingleStringArray(final Cursor c) {
		if (c == null) { return null; }
		try {
			
			// The array is sized before iterating and keeps one slot per row; SQL NULL values
			// become null entries.
			final String[] ar = new String[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				ar[i++] = !c.isNull(0) ? c.getString(0) : null;
			}
			
			return ar;
			
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns {@link Cursor#getLong(int)} of the first column of the first row
	 * of a cursor.
	 * After calling this method the cursor is closed.
	 */
	public static Long getSingleLong(final Cursor c) {
		if (c == null) { return null; }
		try {
			
			if (!c.moveToFirst()) { return null; }
			return !c.isNull(0) ? Long.valueOf(c.getLong(0)) : null;
			
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns {@link Cursor#getLong(int)} of the first column of the first row
	 * of a cursor, or the specified default value when the cursor is empty or
	 * the value is null.
	 * After calling this method the cursor is closed.
	 * 
	 * @param c the cursor object.
	 * @param d the default value.
	 * @return the long value or the default value if cursor is empty or value is null.
	 */
	public static long getSingleLong(final Cursor c, long d) {
		if (c == null) { return d; }
		try {
			
			if (!c.moveToFirst()) { return d; }
			return !c.isNull(0) ? c.getLong(0) : d;
			
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns array of Long objects from the first column of a cursor.
	 * After calling this method the cursor is closed.
	 */
	public static Long[] getSingleLongArray(final Cursor c) {
		if (c == null) { return null; }
		try {
			final Long[] ar = new Long[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				ar[i++] = !c.isNull(0) ? Long.valueOf(c.getLong(0)) : null;
			}
			
			return ar;
			
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns the number of items in a cursor or -1 if cursor is null.
	 * After calling this method the cursor is closed.
	 */
	public static int count(final Cursor c) {
		if (c == null) { return -1; }
		try {
			
			// The count is read before the finally block closes the cursor.
			return c.getCount();
			
		} finally {
			c.close();
		}
	}
	
}

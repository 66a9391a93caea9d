/*
 * Stores an arbitrary value in ContentValues through the typed put that matches its runtime class.
 */
package com.norlebex.drive.lib.helpers;

import android.content.ContentValues;

public class ContentValuesHelper {

    public static void putValue(final ContentValues values, final String key, final Object value) {
        // The checks run in a fixed chain, and each one returns after a single put; a byte[] value
        // is stored as a blob.
        if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
            return;
        }
        if (value instanceof Byte) {
            values.put(key, (Byte) value);
            return;
        }
        if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
            return;
        }
        if (value instanceof Short) {
            values.put(key, (Short) value);
            return;
        }
        if (value instanceof Integer) {
            values.put(key, (Integer) value);
            return;
        }
        if (value instanceof Long) {
            values.put(key, (Long) value);
            return;
        }
        if (value instanceof Float) {
            values.put(key, (Float) value);
            return;
        }
        if (value instanceof Double) {
            values.put(key, (Double) value);
            return;
        }
        if (value instanceof String) {
            values.put(key, (String) value);
            return;
        }

        // Null and any unlisted type, such as Character or Date, are stored as null under the key,
        // so the key is still present.
        values.put(key, (String) null);
    }
}

/*
 * Loads site records for an account from the app's content provider and turns cursor rows into
 * Site objects. query returns every site matching a built query in a given sort order, and read
 * returns one site by id. Both close their cursor before returning. Rows are read by column
 * position, so projection and fromCursorRow must keep the same column order.
 */
package com.norlebex.drive.jobs.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.modules.account.Core360Account;

public class Site {

    public String _id;
    public String display;

    /**
     * Column order is part of the contract: fromCursorRow reads the id at position 0 and display
     * at position 1, so adding or reordering columns here means changing it too.
     */
    public static String[] projection() {
        return new String[]{
                "id", // 0
                "display", // 1
        };
    }

    /**
     * Returns null only when the resolver gives no cursor; a query with no matches yields an empty
     * array.
     */
    public static Site[] query(Context context, Core360Account account, Query query, String sortOrder) {
        BuiltQuery builtQuery = query.build();
        Uri uri = ContentUri.getSiteUri(account);
        Cursor cursor = context.getContentResolver().query(uri, projection(), builtQuery.query(), builtQuery.queryArgs(), sortOrder);
        if (cursor == null) {
            return null;
        }
        try {
            return fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * A null id returns null without querying. A missing row also returns null, and only the first
     * row is read if several come back.
     */
    public static Site read(Context context, Core360Account account, String siteId) {
        if (siteId == null) {
            return null;
        }
        Uri uri = ContentUri.getSiteUri(account, siteId);
        Cursor cursor = context.getContentResolver().query(uri, projection(), null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return fromCursorRow(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Expects a cursor still positioned before its first row. Any row already passed is skipped,
     * and its slot at the end of the array stays null.
     */
    public static Site[] fromCursor(Cursor cursor) {
        Site[] sites = new Site[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            //noinspection ObjectAllocationInLoop
            sites[index++] = fromCursorRow(cursor);
        }
        return sites;
    }

    public static Site fromCursorRow(Cursor cursor) {
        Site site = new Site();
        int idx = 0;
        site._id = cursor.getString(idx++);
        // The id is read without a null check, but a null display is kept as null rather than read
        // as a string.
        site.display = cursor.isNull(idx) ? null : cursor.getString(idx);
        idx++;
        return site;
    }

    @Override
    public String toString() {
        // Falls back to the id when display is null or empty; for example, display "" with id "s1"
        // prints "s1".
        return display == null || display.isEmpty() ? _id : display;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Site site = (Site) o;

        // Identity is the id alone, so equals and hashCode both require a non-null _id.
        return _id.equals(site._id);

    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }
}

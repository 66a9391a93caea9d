/*
 * Holds one syncStatus row in memory and derives a display name for it. fromCursorRow fills the
 * fields by column position, and getName picks a label based on the authority.
 */
package com.norlebex.drive.lib.datasync;

import android.content.Context;
import android.database.Cursor;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.util.Date;
import java.util.regex.Pattern;

public class SyncStatus {

    public String authority;
    public String accountId;

    public Date whenOccurred;
    public int deletes;
    public int entries;
    public int inserts;
    public int updates;
    public boolean hasError;

    public int authExceptions;
    public int conflictDetectedExceptions;
    public int ioExceptions;
    public int parseExceptions;
    public int skippedEntries;

    public String dataName;

    public boolean isCore360DataSync() {
        return "com.renrorel.drive.core360data".equals(authority);
    }

    /**
     * For the core360data authority, shows the two newline-separated parts of dataName, so
     * "Orders\nNorth" gives "Orders: North", or a string resource when dataName is null or empty.
     * Any other authority shows its fourth dot-separated segment, so "a.b.c.d" gives "d".
     */
    public String getName(Context context) {
        if (isCore360DataSync()) {
            if (StringHelper.isNullOrEmpty(dataName)) {
                return context.getString(R.string.device_manager_datasync_name);
            }
            String[] parts = dataName.split(Pattern.quote("\n"));
            return parts[0] + ": " + parts[1];
        }
        return authority.split(Pattern.quote("."))[3];
    }

    /**
     * Columns are read by position, so the cursor must list them in table order. hasError is true
     * only when the stored integer is exactly 1, and whenOccurred is parsed from the stored ISO
     * text.
     */
    public static SyncStatus fromCursorRow(Cursor c) {
        SyncStatus status = new SyncStatus();
        status.accountId = c.getString(0);
        status.authority = c.getString(1);
        status.hasError = c.getInt(2) == 1;
        status.authExceptions = c.getInt(3);
        status.ioExceptions = c.getInt(4);
        status.parseExceptions = c.getInt(5);
        status.conflictDetectedExceptions = c.getInt(6);
        status.inserts = c.getInt(7);
        status.updates = c.getInt(8);
        status.deletes = c.getInt(9);
        status.entries = c.getInt(10);
        status.skippedEntries = c.getInt(11);
        status.whenOccurred = DateHelper.parseIsoDate(c.getString(12));
        status.dataName = c.getString(13);


        return status;
    }

}

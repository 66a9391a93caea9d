/*
 * Static helper that reads signed-in driver rows of associatedUser into CurrentUser objects, for
 * all rows or for those matching a Query.
 */
package com.renrorel.drive.modules.masterdata.model;

import android.content.Context;
import android.database.Cursor;

import com.norlebex.drive.account.security.SecurityDatabase;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UserModelHelper {
    private static final Logger log = LoggerFactory.getLogger(UserModelHelper.class);

    private UserModelHelper() {

    }

    public static List<CurrentUser> listCurrentUsers(Context context) {
        return listCurrentUsers(context, Sql.all());
    }

    public static List<CurrentUser> listCurrentUsers(Context context, Query query) {
        log.trace("getDrivers by query");

        Cursor cursor = SecurityDatabase.getFactory().create(context, null)
            .query("associatedUser", query, new String[] { "userId", "whenCreated", "whenPrimary" }, "whenPrimary DESC, whenCreated ASC");

        // A null cursor gives an empty list instead of an error.
        if (cursor == null)
        {
            return new ArrayList<>();
        }
        try
        {
            List<CurrentUser> signedInUsers = new ArrayList<>();
            while (cursor.moveToNext())
            {
                String userId = cursor.getString(0);
                Date whenCreated = Sql.date(cursor, 1);
                // A row with no whenCreated gets the time of reading, so CurrentUser never
                // receives null for it.
                if (whenCreated == null)
                {
                    whenCreated = new Date();
                }
                Date whenPrimary = Sql.date(cursor, 2);
                signedInUsers.add(new CurrentUser(userId, whenCreated, whenPrimary));
            }
            return signedInUsers;
        }
        finally
        {
            // Closes the cursor even when reading a row throws.
            cursor.close();
        }
    }
}

/*
 * Holds a user's id with the sign-in and primary-user timestamps, and converts it to and from
 * Parcel, Bundle, MatrixCursor and a map keyed by id. In parcels and bundles a null date is
 * written as -1 and read back as null. Equality and hash depend only on id.
 */
package com.norlebex.drive.lib.models;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.sqlite.Sql;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentUser implements Parcelable {

    public String id;
    public final Date whenSignedIn;
    public final Date whenPrimaryUser;

    public CurrentUser(@NonNull String id, @NonNull Date whenSignedIn, Date whenPrimaryUser) {
        this.id = id;
        this.whenSignedIn = whenSignedIn;
        this.whenPrimaryUser = whenPrimaryUser;
    }

    /**
     * Reads the versioned layout first: a version int, the id, then two longs. If any read throws,
     * it rewinds and reads the older layout of id and one long. In that case whenPrimaryUserLocal
     * stays -1, so whenPrimaryUser becomes null.
     */
    private CurrentUser(Parcel source) {
        String idLocal;
        long whenSignedInLocal;
        long whenPrimaryUserLocal = -1;
        // The start position is saved so the catch block can rewind before the fallback read.
        int position = source.dataPosition();
        try {
            // CurrentUser produced by write after upgrade
            source.readInt(); // Version code
            idLocal = source.readString();
            whenSignedInLocal = source.readLong();
            whenPrimaryUserLocal = source.readLong();
        } catch (Exception versionException) {
            // CurrentUser produced by write before upgrade
            source.setDataPosition(position);
            idLocal = source.readString();
            whenSignedInLocal = source.readLong();
        }

        id = idLocal;
        // -1 is the sentinel that writeToParcel writes for a null date.
        whenSignedIn = whenSignedInLocal == -1 ? null : new Date(whenSignedInLocal);
        whenPrimaryUser = whenPrimaryUserLocal == -1 ? null : new Date(whenPrimaryUserLocal);
    }

    /**
     * Missing date keys default to -1, so a bundle without them gives null dates.
     */
    private CurrentUser(Bundle b) {
        id = b.getString("id");
        long whenSignedInLocal = b.getLong("whenSignedIn", -1);
        long whenPrimaryUserLocal = b.getLong("whenPrimaryUser", -1);

        whenSignedIn = whenSignedInLocal == -1 ? null : new Date(whenSignedInLocal);
        whenPrimaryUser = whenPrimaryUserLocal == -1 ? null : new Date(whenPrimaryUserLocal);
    }

    public static Map<String, CurrentUser> toMap(CurrentUser[] arg) {
        List<CurrentUser> set = ArrayHelper.arrayToList(arg);
        return toMap(set);
    }

    /**
     * A null list gives an empty map. Users with the same id overwrite one another, so the map
     * holds the last one in list order.
     */
    public static Map<String, CurrentUser> toMap(List<CurrentUser> arg) {
        if (arg == null) {
            return new HashMap<String, CurrentUser>();
        }

        HashMap<String, CurrentUser> map = new HashMap<String, CurrentUser>();
        for (CurrentUser cu : arg) {
            map.put(cu.id, cu);
        }
        return map;
    }

    /**
     * Each user is stored as a nested bundle under its index as a string, "0", "1" and so on. The
     * list must not be null.
     */
    public static Bundle toBundle(List<CurrentUser> list) {
        Bundle b = new Bundle();
        for (int i = 0; i < list.size(); ++i) {
            CurrentUser cu = list.get(i);
            b.putBundle(String.format("%d", i), cu.toBundle());
        }
        return b;
    }

    /**
     * Keys are not parsed back into indices. The result follows the bundle's keySet iteration
     * order, which need not match the order given to toBundle.
     */
    public static List<CurrentUser> fromBundle(Bundle b) {
        List<CurrentUser> list = new ArrayList<CurrentUser>();

        if (b == null) {
            return list;
        }

        for (String key : b.keySet()) {
            list.add(new CurrentUser(b.getBundle(key)));
        }
        return list;
    }

    public static Cursor toCursor(List<CurrentUser> list) {
        return toCursor(list.toArray(new CurrentUser[list.size()]));
    }

    /**
     * The column order id, whenSignedIn, whenPrimaryUser must match the indices 0, 1 and 2 that
     * fromCursor reads. Dates go through Sql.date.
     */
    public static Cursor toCursor(CurrentUser[] currentUsers) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {
                "id", "whenSignedIn", "whenPrimaryUser"
        });

        for (CurrentUser currentUser : currentUsers) {
            matrixCursor.addRow(new Object[] {
                    currentUser.id, Sql.date(currentUser.whenSignedIn),
                    Sql.date(currentUser.whenPrimaryUser)
            });
        }
        return matrixCursor;
    }

    /**
     * Reads from the cursor's current position to its end, taking columns by index. The cursor is
     * left open for the caller to close.
     */
    public static CurrentUser[] fromCursor(Cursor cursor) {
        List<CurrentUser> result = new ArrayList<CurrentUser>();
        while (cursor.moveToNext()) {
            result.add(new CurrentUser(cursor.getString(0), Sql.date(cursor, 1), Sql.date(cursor, 2)));
        }
        return result.toArray(new CurrentUser[result.size()]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This leading int is what lets the parcel constructor tell this layout from the older
        // one. The constructor reads the value but does not check it.
        out.writeInt(1); // Update versionCode everytime this method changes
        out.writeString(this.id);
        out.writeLong(this.whenSignedIn != null ? this.whenSignedIn.getTime() : -1);
        out.writeLong(this.whenPrimaryUser != null ? this.whenPrimaryUser.getTime() : -1);
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putLong("whenSignedIn", whenSignedIn != null ? whenSignedIn.getTime() : -1);
        b.putLong("whenPrimaryUser", whenPrimaryUser != null ? whenPrimaryUser.getTime() : -1);
        return b;
    }

    public static final Parcelable.Creator<CurrentUser> CREATOR = new Parcelable.Creator<CurrentUser>() {

        @Override
        public CurrentUser createFromParcel(Parcel source) {
            return new CurrentUser(source);
        }

        @Override
        public CurrentUser[] newArray(int size) {
            return new CurrentUser[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CurrentUser that = (CurrentUser) o;

        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        return true;
    }

    public Date getWhenPrimaryUser() {
        return whenPrimaryUser;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}

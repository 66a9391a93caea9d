/*
 * Holds one chat message and builds it from database cursor rows whose column order projection
 * defines. fromCursor reads every row into an array sized from the cursor's count; separator rows
 * are Message objects flagged by isSeparator.
 */
package com.norlebex.drive.messaging;

import android.database.Cursor;

import java.util.Date;

public class Message {

    public String id;
    public String textMessage;
    public long when;
    public Boolean fromUser;
    public Boolean isViewed;
    public Double latitude;
    public Double longitude;
    public Boolean isSeparator = false;

    public boolean hasNavigateTo() {
        return latitude != null && longitude != null;
    }

    /**
     * This order must match the positional reads in fromCursorRow.
     */
    public static String[] projection() {
        return new String[] {
                "id",
                "text",
                "whenSent",
                "direction",
                "whenViewed",
                "latitude",
                "longitude"
        };
    }

    public static Message[] fromCursor(Cursor cursor) {
        // Assumes the cursor starts before its first row, since moveToNext advances before each
        // read.
        Message[] messages = new Message[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            messages[i] = Message.fromCursorRow(cursor);
            i++;
        }
        return messages;
    }

    public static Message fromCursorRow(Cursor cursor) {
        int column = 0;
        Message message = new Message();
        message.id = cursor.getString(column++);
        message.textMessage = cursor.getString(column++);
        // A stored -1 becomes the current time; any other value is read again from the same
        // column.
        message.when = cursor.getLong(column++) == -1 ? new Date().getTime() : cursor.getLong(column-1);
        // Direction 0 marks a message from the user; any non-null viewed time marks it as viewed.
        message.fromUser = cursor.getInt(column++) == 0;
        message.isViewed = !cursor.isNull(column++);
        message.latitude = cursor.isNull(column) ? null : cursor.getDouble(column);
        column++;
        message.longitude = cursor.isNull(column) ? null : cursor.getDouble(column);
        return message;
    }
}

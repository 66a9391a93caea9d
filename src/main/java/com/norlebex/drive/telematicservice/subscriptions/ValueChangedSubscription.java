/*
 * Subscription for the default value-changed type, built from a cursor row's channel column.
 * fromCursor returns null when that column is absent.
 */
package com.norlebex.drive.telematicservice.subscriptions;

import android.database.Cursor;
import android.support.annotation.NonNull;

public class ValueChangedSubscription extends Subscription {

    public ValueChangedSubscription(@NonNull String pluginId, @NonNull String channel) {
        super(pluginId, channel);
    }

    public static Subscription fromCursor(String pluginId, Cursor cursor) {
        int channelsColumnIndex = cursor.getColumnIndex("channel");
        if (channelsColumnIndex < 0) {
            return null;
        }

        return new ValueChangedSubscription(pluginId, cursor.getString(channelsColumnIndex));
    }

    /**
     * Both request methods return null, because this kind produces no XML request, unlike the raw
     * form.
     */
    @Override
    public String getIbrightSubscribeRequest() {
        return null;
    }

    @Override
    public String getIbrightUnsubscribeRequest() {
        return null;
    }
}

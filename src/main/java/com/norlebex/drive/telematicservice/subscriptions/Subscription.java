/*
 * Base type for plugin subscriptions, identified by a plugin id and a channel name. fromCursor
 * reads the row's type column, defaulting to value-changed when that column is absent, and passes
 * the cursor to the matching subclass factory, which may return null. Subclasses supply the
 * subscribe and unsubscribe request strings. Equality and hashing combine plugin id, channel and
 * concrete class, so two kinds of subscription on one channel remain distinct in sets and maps.
 */
package com.norlebex.drive.telematicservice.subscriptions;

import android.database.Cursor;
import android.support.annotation.NonNull;

public abstract class Subscription {
    public static final String TYPE_VALUE_CHANGED = "value-changed";

    public final String pluginId;
    public final String channel;

    public Subscription(@NonNull String pluginId, @NonNull String channel) {
        this.pluginId = pluginId;
        this.channel = channel;
    }

    public static Subscription fromCursor(String pluginId, Cursor cursor) {
        int typeColumnIndex = cursor.getColumnIndex("type");
        String type;
        if (typeColumnIndex < 0) {
            type = Subscription.TYPE_VALUE_CHANGED;
        } else {
            type = cursor.getString(typeColumnIndex);
        }
        // Only "ibright" selects the raw form, and any other type string falls through to the
        // value-changed form. A null type string would make this switch throw
        // NullPointerException.
        switch (type) {
            case "ibright":
                return IbrightRawSubscription.fromCursor(pluginId, cursor);
            default:
                return ValueChangedSubscription.fromCursor(pluginId, cursor);
        }
    }

    public abstract String getIbrightSubscribeRequest();

    public abstract String getIbrightUnsubscribeRequest();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Subscription that = (Subscription) o;

        if (this.channel.equals(that.channel) &&
                this.pluginId.equals(that.pluginId) &&
                this.getClass() == that.getClass()) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result;
        result = 31 * pluginId.hashCode() + channel.hashCode();
        // Mixing in the class name keeps hashCode consistent with equals, which rejects objects of
        // different classes.
        result = 31 * result + getClass().getName().hashCode();
        return result;
    }


    @Override
    public String toString() {
        return getClass().getSimpleName()+"{" +
                "pluginId='" + pluginId + '\'' +
                ", name='" + channel + '\'' +
                '}';
    }
}

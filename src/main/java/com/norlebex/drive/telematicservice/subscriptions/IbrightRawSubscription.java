/*
 * Represents a raw subscription read from a cursor row with name, trigger and channels columns,
 * and renders it as one-line XML subscribe and unsubscribe requests. Subscription.fromCursor hands
 * the cursor here when the row's type is "ibright". The name column becomes the inherited channel,
 * which is used both as the request id suffix and as the name attribute. Each value is escaped
 * before formatting so it stays inside its attribute.
 */
package com.norlebex.drive.telematicservice.subscriptions;

import android.database.Cursor;
import android.support.annotation.NonNull;

public class IbrightRawSubscription extends Subscription {

    public final String trigger;
    public final String channels;

    public IbrightRawSubscription(@NonNull String pluginId, @NonNull String channel, @NonNull String trigger, @NonNull String channels) {
        super(pluginId, channel);
        this.trigger = trigger;
        this.channels = channels;
    }

    public static Subscription fromCursor(String pluginId, Cursor cursor) {
        int nameColumnIndex = cursor.getColumnIndex("name");
        int triggerColumnIndex = cursor.getColumnIndex("trigger");
        int channelsColumnIndex = cursor.getColumnIndex("channels");
        // If any of the three columns is missing, the method returns null instead of a partial
        // subscription, so callers must handle null.
        if (nameColumnIndex < 0 || triggerColumnIndex < 0 || channelsColumnIndex < 0) {
            return null;
        }
        return new IbrightRawSubscription(pluginId, cursor.getString(nameColumnIndex), cursor.getString(triggerColumnIndex), cursor.getString(channelsColumnIndex));
    }

    @Override
    public String getIbrightSubscribeRequest() {
        // %1$s is used twice: for channel "speed" the id becomes subscribe_speed and the name
        // becomes speed, while trigger and channels fill the second and third slots.
        return String.format("<request id=\"subscribe_%1$s\"><subscribe name=\"%1$s\" trigger=\"%2$s\" channels=\"%3$s\" /></request>\n", escapeXml(this.channel), escapeXml(this.trigger), escapeXml(this.channels));
    }

    @Override
    public String getIbrightUnsubscribeRequest() {
        return String.format("<request id=\"unsubscribe_%1$s\"><unsubscribe name=\"%1$s\" /></request>\n", escapeXml(this.channel));
    }

    // Values are placed inside XML attributes, so markup characters must not pass through unescaped.
    private static String escapeXml(String value) {
        // A null value stays null, and String.format then writes it as the text "null".
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that the entities added by later replacements are not
        // escaped again; otherwise < would turn into &amp;lt;.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}

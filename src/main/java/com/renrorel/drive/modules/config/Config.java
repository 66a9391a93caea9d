/*
 * Holds one configuration entry: its key, the time it was set, an optional context string and a
 * JSON payload. It also supplies comparators that order entries for the compilers, which let the
 * last entry holding a value win. The context comparator ranks entries by the part of their
 * context before a colon, from country through account and fleet up to user, and breaks ties by
 * the time set.
 */
package com.renrorel.drive.modules.config;

import android.support.annotation.NonNull;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Config {
    /**
     * Read directly by the compilers, which skip any entry whose json is null.
     */
    public final JSONObject json;

    @NonNull
    private final String key;

    @NonNull
    private final Date whenSet;

    private final String context;

    public Config(@NonNull final String key, @NonNull final Date whenSet, final String context, final JSONObject json) {
        this.key = key;
        this.whenSet = whenSet;
        this.context = context;
        this.json = json;
    }

    /**
     * Orders by time set alone, oldest first, with null times last.
     */
    private static final Comparator<Config> dateComparator = (c1, c2) -> compare(c1.whenSet, c2.whenSet);

    public static Comparator<Config> getDateComparator() {
        return dateComparator;
    }

    /**
     * Default ranking used by getContextComparator(); an entry earlier in this array ranks lower
     * and so loses to later ones.
     */
    private static final Comparator<Config> contextComparator = getContextComparator(new String[] {
            "country", //$NON-NLS-1$
            "state", //$NON-NLS-1$
            "city", //$NON-NLS-1$
            "site", //$NON-NLS-1$
            "account", //$NON-NLS-1$
            "fleet", //$NON-NLS-1$
            "device", //$NON-NLS-1$
            "vehicle", //$NON-NLS-1$
            "user" //$NON-NLS-1$
    });

    public static Comparator<Config> getContextComparator() {
        return contextComparator;
    }

    public static Comparator<Config> getContextComparator(final String[] keys) {
        // Maps each key to its array position; if a key appears twice, its last position is kept.
        final Map<String, Integer> index = new HashMap<>(keys.length);
        for (int i = 0; i < keys.length; i++)
            index.put(keys[i], i);

        return new Comparator<Config>() {
            @Override
            public int compare(Config c1, Config c2) {
                // Example: a fleet entry ranks 5 and a user entry ranks 8, so the fleet entry
                // sorts first and a last-wins compiler picks the user value. Two fleet entries
                // fall back to comparing their times.
                final int contextOrder = Config.compare(getOrder(c1.context), getOrder(c2.context));
                if (contextOrder != 0)
                    return contextOrder;
                return Config.compare(c1.whenSet, c2.whenSet);
            }

            int getOrder(String context) {
                // A null context ranks lowest (MIN_VALUE). An unknown prefix ranks -1, which is
                // below country at 0 but above null.
                if (context == null)
                    return Integer.MIN_VALUE;

                final String[] keyValue = context.split(":"); //$NON-NLS-1$
                String key = keyValue[0];
                // Only the text before the first colon counts: "fleet:42" maps to 5, "user:x" to 8
                // and "region:1" to -1.
                return index.containsKey(key) ? index.get(key) : -1;
            }
        };
    }

    /**
     * A null date sorts after any non-null date, and two null dates compare as equal.
     */
    private static int compare(Date d1, Date d2) {
        if (d1 == null && d2 == null)
            return 0;
        if (d1 == null)
            return 1;
        if (d2 == null)
            return -1;
        return d1.compareTo(d2);
    }

    /**
     * Compares without subtracting, so MIN_VALUE against 5 gives -1 instead of an overflowed
     * difference.
     */
    public static int compare(int i1, int i2) {
        return i1 < i2 ? -1 : i1 == i2 ? 0 : 1;
    }
}

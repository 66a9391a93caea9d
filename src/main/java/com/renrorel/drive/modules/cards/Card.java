/*
 * Mutable card data identified by pkg and id; equals and hashCode use only these two, so cards
 * with the same pair are equal whatever their text. The constructor stamps when with the current
 * time in milliseconds, sets priority 0 and sets the color to COLOR_LOG. Subclasses supply the
 * icon bitmap and click handling. sortByPriority orders by higher priority first, then earlier
 * when, then title with nulls last, then id.
 */
package com.renrorel.drive.modules.cards;

import android.graphics.Bitmap;

import java.util.Comparator;
import java.util.Date;

/**
 * One card
 */
public abstract class Card {

    public final String pkg;

    public final int id;

    public String title;

    public String subtitle;

    public String text;

    public String source;

    public long when;

    /**
     * Defaults to 1; CardBuilder also sets 1 unless it is changed.
     */
    public int quantity = 1;

    /**
     * Priority of the card
     */
    public int priority;

    /**
     * Show the card in notification bar
     */
    public boolean showNotification;

    /**
     * Show the card in pop up window
     */
    public boolean showPopup = true;

    /**
     * Group of the card
     */
    public String group;

    public String icon;

    public Bitmap largeIcon;

    public int color;

    public String sound;

    public String speech;

    public Bitmap image;

    /**
     * pkg is not checked here, but equals and hashCode dereference it, so a null pkg throws there.
     */
    public Card(String pkg, int id) {
        this.pkg = pkg;
        this.id = id;
        this.when = new Date().getTime();
        this.priority = 0;
        this.color = COLOR_LOG;
    }

    public Card(String pkg, int id, String title, String subtitle, String text, String source) {
        this(pkg, id);
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.source = source;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public static final int COLOR_LOG = 0xff888888;
    public static final int COLOR_INFO = 0xffC3D600;
    public static final int COLOR_WARN = 0xffffbb33;
    public static final int COLOR_ERROR = 0xffC3272B;

    // Lowest priority
    public static final int PRIORITY_NOISE = Integer.MIN_VALUE;

    public static final int PRIORITY_INTEREST = -1000;

    public static final int PRIORITY_LOW = -1;

    public static final int PRIORITY_NORMAL = 0;

    public static final int PRIORITY_CURRENT = 10;

    public static final int PRIORITY_HIGH = 100;

    public static final int PRIORITY_ALARM = 1000;

    public static final int PRIORITY_STOP = Integer.MAX_VALUE;

    /**
     * Example: priorities of 100 and 0 put the 100 card first; equal priorities with when values
     * of 5 and 9 put the when 5 card first.
     */
    public static final Comparator<Card> sortByPriority = new Comparator<Card>() {
        @Override
        public int compare(Card c1, Card c2) {
            // Notice the leading '-' to reverse the order
            int result = -compare(c1.priority, c2.priority);
            // Ints widen into the long helper, which returns only -1, 0 or 1, so negating is safe.
            // PRIORITY_NOISE against PRIORITY_STOP therefore compares without the overflow a
            // subtraction would cause.
            if (result != 0)
                return result;

            result = compare(c1.when, c2.when);
            if (result != 0)
                return result;

            result = compare(c1.title, c2.title);
            if (result != 0)
                return result;

            return compare(c1.id, c2.id);
        }

        private int compare(String s1, String s2) {
            // A null title sorts after any non-null title.
            if (s1 == null && s2 == null)
                return 0;
            if (s1 == null)
                return 1;
            if (s2 == null)
                return -1;
            return s1.compareTo(s2);
        }
        
        private int compare(final long l1, final long l2) {
            return l1 < l2 ? -1
                    : l1 == l2 ? 0 : 1;
        }
    };

    public abstract Bitmap getIconBitmap();

    public abstract void onClick();

    public abstract void onLongClick();

    @Override
    public String toString() {
        return title;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        // Comparing getClass makes instances of different subclasses unequal, even with the same
        // pkg and id.
        if (o == null || getClass() != o.getClass())
            return false;
        
        final Card other = (Card) o;
        
        if (id != other.id)
            return false;
        return pkg.equals(other.pkg);
    }
    
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal cards share a hash.
        return 31 * pkg.hashCode() + id;
    }
}

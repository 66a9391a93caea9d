/*
 * Base type for every dashboard entry: it holds package, id, title and icon, and subclasses supply
 * launch behaviour and their type. Identity is the (id, type) key, so equals builds and compares
 * keys on each call.
 */
package com.norlebex.drive.dashboard.objects;

import android.graphics.drawable.Drawable;

import com.norlebex.drive.dashboard.objects.enums.InstrumentType;

public abstract class Instrument
{
    public String pkg;
    public String id;
    public String title;
    public Drawable icon;

    protected Instrument(String pkg, String id, String title, Drawable icon)
    {
        this.pkg = pkg;
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

	public abstract void launch();
	
    public abstract InstrumentType getType();

    public InstrumentKey getInstrumentKey() {
        return new InstrumentKey(id, getType());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Only instances of the same concrete class can be equal, even though the key comparison
        // would also check the type.
        if (o == null || getClass() != o.getClass()) return false;

        Instrument that = (Instrument) o;

        InstrumentKey thatKey = that.getInstrumentKey();

        return getInstrumentKey().equals(thatKey);
    }
}

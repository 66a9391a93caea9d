// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.data;

/** One point of a data set, with an optional payload. */
public class Entry {
    /**
     * Fixed here, whereas MPAndroidChart entries let x and y be set.
     */
    private final float x, y;
    private final Object data;

    public Entry(float x, float y) { this(x, y, null); }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public Object getData() { return data; }
}

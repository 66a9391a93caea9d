// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.utils;

/** A point in values or pixels. Not pooled here: recycling does nothing. */
public class MPPointD {
    public double x, y;

    public static MPPointD getInstance(double x, double y) {
        MPPointD p = new MPPointD();
        p.x = x;
        p.y = y;
        return p;
    }

    public static void recycleInstance(MPPointD instance) {
    }
}

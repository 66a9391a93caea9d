// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.animation;

/** Animation phases; nothing animates here, so both phases stay at 1. */
public class ChartAnimator {
    public float getPhaseX() { return 1f; }

    public float getPhaseY() { return 1f; }
}

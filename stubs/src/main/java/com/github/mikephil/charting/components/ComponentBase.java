// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

/** Common settings of the chart's parts: on/off, offsets (dp) and label text. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = dp(5f);
    protected float mYOffset = dp(5f);
    protected float mTextSize = dp(10f);
    protected int mTextColor = Color.BLACK;

    static float dp(float v) { return v * Resources.getSystem().getDisplayMetrics().density; }

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
    public void setXOffset(float xOffset) { mXOffset = dp(xOffset); }
    public float getXOffset() { return mXOffset; }
    public void setYOffset(float yOffset) { mYOffset = dp(yOffset); }
    public float getYOffset() { return mYOffset; }
    /**
     * This stub applies no limit; MPAndroidChart clamps the size to between 6 and 24 before
     * converting it.
     */
    public void setTextSize(float size) { mTextSize = dp(size); }
    public float getTextSize() { return mTextSize; }
    public void setTextColor(int color) { mTextColor = color; }
    public int getTextColor() { return mTextColor; }
}

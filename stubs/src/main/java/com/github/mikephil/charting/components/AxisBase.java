// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: its range, its label/grid positions (mEntries) and how they look. */
public abstract class AxisBase extends ComponentBase {
    public float[] mEntries = new float[0];
    public int mEntryCount;
    public float mAxisMinimum, mAxisMaximum, mAxisRange = 1f;
    protected IAxisValueFormatter mAxisValueFormatter;
    protected int mGridColor = Color.GRAY;
    protected float mGridLineWidth = 1f;
    protected boolean mDrawGridLines = true, mDrawAxisLine = true, mCenterAxisLabels, mGranularityEnabled, mForceLabels;
    protected boolean mCustomMin, mCustomMax;
    protected int mLabelCount = 6;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setGridLineWidth(float width) { mGridLineWidth = width; }
    public float getGridLineWidth() { return mGridLineWidth; }
    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public void setValueFormatter(IAxisValueFormatter f) { mAxisValueFormatter = f; }

    public void setLabelCount(int count, boolean force) {
        // Only the lower limit of 2 is applied here; MPAndroidChart also caps the label count at
        // 25.
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void setAxisMinimum(float min) { mCustomMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mAxisMaximum = max; }

    /** Takes the data range for the bounds that were not set, then places the label positions. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMin) mAxisMinimum = dataMin;
        if (!mCustomMax) mAxisMaximum = dataMax;
        if (mAxisMaximum <= mAxisMinimum) mAxisMaximum = mAxisMinimum + 1f;
        mAxisRange = mAxisMaximum - mAxisMinimum;
        // Forced: exactly mLabelCount positions from min to max. Else a step of range / count,
        // at least 1 with granularity, from the first multiple of the step.
        float step = mAxisRange / (mForceLabels ? mLabelCount - 1 : mLabelCount);
        if (mGranularityEnabled && step < 1f) step = 1f;
        float first = mForceLabels ? mAxisMinimum : (float) Math.ceil(mAxisMinimum / step) * step;
        int n = mForceLabels ? mLabelCount : (int) Math.floor((mAxisMaximum - first) / step + 1e-4) + 1;
        mEntryCount = n;
        mEntries = new float[n];
        for (int i = 0; i < n; i++) mEntries[i] = first + i * step;
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) return "";
        // With no formatter set, this stub prints the raw float, for example "2.0", whereas
        // MPAndroidChart falls back to a default formatter with computed decimals.
        return mAxisValueFormatter != null ? mAxisValueFormatter.getFormattedValue(mEntries[index], this)
                : String.valueOf(mEntries[index]);
    }
}

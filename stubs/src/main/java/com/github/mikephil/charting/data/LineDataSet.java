// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A line: its entries (sorted by x by the caller) and how it is drawn. Values and circles are kept but not drawn. */
public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> mValues;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private Mode mMode = Mode.LINEAR;
    private float mLineWidth = 1f, mHighlightLineWidth = 0.5f, mCircleRadius = 8f, mCircleHoleRadius = 4f;
    private int mHighLightColor = Color.rgb(255, 187, 115), mCircleColor, mCircleColorHole = Color.WHITE;
    private boolean mVisible = true, mDrawValues = true, mHighlightEnabled = true, mDrawFilled;
    private boolean mDrawHorizontalHighlight = true, mDrawVerticalHighlight = true, mDrawCircles = true, mDrawCircleHole = true;
    private DashPathEffect mDashPathEffect;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values == null ? new ArrayList<>() : values;
        mLabel = label;
    }

    public String getLabel() { return mLabel; }
    @Override public boolean isVisible() { return mVisible; }
    @Override public int getEntryCount() { return mValues.size(); }

    @Override
    public Entry getEntryForIndex(int index) {
        return index >= 0 && index < mValues.size() ? mValues.get(index) : null;
    }

    /** The entry nearest to xValue; between entries at the same x, the one nearest to closestToY. */
    @Override
    public Entry getEntryForXValue(float xValue, float closestToY) {
        Entry best = null;
        for (Entry e : mValues) {
            if (best == null) { best = e; continue; }
            float dx = Math.abs(e.getX() - xValue), bdx = Math.abs(best.getX() - xValue);
            if (dx < bdx || (dx == bdx && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY))) best = e;
        }
        return best;
    }

    public float getXMin() { float m = Float.MAX_VALUE; for (Entry e : mValues) m = Math.min(m, e.getX()); return m; }
    public float getXMax() { float m = -Float.MAX_VALUE; for (Entry e : mValues) m = Math.max(m, e.getX()); return m; }
    public float getYMin() { float m = Float.MAX_VALUE; for (Entry e : mValues) m = Math.min(m, e.getY()); return m; }
    public float getYMax() { float m = -Float.MAX_VALUE; for (Entry e : mValues) m = Math.max(m, e.getY()); return m; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    @Override public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setColor(int color) { mColors = new ArrayList<>(Collections.singletonList(color)); }
    @Override public List<Integer> getColors() { return mColors; }
    @Override public int getColor() { return mColors.get(0); }
    @Override public int getColor(int index) { return mColors.get(index % mColors.size()); }
    /**
     * Taken as pixels here, while MPAndroidChart clamps the width to 0.2 to 10 and converts it
     * from dp.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    @Override public float getLineWidth() { return mLineWidth; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    @Override public int getHighLightColor() { return mHighLightColor; }
    /**
     * Taken as pixels here, while MPAndroidChart converts this width from dp.
     */
    public void setHighlightLineWidth(float width) { mHighlightLineWidth = width; }
    @Override public float getHighlightLineWidth() { return mHighlightLineWidth; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { mDrawHorizontalHighlight = enabled; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { mDrawVerticalHighlight = enabled; }
    public void setMode(Mode mode) { mMode = mode; }
    @Override public Mode getMode() { return mMode; }
    @Override public boolean isDrawSteppedEnabled() { return mMode == Mode.STEPPED; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    @Override public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    @Override public DashPathEffect getDashPathEffect() { return mDashPathEffect; }
    @Override public boolean isDashedLineEnabled() { return mDashPathEffect != null; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    /**
     * Stored as given, while MPAndroidChart converts the radius from dp and ignores values under
     * 1.
     */
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public void setCircleColorHole(int color) { mCircleColorHole = color; }
}

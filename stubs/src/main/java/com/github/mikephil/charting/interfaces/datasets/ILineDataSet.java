// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public interface ILineDataSet {
    boolean isVisible();
    int getEntryCount();
    Entry getEntryForIndex(int index);
    Entry getEntryForXValue(float xValue, float closestToY);
    float getLineWidth();
    DashPathEffect getDashPathEffect();
    boolean isDashedLineEnabled();
    LineDataSet.Mode getMode();
    @Deprecated
    boolean isDrawSteppedEnabled();
    boolean isDrawFilledEnabled();
    YAxis.AxisDependency getAxisDependency();
    List<Integer> getColors();
    int getColor();
    int getColor(int index);
    boolean isHighlightEnabled();
    int getHighLightColor();
    float getHighlightLineWidth();
}

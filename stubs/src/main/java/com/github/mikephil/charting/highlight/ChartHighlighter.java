// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;

/** Finds the entry nearest to a touch. */
public class ChartHighlighter<T extends BarLineScatterCandleBubbleDataProvider> {
    protected T mChart;

    public ChartHighlighter(T chart) { mChart = chart; }

    public Highlight getHighlight(float x, float y) {
        MPPointD pos = getValsForTouch(x, y);
        return getHighlightForX((float) pos.x, x, y);
    }

    /** Touch pixels to values on the left axis. */
    protected MPPointD getValsForTouch(float x, float y) {
        return mChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, y);
    }

    /** The entry whose x is nearest to xVal over all visible sets, preferring the one nearest in y to the touch. */
    protected Highlight getHighlightForX(float xVal, float x, float y) {
        LineData data = mChart.getLineData();
        if (data == null) return null;
        // The y of the touch is read on the left axis for every set, and distances are compared in
        // values. MPAndroidChart measures them in pixels on the axis nearer the touch and ignores
        // entries beyond its maximum highlight distance.
        float yVal = (float) getValsForTouch(x, y).y;
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isVisible() || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(xVal, yVal);
            if (e == null) continue;
            float dx = Math.abs(e.getX() - xVal), dy = Math.abs(e.getY() - yVal);
            if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                best = new Highlight(e.getX(), e.getY(), i);
                bestDx = dx;
                bestDy = dy;
            }
        }
        return best;
    }
}

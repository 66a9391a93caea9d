/*
 * Turns a touch into a highlight from the touched x value alone: the screen point is converted to
 * chart values, and the base class finds the entries at that x.
 */
package com.renrorel.drive.android.modules.eld.charting;

import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.utils.MPPointD;

public class EldChartHighlighter extends ChartHighlighter {

    public EldChartHighlighter(BarLineScatterCandleBubbleDataProvider provider) {
        super(provider);
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        MPPointD pos = getValsForTouch(x, y);
        float xVal = (float) pos.x;
        // The pooled point goes back to the pool only after its x has been copied, since it must
        // not be read once recycled.
        MPPointD.recycleInstance(pos);
        return getHighlightForX(xVal, x, y);
    }
}

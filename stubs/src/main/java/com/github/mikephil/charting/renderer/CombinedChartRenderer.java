// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Hands the drawing to one renderer per kind of data the chart holds (here: lines only). */
public class CombinedChartRenderer extends DataRenderer {
    protected final List<DataRenderer> mRenderers = new ArrayList<>();
    protected final CombinedChart mChart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        createRenderers();
    }

    public void createRenderers() {
        mRenderers.clear();
        if (mChart.getLineData() != null) mRenderers.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
    }

    @Override
    public void initBuffers() { for (DataRenderer r : mRenderers) r.initBuffers(); }

    @Override
    public void drawData(Canvas c) { for (DataRenderer r : mRenderers) r.drawData(c); }

    @Override
    public void drawExtras(Canvas c) { for (DataRenderer r : mRenderers) r.drawExtras(c); }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) { for (DataRenderer r : mRenderers) r.drawHighlighted(c, indices); }
}

// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;

/**
 * Draws each visible line data set as a polyline (stepped sets as horizontal-then-vertical steps) on an
 * off-screen bitmap that is then put on the chart's canvas. Bezier modes are drawn as straight lines.
 */
public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;
    protected WeakReference<Bitmap> mDrawBitmap;
    protected Canvas mBitmapCanvas;
    protected Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
    protected XBounds mXBounds = new XBounds();

    /** Index range of the entries to draw; the whole set, as this chart neither zooms nor scrolls. */
    public static class XBounds {
        public int min, max, range;

        public void set(BarLineScatterCandleBubbleDataProvider chart, ILineDataSet dataSet) {
            min = 0;
            max = Math.max(0, dataSet.getEntryCount() - 1);
            range = max - min;
        }
    }

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth(), height = (int) mViewPortHandler.getChartHeight();
        if (width <= 0 || height <= 0) return;
        if (mDrawBitmap == null || mDrawBitmap.get() == null || mDrawBitmap.get().getWidth() != width
                || mDrawBitmap.get().getHeight() != height) {
            mDrawBitmap = new WeakReference<>(Bitmap.createBitmap(width, height, mBitmapConfig));
            mBitmapCanvas = new Canvas(mDrawBitmap.get());
        }
        mDrawBitmap.get().eraseColor(Color.TRANSPARENT);
        LineData lineData = mChart.getLineData();
        for (ILineDataSet set : lineData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() < 1) continue;
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setPathEffect(set.getDashPathEffect());
            // No fill is ever drawn here, even for a set with setDrawFilled(true), while
            // MPAndroidChart fills the area under such a set.
            switch (set.getMode()) {
                case HORIZONTAL_BEZIER: drawHorizontalBezier(set); break;
                case CUBIC_BEZIER: drawCubicBezier(set); break;
                default: drawPolyline(mBitmapCanvas, set, set.isDrawSteppedEnabled()); break;
            }
            mRenderPaint.setPathEffect(null);
        }
        c.drawBitmap(mDrawBitmap.get(), 0, 0, mRenderPaint);
    }

    protected void drawHorizontalBezier(ILineDataSet dataSet) {
        drawPolyline(mBitmapCanvas, dataSet, false);
    }

    protected void drawCubicBezier(ILineDataSet dataSet) {
        drawPolyline(mBitmapCanvas, dataSet, false);
    }

    private Path buildPath(ILineDataSet set, boolean stepped, boolean toBottom) {
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        mXBounds.set(mChart, set);
        Path path = new Path();
        float[] p = new float[2];
        float prevY = 0;
        for (int j = mXBounds.min; j <= mXBounds.max; j++) {
            Entry e = set.getEntryForIndex(j);
            p[0] = e.getX();
            // Only phase Y is applied, and every entry is drawn whatever the animator's phase X.
            // MPAndroidChart cuts the drawn entries down by phase X.
            p[1] = e.getY() * mAnimator.getPhaseY();
            trans.pointValuesToPixel(p);
            if (j == mXBounds.min) {
                if (toBottom) {
                    path.moveTo(p[0], mViewPortHandler.getContentRect().bottom);
                    path.lineTo(p[0], p[1]);
                } else path.moveTo(p[0], p[1]);
            } else {
                if (stepped) path.lineTo(p[0], prevY);
                path.lineTo(p[0], p[1]);
            }
            prevY = p[1];
        }
        return path;
    }

    private void drawPolyline(Canvas canvas, ILineDataSet set, boolean stepped) {
        if (canvas == null || set.getEntryCount() < 2) return;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(set.getColor());
        canvas.drawPath(buildPath(set, stepped, false), mRenderPaint);
    }

    /** Fills the area between the line and the bottom of the content. */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        // Fills down to the content bottom in the line's own color, while MPAndroidChart fills to
        // its fill formatter's line in the set's separate fill color.
        Path path = buildPath(dataSet, dataSet.isDrawSteppedEnabled(), true);
        Entry last = dataSet.getEntryForIndex(bounds.max);
        MPPointD end = trans.getPixelForValues(last.getX(), 0);
        path.lineTo((float) end.x, mViewPortHandler.getContentRect().bottom);
        path.close();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(dataSet.getColor());
        fill.setAlpha(85);
        c.drawPath(path, fill);
    }

    /** Values and circles are not drawn by this stand-in. */
    @Override
    public void drawExtras(Canvas c) {
    }

    /** A vertical line through each highlighted entry, across the content height. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        for (Highlight h : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(h.getX(), h.getY());
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            mHighlightPaint.setStyle(Paint.Style.STROKE);
            // Only the vertical line is drawn. MPAndroidChart also draws a horizontal line at the
            // entry's y when the set enables it, which it does by default.
            c.drawLine((float) pix.x, mViewPortHandler.getContentRect().top, (float) pix.x,
                    mViewPortHandler.getContentRect().bottom, mHighlightPaint);
        }
    }
}

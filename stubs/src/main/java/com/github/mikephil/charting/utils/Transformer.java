// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.utils;

/** Maps values to pixels inside the content rectangle (y grows upward in values, downward in pixels). */
public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mXRange = 1f, mYMin, mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) { mViewPortHandler = viewPortHandler; }

    public void prepareMatrixValuePx(float xMin, float xRange, float yRange, float yMin) {
        mXMin = xMin;
        // A zero range counts as 1 here, while MPAndroidChart uses a scale of 0 and puts every
        // point on the content's left or bottom edge.
        mXRange = xRange == 0 ? 1f : xRange;
        mYMin = yMin;
        mYRange = yRange == 0 ? 1f : yRange;
    }

    /** Transforms x,y pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        android.graphics.RectF r = mViewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - mXMin) / mXRange * r.width();
            pts[i + 1] = r.bottom - (pts[i + 1] - mYMin) / mYRange * r.height();
        }
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] p = {x, y};
        pointValuesToPixel(p);
        return MPPointD.getInstance(p[0], p[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        android.graphics.RectF r = mViewPortHandler.getContentRect();
        float w = r.width() == 0 ? 1f : r.width(), h = r.height() == 0 ? 1f : r.height();
        return MPPointD.getInstance(mXMin + (x - r.left) / w * mXRange, mYMin + (r.bottom - y) / h * mYRange);
    }
}

// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x axis' vertical grid lines and its labels (above or below the content). */
public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected AxisBase mAxis;
    protected Transformer mTrans;
    protected Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float[] mRenderGridLinesBuffer = new float[2];
    protected Path mRenderGridLinesPath = new Path();
    protected RectF mGridClippingRect = new RectF();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mAxis = xAxis;
        mTrans = trans;
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) return;
        int save = c.save();
        c.clipRect(getGridClippingRect());
        if (mRenderGridLinesBuffer.length != mAxis.mEntryCount * 2) mRenderGridLinesBuffer = new float[mXAxis.mEntryCount * 2];
        float[] positions = mRenderGridLinesBuffer;
        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = mXAxis.mEntries[i / 2];
            positions[i + 1] = mXAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        // Grid lines are always solid here, while MPAndroidChart applies the axis's grid dash
        // effect.
        mGridPaint.setPathEffect(null);
        mRenderGridLinesPath.reset();
        for (int i = 0; i < positions.length; i += 2) drawGridLine(c, positions[i], positions[i + 1], mRenderGridLinesPath);
        c.restoreToCount(save);
    }

    public RectF getGridClippingRect() {
        mGridClippingRect.set(mViewPortHandler.getContentRect());
        mGridClippingRect.inset(-mAxis.getGridLineWidth(), 0);
        return mGridClippingRect;
    }

    /** A vertical line at pixel x over the content height. */
    protected void drawGridLine(Canvas c, float x, float y, Path gridLinePath) {
        gridLinePath.moveTo(x, mViewPortHandler.getContentRect().bottom);
        gridLinePath.lineTo(x, mViewPortHandler.getContentRect().top);
        c.drawPath(gridLinePath, mGridPaint);
        gridLinePath.reset();
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        RectF content = mViewPortHandler.getContentRect();
        // Every position but TOP puts the labels below the content, while MPAndroidChart also
        // places them inside the content or on both sides.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top - mXAxis.getYOffset()
                : content.bottom + mXAxis.getYOffset() + mXAxis.getTextSize();
        float[] p = new float[2];
        // Every label is drawn unrotated, with no bounds check, while MPAndroidChart skips labels
        // off the content and applies the label rotation angle.
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            p[0] = mXAxis.mEntries[i];
            mTrans.pointValuesToPixel(p);
            c.drawText(mXAxis.getFormattedLabel(i), p[0], y, mAxisLabelPaint);
        }
    }
}

// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view: x axis on top or bottom, a left and a right y axis, a grid background and the data drawn
 * by its renderer. No zoom, drag, legend or description. With no entries it shows the no-data text.
 */
public class CombinedChart extends ViewGroup implements LineDataProvider {
    protected CombinedData mData;
    protected DataRenderer mRenderer;
    protected XAxisRenderer mXAxisRenderer;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft, mAxisRight;
    protected Legend mLegend;
    protected Description mDescription;
    protected ViewPortHandler mViewPortHandler;
    protected ChartAnimator mAnimator;
    protected Transformer mLeftAxisTransformer, mRightAxisTransformer;
    protected String mNoDataText = "No chart data available.";
    protected Paint mInfoPaint, mGridBackgroundPaint, mBorderPaint, mYLabelPaint;
    protected boolean mTouchEnabled = true, mDragEnabled = true, mScaleEnabled = true, mScaleYEnabled = true;
    protected boolean mDrawGridBackground, mHighlightPerDragEnabled = true;

    public CombinedChart(Context context) {
        super(context);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mViewPortHandler = new ViewPortHandler();
        mAnimator = new ChartAnimator();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
        mDescription = new Description();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mYLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setNoDataText(String text) { mNoDataText = text; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public ChartAnimator getAnimator() { return mAnimator; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public void setDescription(Description description) { mDescription = description; }
    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }
    public void setRenderer(DataRenderer renderer) { if (renderer != null) mRenderer = renderer; }
    public DataRenderer getRenderer() { return mRenderer; }
    /**
     * These flags are only stored and nothing in this stub reads them, whereas MPAndroidChart uses
     * them to govern touch, drag and scale gestures.
     */
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }
    public void setGridBackgroundColor(int color) { mGridBackgroundPaint.setColor(color); }
    public void setBorderColor(int color) { mBorderPaint.setColor(color); }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public CombinedData getData() { return mData; }

    @Override
    public LineData getLineData() { return mData == null ? null : mData.getLineData(); }

    /** New data: the combined renderer makes its renderers for the data's kinds again. */
    public void setData(CombinedData data) {
        mData = data;
        ((CombinedChartRenderer) mRenderer).createRenderers();
        mRenderer.initBuffers();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    /**
     * This stub lays out no child views, whereas MPAndroidChart's Chart lays out each child over
     * the whole view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0;
        mYLabelPaint.setTextSize(axis.getTextSize());
        float w = 0;
        for (int i = 0; i < axis.mEntryCount; i++) w = Math.max(w, mYLabelPaint.measureText(axis.getFormattedLabel(i)));
        return w + 2 * axis.getXOffset();
    }

    /** Horizontal grid lines (left axis only, when asked) and the labels of one y axis beside the content. */
    private void drawYAxis(Canvas c, YAxis axis, boolean grid) {
        if (!axis.isEnabled()) return;
        RectF content = mViewPortHandler.getContentRect();
        Transformer trans = getTransformer(axis.getAxisDependency());
        Paint gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(axis.getGridColor());
        gridPaint.setStrokeWidth(axis.getGridLineWidth());
        mYLabelPaint.setTextSize(axis.getTextSize());
        mYLabelPaint.setColor(axis.getTextColor());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mYLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float[] p = new float[2];
        for (int i = 0; i < axis.mEntryCount; i++) {
            p[1] = axis.mEntries[i];
            trans.pointValuesToPixel(p);
            if (grid && axis.isDrawGridLinesEnabled()) c.drawLine(content.left, p[1], content.right, p[1], gridPaint);
            float x = left ? content.left - axis.getXOffset() : content.right + axis.getXOffset();
            c.drawText(axis.getFormattedLabel(i), x, p[1] - axis.getYOffset(), mYLabelPaint);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        LineData lineData = getLineData();
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        float[] left = lineData.getRange(YAxis.AxisDependency.LEFT), right = lineData.getRange(YAxis.AxisDependency.RIGHT);
        mXAxis.calculate(left[0], left[1]);
        mAxisLeft.calculate(left[2], left[3]);
        mAxisRight.calculate(right[2], right[3]);
        float xLabels = mXAxis.isEnabled() ? mXAxis.getTextSize() + 2 * mXAxis.getYOffset() : 0;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mViewPortHandler.restrainViewPort(labelWidth(mAxisLeft), top ? xLabels : 0, labelWidth(mAxisRight), top ? 0 : xLabels);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            c.drawRect(content, mGridBackgroundPaint);
            c.drawRect(content, mBorderPaint);
        }
        mXAxisRenderer.renderGridLines(c);
        drawYAxis(c, mAxisLeft, true);
        drawYAxis(c, mAxisRight, false);
        mRenderer.drawData(c);
        mXAxisRenderer.renderAxisLabels(c);
        mRenderer.drawExtras(c);
    }
}
